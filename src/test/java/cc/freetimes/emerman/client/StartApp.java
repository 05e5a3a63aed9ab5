package cc.freetimes.emerman.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import cc.freetimes.emerman.client.logic.launch.AppStart;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the replacement server, then the app from its launcher activity through the first run
 * as a user goes (agree, allow), to the screen it reaches; prints that screen and saves its
 * screenshot. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = firstRun();
        List<String> texts = new ArrayList<>();
        // Visible, non-empty texts only, in depth-first order.
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        System.out.println("Texts: " + texts);
        System.out.println("Screenshot: " + screenshot(screen, "start").getAbsolutePath());
    }

    /** Launches the app as the launcher does, agrees and allows; returns the screen it reaches. */
    public static Activity firstRun() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted beforehand, so no permission prompt interrupts the run.
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same intent the launcher sends, so the start activity sees a real launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppStart start = Robolectric.buildActivity(AppStart.class, launch).setup().get();
        // Moves the main looper's clock 4 s ahead, so work posted with a delay up to that runs
        // before the dialog is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The latest dialog must be the one offering "同意". Without a dialog this throws.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        return follow(start);
    }

    /** Waits for the activity to start the next screen, and starts that screen. */
    public static Activity follow(Activity from) {
        // Peek does not consume the intent; the next line takes it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only an explicit component can be built here; an implicit intent fails the test.
        assertNotNull(next.getComponent());
        try {
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Focus is given after setup, as a real window gets it once shown.
            return Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same visibility rule as findByText.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
