package cc.freetimes.emerman.client.file.sendimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import cc.freetimes.emerman.client.AppTestBase;
import com.selsatec.android.widget.ImageViewActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import lib.common.util.file.digest.FileDigestUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewAndSendActivityTest extends AppTestBase {

    @Test
    public void sendCompressesSavesUnderItsMd5AndSendsTheImage() throws Exception {
        // Source image: a 200x120 solid-colour PNG in the cache directory.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra(ImageViewActivity.EXTRA_IMAGE_DATA_TYPE, 0)
                .putExtra(ImageViewActivity.EXTRA_IMAGE_PATH, picture.getPath());
        PreviewAndSendActivity activity = Robolectric.buildActivity(PreviewAndSendActivity.class, intent).setup().get();
        // The bitmap is loaded off the main thread. The test reads the private field by name, so
        // renaming it breaks this wait.
        waitUntil(() -> ReflectionHelpers.getField(activity, "imageBitmap") != null);
        assertEquals("预览图片", activity.getTitle().toString());
        screenshot(activity, "preview_and_send");

        clickText(activity.getWindow().getDecorView(), "发送");
        assertTrue(activity.isFinishing());
        // Sending deletes the source picture.
        assertFalse(picture.exists());
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] sent;
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            sent = in.readAllBytes();
        }
        // a JPEG of quality 75, named by its MD5
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
        // 32 hex characters of the sent bytes' MD5, plus ".jpg".
        String name = FileDigestUtils.md5Hex(sent) + ".jpg";
        assertEquals(name, stream.getLastPathSegment());
        // The JPEG is saved beside the source picture, in the cache directory.
        assertTrue(new File(picture.getParentFile(), name).isFile());
    }
}
