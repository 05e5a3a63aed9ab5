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
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;
import cc.freetimes.emerman.client.AppTestBase;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.logic.more.MoreActivity;
import cc.freetimes.emerman.client.logic.more.UserActivity;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.ImageViewActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import lib.common.util.file.digest.FileDigestUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AvatarTest extends AppTestBase {

    /** Taps the avatar and the menu item; the intent started for a result. */
    static Intent choose(UserActivity user, int item) {
        while (shadowOf(user).getNextStartedActivityForResult() != null) {
            // earlier starts
        }
        user.findViewById(R.id.main_more_settings_avatarView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitUntil(() -> shadowOf(user).peekNextStartedActivityForResult() != null);
        return shadowOf(user).getNextStartedActivityForResult().intent;
    }

    static byte[] serverAvatar(Activity a) throws Exception {
        try (InputStream in = new URL(AvatarEditor.getAvatarUrl(a, "1001", null)).openStream()) {
            return in.readAllBytes();
        }
    }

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
        assertEquals("头像图片不存在", toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)));

        Intent pick = choose(user, 2);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(user.getCacheDir(), "picked.jpg");
        BitmapHelper.compressToFile(picture(Color.RED), 90, picked);
        assertEquals("头像已更新", toastAfter(() -> shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)))));
        File cached = AvatarEditor.getLatestAvatarFile(user, "1001");
        byte[] uploaded = serverAvatar(user);
        assertArrayEquals(uploaded, Files.readAllBytes(cached.toPath()));
        assertEquals("1001_" + FileDigestUtils.md5Hex(uploaded) + ".jpg", cached.getName());
        assertTrue(((ImageView) user.findViewById(R.id.main_more_settings_avatarView)).getDrawable() instanceof BitmapDrawable);

        // the server answers 304 for a current cache: the file stays as it is
        cached.setLastModified(1000000);
        Robolectric.buildActivity(MoreActivity.class).setup();
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        waitUntil(() -> downloaded.getCount() == 0);
        assertEquals(1000000, cached.lastModified());
        // without a cache the avatar is downloaded again, cached and shown
        AvatarEditor.deleteOldAvatars(user, "1001", null);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ImageView avatar = more.findViewById(R.id.main_more_settings_avatarView);
        waitUntil(() -> cached.exists() && avatar.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0)) > 240);
        avatar.performClick();
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(cached.getAbsolutePath(), view.getStringExtra(ImageViewActivity.EXTRA_IMAGE_PATH));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent take = choose(user, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        assertEquals("头像已更新", toastAfter(() -> shadowOf(user).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.BLUE)))));
        assertArrayEquals(serverAvatar(user), Files.readAllBytes(AvatarEditor.getLatestAvatarFile(user, "1001").toPath()));
        assertTrue(!cached.exists());
    }
}
