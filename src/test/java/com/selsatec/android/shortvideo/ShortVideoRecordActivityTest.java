package com.selsatec.android.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import cc.freetimes.emerman.client.R;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortVideoRecordActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsUpToTenSecondsAndReturnsTheFile() throws Exception {
        // the device: a back camera with a 480p camcorder profile; camera and recorder are Robolectric's shadows
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 1, 2, 30, 3000000, 640, 480, 1, 44100, 44100, 1));
        File dir = new File(tmp.getRoot(), "video");
        Intent intent = new Intent().putExtra("__saveDir__", dir.getPath());
        ActivityController<ShortVideoRecordActivity> controller = Robolectric.buildActivity(ShortVideoRecordActivity.class, intent).setup();
        ShortVideoRecordActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.common_short_video_record_ac_record_surfaceView);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        cc.freetimes.emerman.client.AppTestBase.screenshot(activity, "short_video");

        activity.findViewById(R.id.common_short_video_record_ac_record_control).performClick();
        assertTrue(dir.isDirectory());
        MediaRecorder recorder = (MediaRecorder) org.robolectric.util.ReflectionHelpers.getField(activity, "mediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(10000, shadowRecorder.getMaxDuration());
        String path = shadowRecorder.getOutputPath();
        assertTrue(path, path.startsWith(dir.getPath() + File.separator + "shortvideo_") && path.endsWith(".mp4"));

        // the recorder reaches its 10 s limit
        shadowRecorder.getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(path, result.getStringExtra("path"));
        assertEquals(10000L, result.getLongExtra("duration", 0));
        assertTrue(result.getBooleanExtra("reachedMaxRecordTime", false));
    }
}
