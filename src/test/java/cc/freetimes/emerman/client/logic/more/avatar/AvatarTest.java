package cc.freetimes.emerman.client.logic.more.avatar;

import static cc.freetimes.emerman.client.logic.more.MoreScreensTest.toastAfter;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.more.MoreActivity;
import cc.freetimes.emerman.client.logic.more.UserActivity;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.ImageViewActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Comparator;
import lib.common.util.file.digest.FileDigestUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AvatarTest extends AppTestBase {

    /** Taps the avatar and the menu item; the intent started for a result. */
    static Intent choose(UserActivity user, int item) {
        // Drains intents left by earlier starts, so the intent returned below is the one this tap
        // starts.
        while (shadowOf(user).getNextStartedActivityForResult() != null) {
            // earlier starts
        }
        user.findViewById(R.id.main_more_settings_avatarView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The start can come after queued work; peek leaves the intent queued so the next line
        // takes it.
        waitUntil(() -> shadowOf(user).peekNextStartedActivityForResult() != null);
        return shadowOf(user).getNextStartedActivityForResult().intent;
    }

    /**
     * Reads the avatar of user 1001 from the URL the app itself uses, so a test compares with what
     * the server really holds.
     */
    static byte[] serverAvatar(Activity a) throws Exception {
        try (InputStream in = new URL(AvatarEditor.getAvatarUrl(a, "1001", null)).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A 300 x 300 picture of one colour; the tests read pixel (0, 0), and every pixel has the same
     * colour.
     */
    static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void pickOrTakeUploadDownloadAndView() throws Exception {
        loginWithLists("13835201001", "zm123456");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.main_more_settings_avatarView).performClick();
        // Item 0 views the avatar; before any upload there is none, so only the toast shows.
        assertEquals("头像图片不存在", toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)));

        Intent pick = choose(user, 2);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(user.getCacheDir(), "picked.jpg");
        BitmapHelper.compressToFile(picture(Color.RED), 90, picked);
        assertEquals("头像已更新", toastAfter(() -> shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)))));
        File cached = AvatarEditor.getLatestAvatarFile(user, "1001");
        byte[] uploaded = serverAvatar(user);
        assertArrayEquals(uploaded, Files.readAllBytes(cached.toPath()));
        // The cached name is the uid, an underscore and the MD5 of the bytes, e.g. 1001_ followed
        // by 32 hex digits and .jpg.
        assertEquals("1001_" + FileDigestUtils.md5Hex(uploaded) + ".jpg", cached.getName());
        assertTrue(((ImageView) user.findViewById(R.id.main_more_settings_avatarView)).getDrawable() instanceof BitmapDrawable);

        // the server answers 304 for a current cache: the file stays as it is
        cached.setLastModified(1000000);
        // The screen checks the cache on start; a rewritten file would have a new modification
        // time.
        Robolectric.buildActivity(MoreActivity.class).setup();
        waitForQueuedTasks(); // the download
        assertEquals(1000000, cached.lastModified());
        // without a cache the avatar is downloaded again, cached and shown
        AvatarEditor.deleteOldAvatars(user, "1001", null);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ImageView avatar = more.findViewById(R.id.main_more_settings_avatarView);
        // JPEG at quality 90 need not keep red at exactly 255, so a red above 240 counts as the
        // red picture.
        waitUntil(() -> cached.exists() && avatar.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0)) > 240);
        avatar.performClick();
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(cached.getAbsolutePath(), view.getStringExtra(ImageViewActivity.EXTRA_IMAGE_PATH));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Item 1 is chosen only after the camera permission is granted.
        Intent take = choose(user, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // The camera result carries a Bitmap in the "data" extra, not a file.
        assertEquals("头像已更新", toastAfter(() -> shadowOf(user).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.BLUE)))));
        assertArrayEquals(serverAvatar(user), Files.readAllBytes(AvatarEditor.getLatestAvatarFile(user, "1001").toPath()));
        // The new picture has a new MD5 and so a new file name; the old cached file must be gone.
        assertTrue(!cached.exists());
    }

    static void upload(String account, String password, int color) throws Exception {
        loginWithLists(account, password);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        Intent pick = choose(user, 2);
        File picked = new File(user.getCacheDir(), "picked.jpg");
        BitmapHelper.compressToFile(picture(color), 90, picked);
        assertEquals("头像已更新", toastAfter(() -> shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)))));
    }

    static boolean shows(ImageView avatar, int color) {
        if (!(avatar.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        int pixel = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0);
        return Math.abs(Color.red(pixel) - Color.red(color)) < 20 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 20;
    }

    /** The settings tab shows the next user's avatar after a logout; with no external storage there is no avatar. */
    @Test
    public void nextUsersAvatarAndNoStorage() throws Exception {
        // User 1002 uploads blue and 1001 red, so the avatar shown tells whose it is.
        upload("13835201002", "lf123456", Color.BLUE);
        MyApplication.getInstance().setCurrentUser(null);
        upload("13835201001", "zm123456", Color.RED);
        AvatarEditor.deleteOldAvatars(RuntimeEnvironment.getApplication(), "1001", null); // so the tab downloads it
        ActivityController<MoreActivity> tab = Robolectric.buildActivity(MoreActivity.class).setup();
        ImageView avatar = tab.get().findViewById(R.id.main_more_settings_avatarView);
        waitUntil(() -> shows(avatar, Color.RED));
        tab.get().findViewById(R.id.main_more_settings_exitSystemBtn).performClick();
        clickText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil(() -> MyApplication.getInstance().getCurrentUser() == null);
        loginWithLists("13835201002", "lf123456");
        // Pause and resume make the tab load the avatar of the user now logged in.
        tab.pause().resume();
        waitUntil(() -> shows(avatar, Color.BLUE));

        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            // Deepest paths first, so every directory is empty before it is deleted.
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.main_more_settings_avatarView).performClick();
        assertEquals("头像图片不存在", toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)));
    }
}
