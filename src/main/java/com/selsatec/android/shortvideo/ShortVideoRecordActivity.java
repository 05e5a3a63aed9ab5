/*
 * Records a video of at most ten seconds from the device camera into a directory passed in by the
 * caller, then returns the file path and length as the activity result. The preview surface's
 * lifecycle drives the camera: creating the surface opens and configures it, and destroying it
 * releases it. A tap on the control starts a MediaRecorder bound to the unlocked camera. A second
 * tap, or the recorder's maximum-duration event, goes through finishRecording, which stops the
 * recorder via cancelRecording and sets the result before closing. The recording flag, startTime
 * and outputPath are shared by these paths, and finish is overridden so that leaving mid-recording
 * first asks for confirmation.
 */
package com.selsatec.android.shortvideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.common.file.FileBaseUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 小视频录制页。
 * <p>
 * 调用此页面时需通过名为<b>__saveDir__</b>的Extra参数告知视频保存的目录。
 * <p>
 * 务必处理好Camera资源的关闭和重新打开（参见{@link #initCamera()}、{@link #releaseCamera()}等方法）。
 * <p>
 * Usage:<br>
 * 调度页可使用如下示例来调用本Activity：
 * <p>
 * <pre>
 * {@code public void onClick(View v) {
 *      Intent intent = new Intent(this, ShortVideoRecordActivity.class);
 *      intent.putExtra("__saveDir__", getExternalCacheDir().getCanonicalPath());
 *      startActivity(intent);
 * }
 * }
 * </pre>
 */
public class ShortVideoRecordActivity extends BaseActivity {

    /** 类日志TAG */
    private static final String TAG = ShortVideoRecordActivity.class.getSimpleName();

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Null between releaseCamera and the next initCamera; startMediaRecorder unlocks it for the
     * recorder and cancelRecording locks it again before releasing it.
     */
    private Camera camera;
    /**
     * A new instance is created by prepareRecorder for each recording, and the field is set back
     * to null when releaseRecorder runs or when a start fails.
     */
    private MediaRecorder mediaRecorder;
    private ImageView recordControl;
    private Chronometer recordTimer;
    private ImageView recordAnim;
    private TextView maxTimeText;
    private Button closeButton;
    /**
     * 录制目录绝对路径
     */
    private String saveDir = null;
    /**
     * 录制视频存放绝对路径
     */
    private String outputPath;
    /** 当前是否正在录制 */
    private boolean recording = false;
    /** 视频录制开始时刻 */
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从Extra中获取MP4的保存目录参数
        saveDir = getIntent().getStringExtra("__saveDir__");

        this.setContentView(R.layout.common_short_video_record_activity);

        /**************************** 资源预检查 *****************************/
        // 检查保存目录
        if (saveDir == null) {
            // The dialog does not block the rest of onCreate: views and listeners are still set
            // up. Its OK button calls the base finish directly, so this class's recording prompt
            // is skipped.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.general_prompt));
            builder.setMessage(getResources().getString(R.string.short_video_dir_not_prepared));
            builder.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShortVideoRecordActivity.super.finish();
                }
            });
            builder.show();
        }

        /********************************* 初始化屏幕组件 ************************************/
        this.initViews();

        /********************************* 绑定各种事件 ************************************/
        this.bindListeners();
    }

    /**
     * 绑定各种事件
     */
    private void bindListeners() {

        // 开始/停止按钮点击事件监听
        recordControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The recording flag alone picks the action. A stop passes -1, which makes
                // finishRecording measure the length from startTime.
                switch (v.getId()) {
                    case R.id.common_short_video_record_ac_record_control:
                        // 当前未在录制中，只要点击，就准备开始录制，并将自身变成停止按钮
                        if (!recording) {
                            startRecording();
                        }
                        // 否则，当前为录制中状态，只要点击，就准备停止录制，自身变成开始按钮
                        else {
                            finishRecording(false, -1);
                        }
                        break;
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This goes through the overridden finish, so a tap while recording shows the
                // confirmation dialog instead of leaving at once.
                finish();
            }
        });
    }

    /**
     * 生成视频文件名称(规则：shortvideo_当前年月日时分秒.mp4<br/>
     * 如：shortvideo_20160629_144934.mp4：其中20160629表示16年6月29号，144934:表示14点49分34秒
     *
     * @return 返回生成的文件名称
     */
    private String generateFileName() {
        // Names have one-second resolution, so two recordings started in the same second in the
        // same directory get the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return "shortvideo_" + dateFormat.format(new Date()) + ".mp4";
    }

    /**
     * 初始化试图组件
     */
    private void initViews() {

        surfaceView = (SurfaceView) findViewById(R.id.common_short_video_record_ac_record_surfaceView);
        recordControl = (ImageView) findViewById(R.id.common_short_video_record_ac_record_control);
        recordTimer = (Chronometer) findViewById(R.id.common_short_video_record_ac_record_time);
        maxTimeText = (TextView) findViewById(R.id.common_short_video_record_ac_record_maxtime);
        recordAnim = (ImageView) findViewById(R.id.common_short_video_record_ac_record_anim);
        closeButton = (Button) findViewById(R.id.common_short_video_record_ac_record_closeBtn);

        // The ten-second label matches setMaxDuration(10000) in prepareRecorder and the 10000L
        // passed on the max-duration event, so the three values must change together.
        maxTimeText.setText("(最长10秒)");
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setFixedSize(320, 280);
        surfaceHolder.setKeepScreenOn(true); // 保持屏幕常亮
        // The camera is opened from the callback only once the surface exists, because
        // setPreviewDisplay needs a ready holder.
        surfaceHolder.addCallback(surfaceCallback);
    }

    /**
     * 更新录制UI界面
     */
    private void updateRecordingUi() {
        // 要开始录制时...
        if (recording == true) {
            // 启动计时器
            recordTimer.setBase(SystemClock.elapsedRealtime());
            // Setting the base to the current elapsed time makes the chronometer count up from
            // 00:00.
            recordTimer.start();

            // 显示相关：停止按钮、
            recordControl.setImageResource(R.drawable.common_short_video_recordvideo_stop);
            // The one-second lock keeps the user from stopping before MediaRecorder has received
            // any data. A stop at that point throws, and cancelRecording treats that as a lost
            // recording.
            recordControl.setEnabled(false);
            recordAnim.setImageResource(R.drawable.common_short_video_recording_animation);
            // The cast needs the recording animation resource to be an animation-list, so that
            // getDrawable returns an AnimationDrawable.
            AnimationDrawable frameAnim = (AnimationDrawable) recordAnim.getDrawable();
            frameAnim.start();
            // 延迟1秒钟再允许用户点击(防止录制开始后立即点击再次停止掉)
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recordControl.setEnabled(true);
                }
            }, 1000);
        }
        // 要停止录制时...
        else {
            // 停止计时器
            recordTimer.stop();
            // 显示相关：录制按钮为未到录制状态
            recordControl.setImageResource(R.drawable.common_short_video_recordvideo_start);
            recordAnim.setImageResource(R.drawable.common_short_video_recordvideo_start_amination_normal);
        }
    }

    /**
     * 开始录制视频，<b>前提条件</b>：
     * 1）已贮备好MediaRecorder.start()相关条件（如：camera不会无法打开，surfaceview不会没准备好等）
     *
     */
    public void startRecording() {

        // 产生视频保存绝对路径
        outputPath = new File(saveDir, generateFileName()).getPath();

        // 如果记录视频的目录不存在，则创建它
        File saveDirFile = new File(saveDir);
        if (!saveDirFile.exists()) {
            // mkdirs also creates any missing parent directories, so a nested saveDir is accepted.
            saveDirFile.mkdirs();
        }

        // 开始拍视频
        boolean result = startMediaRecorder();

        // 如果出错，则提示并退出当前界面
        if (!result) {
            // On failure, recording stays false and the UI stays in its start state. OK closes
            // through the base finish.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.general_prompt));
            builder.setMessage("视频录制启动时出错了，请稍后再试！");
            builder.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShortVideoRecordActivity.super.finish();
                }
            });
            builder.show();
            return;
        }
        // 如果录制没有出错，则进行相关处理
        else {
            recording = true;
            // Wall-clock milliseconds. For example, a tap 4300 ms after this line gives
            // finishRecording a duration of 4300.
            startTime = System.currentTimeMillis();
            // 恢复相关UI
            updateRecordingUi();
        }
    }

    /**
     * 停止当前视频的录制。
     *
     * @param reachedMaxRecordTime 录制时长是否达到了系统设置的最大参数
     * @param recordLengthMS 录制的实际时长（毫秒）
     */
    public void finishRecording(boolean reachedMaxRecordTime, long recordLengthMS) {
        // 如果未能从此入参中获得实录时间，则手动计算一下
        if (recordLengthMS == -1) {
            // -1 is the value sent by the button tap. The max-duration path passes 10000, so the
            // exact limit is reported instead of a measured time.
            recordLengthMS = System.currentTimeMillis() - startTime;
        }

        // 关闭视频
        cancelRecording(false);

        // cancelRecording(false) keeps the file on a clean stop, so outputPath here names a
        // finished video unless the stop failed.
        Log.i(TAG, "【视频录制】视频录制完成(时长:" + recordLengthMS + "ms)，保存路径是：" + outputPath);

        // 调用者在onActivityResult()中可取得本次视频录制的路径和时长等信息
        Intent intent = new Intent();
        intent.putExtra("path", outputPath);
        intent.putExtra("duration", recordLengthMS);
        intent.putExtra("reachedMaxRecordTime", reachedMaxRecordTime);
        // The caller reads "path", "duration" (a long in ms) and "reachedMaxRecordTime" from this
        // Intent in onActivityResult(); a recording that could not be finished is cancelled.
        setResult(outputPath != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);

        // 退出自己
        super.finish();
    }

    /**
     * 初始化本地Camera对象
     */
    private void initCamera() {
        try {
            // Releasing first keeps a repeated surfaceCreated from leaving an earlier camera
            // object open.
            if (camera != null) {
                releaseCamera();
            }
            // Camera.open() returns the first back-facing camera, or null when the device has
            // none.
            camera = Camera.open();

            if (camera == null) {
                Toast.makeText(this, "未能获取到相机！", Toast.LENGTH_SHORT).show();
                return;
            }

            // The preview display and the parameters are set before startPreview.
            camera.setPreviewDisplay(surfaceHolder);
            applyCameraParameters();
            camera.startPreview();

        } catch (Exception e) {
            // Failures are only logged. If camera is left null, a later start fails inside
            // startMediaRecorder's try and shows its error dialog.
            Log.w(TAG, "【视频录制】Error initCamera: " + e.getMessage(), e);
        }
    }

    /**
     * 释放Camera资源，在旋转屏幕、界面切换或者录制完成后
     */
    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping so no frame arrives on a released
            // camera. Nulling the field makes repeated calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 开始视频录制  注意：一定在{@link #initCamera()}方法成功后再进行此操作，否则会无相机对象而出错
     *
     */
    private boolean startMediaRecorder() {
        try {
            // unlock hands the camera to MediaRecorder; cancelRecording takes it back with lock.
            camera.unlock(); // start录制前一定要先解锁
            prepareRecorder();
            mediaRecorder.prepare();
            // start()后，开始录制！
            mediaRecorder.start();
        } catch (Exception e) {
            Log.w(TAG, e);
            // Nulling mediaRecorder lets a later prepareRecorder start from a new instance.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            return false;
        }
        return true;
    }

    /** 视频录制时发生错误时的处理 */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // 释放录制资源
            if (mr != null) {
                // Only the recorder is reset here; the recording flag and the UI are left as they
                // are.
                try {
                    // Calling MediaRecorder.reset stops the recording
                    mr.reset();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    };

    /** 录制期间，达到某种状态时将触发此回调事件 */
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Fires when the 10000 ms limit set in prepareRecorder is reached. The limit itself is
            // reported as the length rather than a time measured from startTime.
            switch (what) {
                // 已到达最长录制时间
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    Log.v(TAG, "【视频录制】到达了最大录制时长（10000ms）");
                    finishRecording(true, 10000L);
                    break;
            }
        }
    };

    /**
     * 配置Camera，在{@link #initCamera()}时被调用。
     *
     */
    private void applyCameraParameters() {

        Camera.Parameters parameters = camera.getParameters();

        // 根据当前屏幕方向设置预览方向
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");
            camera.setDisplayOrientation(90);
        } else {
            parameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
        }

        // 支持时使用连续视频对焦模式
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        // 录制提示及防抖动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parameters.setRecordingHint(true);
            enableVideoStabilization(parameters);
        }

        // None of the changes above take effect until setParameters writes the whole set back.
        camera.setParameters(parameters);
    }

    @TargetApi(15)
    private void enableVideoStabilization(Camera.Parameters parameters) {
        if(parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(true);
        }
    }

    /**
     * 预览Surface的生命周期回调：创建时打开相机，销毁时释放相机
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initCamera();
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder.getSurface();
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseCamera();
        }
    };

    /**
     * 布置Camera视频录制参数。
     *
     */
    private void prepareRecorder() {

        // 初始化MediaRecorder实例
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        // The setter order follows MediaRecorder's state rules: sources come before
        // setOutputFormat, and encoders, size, rates and the output file come after it. All of
        // them come before prepare in startMediaRecorder. Moving a call across setOutputFormat
        // makes it throw IllegalStateException.
        mediaRecorder.setCamera(camera);
        // 录制时发生错误时的Listener
        mediaRecorder.setOnErrorListener(errorListener);
        // 录制时的信息Listener(如：达到最长录制时间时)
        mediaRecorder.setOnInfoListener(infoListener);
        // 设置要录制的最长时间
        mediaRecorder.setMaxDuration(10000);
        // 设置录制时Camera的预览容器
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // 音源设置为MIC
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 视频源设置为CAMERA
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 设置视频文件输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        // 设置音频的编码格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 视频编码格式设置为h264
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        CamcorderProfile mProfile = null;
        // 使用QUALITY_480P录制<br>
        try {
            // CamcorderProfile.get(quality) reads the profile of the first back-facing camera and
            // throws when that quality is not offered, which the catch turns into QUALITY_LOW.
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }
        // 不支持QUALITY_480P时改用最低质量
        catch (Exception e) {
            Log.w(TAG, "【视频录制】此手机不支持QUALITY_480P录制，为保兼容性将使用最低质量进行录制。",
                    e);
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }

        Log.i(TAG, "【视频录制】预定义录制参数中，mProfile.videoFrameWidth="
                + mProfile.videoFrameWidth + ", mProfile.videoFrameHeight=" + mProfile.videoFrameHeight);

        // 视频的音频编码比特率
        mediaRecorder.setAudioEncodingBitRate(44100);

        // 视频的编码比特率
        if (mProfile.videoBitRate > 1024 * 1024 * 2) {
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024 * 2);
        } else {
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        }

        // 录制的视频文件每秒的帧数
        mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);

        // 竖屏录制时需要将录制出来的视频旋转90度，后期播放时才是正的
        mediaRecorder.setOrientationHint(90);

        // 竖屏时，此录制尺寸是旋转90度前的尺寸（即高宽是对调）
        mediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);

        // 设置视频文件保存的绝对路径
        mediaRecorder.setOutputFile(outputPath);
    }

    /**
     * 取消录制
     * @param deleteRecordingFileWhenCancel	取消录制的同时是否删除正在录制的文件
     */
    public void cancelRecording(boolean deleteRecordingFileWhenCancel) {
        // When not recording, nothing is released and outputPath and the file are left untouched.
        if (recording) {
            Log.d(TAG, "【视频录制】当前正在录制中，cancelRecording时需先停止录制相关逻辑。。。");

            try {
                // 录制结束
                releaseRecorder();
                // startTime is cleared only after the recorder has been released without throwing.
                startTime = 0;

                // 重新锁定camera
                camera.lock();
                //关闭当前的视频预览
                releaseCamera();

                // The flag is cleared before updateRecordingUi because that method picks its
                // branch from it.
                recording = false;

                // 更新UI（注意消除计数器的，停止其计时）
                updateRecordingUi();

                // 如果同时要求删除正在录制的文件
                if(deleteRecordingFileWhenCancel) {
                    if (outputPath != null) {
                        FileBaseUtil.deleteFile(outputPath);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "【视频录制】cancelRecording时发生异常，原因：" + e.getMessage(), e);
                // The recording is lost: it ends here, and its broken file is not handed on.
                recording = false;
                updateRecordingUi();
                FileBaseUtil.deleteFile(outputPath);
                // Nulling outputPath is what makes finishRecording report RESULT_CANCELED.
                outputPath = null;
            }
        } else {
            Log.d(TAG, "【视频录制】当前未在录制中，cancelRecording时直接通出当前界面即可。");
        }
    }

    /**
     * 停止录制并且释放资源，<b>注意：</b>调用此方法后，必须再调用{@link #releaseCamera()}方法让Camera自由。
     *
     */
    private void releaseRecorder() {
        // The error listener is detached first, so a failure during stop does not also reset the
        // recorder through errorListener.
        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setPreviewDisplay(null);
        // stop() must come before reset() and release(). Any exception it throws is caught in
        // cancelRecording(), which then ends the recording; the recorder is released all the same.
        try {
            mediaRecorder.stop();
        } finally {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes ends with it.
        cancelRecording(true);
        // With deletion requested, a partial file is removed. finishRecording has already cleared
        // the recording flag, so a completed file is kept.
        super.onDestroy();
    }

    /**
     * 视频录制界面的退出。
     * 注意：此处的退出和{@link #cancelRecording(boolean)}不要混淆。正在录制时退出，会通过这里通知用户录制会被取消，用户确定后再执行本类的
     * {@link #cancelRecording(boolean)}方法。
     *
     */
    @Override
    public void finish() {
        // 如果当前处于录制状态，则要提示用户，正在录制呢都
        if(recording) {
            // The dialog keeps the activity open. Only OK cancels, deletes the file and leaves;
            // the negative button has a null listener, so it just dismisses and recording goes on.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.general_prompt));
            builder.setMessage("视频正在录制中，点击\"确认\"将取消本次录制并退出当前界面。");
            builder.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消视频的录制
                    cancelRecording(true);
                    // 退出当前Activity
                    ShortVideoRecordActivity.super.finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.general_cancel), null);
            builder.show();
        }
        // 如果不是录制状态，则直接退出当前界面即可。
        else {
            super.finish();
        }
    }
}
