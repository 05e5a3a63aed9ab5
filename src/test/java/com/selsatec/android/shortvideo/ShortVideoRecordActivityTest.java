package com.selsatec.android.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** The screen with its preview surface made, on a device with a back camera and a 480p camcorder profile (Robolectric's shadows). */
    private ActivityController<ShortVideoRecordActivity> open(File dir) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric's camera shadow reports no cameras until one is added.
        ShadowCamera.addCameraInfo(0, back);
        // The profile is registered for camera 0, the id given to the back camera above.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 1, 2, 30, 3000000, 640, 480, 1, 44100, 44100, 1));
        // The save folder is passed to the screen through this extra.
        Intent intent = new Intent().putExtra("__saveDir__", dir.getPath());
        ActivityController<ShortVideoRecordActivity> controller = Robolectric.buildActivity(ShortVideoRecordActivity.class, intent).setup();
        SurfaceView surface = controller.get().findViewById(R.id.common_short_video_record_ac_record_surfaceView);
        // The fake holder never calls its callbacks itself; surfaceCreated is sent by hand so the
        // screen sees its preview surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return controller;
    }

    @Test
    public void recordsUpToTenSecondsAndReturnsTheFile() throws Exception {
        File dir = new File(tmp.getRoot(), "video");
        ShortVideoRecordActivity activity = open(dir).get();
        cc.freetimes.emerman.client.AppTestBase.screenshot(activity, "short_video");

        activity.findViewById(R.id.common_short_video_record_ac_record_control).performClick();
        // The folder is only made once recording starts, not when the screen opens.
        assertTrue(dir.isDirectory());
        // Read by reflection from the private field mediaRecorder, so renaming that field breaks
        // both tests.
        MediaRecorder recorder = (MediaRecorder) org.robolectric.util.ReflectionHelpers.getField(activity, "mediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // The limit is in milliseconds: 10 s.
        assertEquals(10000, shadowRecorder.getMaxDuration());
        String path = shadowRecorder.getOutputPath();
        assertTrue(path, path.startsWith(dir.getPath() + File.separator + "shortvideo_") && path.endsWith(".mp4"));

        // the recorder reaches its 10 s limit
        shadowRecorder.getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        // Reaching the limit finishes the screen with its result, with no further tap.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(path, result.getStringExtra("path"));
        // The reported duration is the limit, not a time measured while recording.
        assertEquals(10000L, result.getLongExtra("duration", 0));
        assertTrue(result.getBooleanExtra("reachedMaxRecordTime", false));
    }

    /** Leaving the screen while recording ends the recording: the recorder is released and the unfinished file deleted. */
    @Test
    public void leavingWhileRecordingEndsTheRecording() throws Exception {
        ActivityController<ShortVideoRecordActivity> controller = open(new File(tmp.getRoot(), "video"));
        ShortVideoRecordActivity activity = controller.get();
        activity.findViewById(R.id.common_short_video_record_ac_record_control).performClick();
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) org.robolectric.util.ReflectionHelpers.getField(activity, "mediaRecorder"));
        File recording = new File(recorder.getOutputPath());
        // The shadow recorder writes nothing, so a file is made here to check that leaving deletes
        // it.
        assertTrue(recording.createNewFile());

        // Follows the order of a real exit: pause, stop, the surface goes, then destroy.
        controller.pause().stop();
        SurfaceView surface = activity.findViewById(R.id.common_short_video_record_ac_record_surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        controller.destroy();
        // The recorder is released once the screen is destroyed, not merely stopped.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(recording.exists());
    }
}
