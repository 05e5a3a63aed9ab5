package cc.freetimes.emerman.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import cc.freetimes.emerman.client.logic.launch.LoginActivity;
import cc.freetimes.emerman.server.local.EmergencyServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against a fresh replacement server on the port of the app's setting
 * (server_base_url), in the test's own process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Null until start succeeds; set anew for each test.
     */
    protected EmergencyServer server;

    @Before
    public void startServer() throws Exception {
        // another build on this machine may hold the port for a while: wait for it
        long end = System.currentTimeMillis() + 600000;
        while (server == null) {
            try {
                server = EmergencyServer.start();
            } catch (BindException e) {
                assertTrue("port of server_base_url stays in use", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        // One server per test, so no state carries over between tests.
        server.stop();
    }

    /** Runs the main looper until the condition holds: background tasks run on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // 15 s in all. Between checks, background threads run on their own, and their posts to the
        // main thread run on the next idle.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idle before checking, so main-thread callbacks already posted count towards the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting it go on unsynchronised.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the background tasks queued so far (AsyncTask's serial executor) have run; their results then wait on the main looper. */
    public static void waitForQueuedTasks() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this runs only after every task queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitUntil(() -> done.getCount() == 0);
    }

    /** Logs in on the login screen as a user does; returns that screen once the user is set. */
    public static LoginActivity loginAs(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_form_accountET)).setText(account);
        ((EditText) login.findViewById(R.id.login_form_passwordET)).setText(password);
        login.findViewById(R.id.login_form_submigBtn).performClick();
        // Waits only for the user to be set, not for the login screen's later steps.
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() != null);
        return login;
    }

    /** Logs in, waits for the workers, goods and towns that the login loads, and takes the screens it started. */
    public static LoginActivity loginWithLists(String account, String password) {
        LoginActivity login = loginAs(account, password);
        MyApplication app = MyApplication.getInstance();
        // All three lists must be non-empty, so empty server data makes this time out.
        waitUntil(() -> app.getWorkerCache().getWorkers(login, false).getDataList().size() > 0
                && app.getGoodsCache().getGoods(login, false).getDataList().size() > 0
                && app.getDepartmentCache().getDepartmentNames(-1, false).size() > 0);
        // Each call removes one intent. Draining both queues leaves later getNextStartedActivity
        // calls on this login with only new starts.
        while (shadowOf(login).getNextStartedActivity() != null || shadowOf(login).getNextStartedActivityForResult() != null) {
            // what the login started
        }
        return login;
    }

    /** The first visible view under root showing exactly this text, or null. */
    public static View findByText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, even children marked visible.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Whole text must match. The search is depth-first in child order, so the first match
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text, as a user would. */
    public static void clickText(View root, String text) {
        View view = findByText(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        // Runs the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the activity's window as target/screenshots/NAME.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the window has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + name + ".png");
        // mkdirs fails quietly when the directory exists. The path is relative to the working
        // directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality argument is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
