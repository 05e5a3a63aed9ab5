package cc.freetimes.emerman.client.file.sendimg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.freetimes.emerman.client.R;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;

/**
 * 发送图片：把压缩并以MD5重命名后的图片文件交给用户选择的应用发送出去（系统的发送，ACTION_SEND）。
 *
 * @see PreviewAndSendActivity
 */
public class SendImageHelper {
    private static final String TAG = SendImageHelper.class.getSimpleName();

    /**
     * 发送过程的回调。
     */
    public interface SendImageCallback {
        void onStart();

        void onFailure();

        void onSuccess();
    }

    /**
     * 由图片的MD5值得到要发送的图片文件名。
     */
    public static String getImageFileName(String imgMd5) {
        return imgMd5 + ".jpg";
    }

    /**
     * 发送一个图片文件。
     *
     * @param imgPath 要发送的图片文件的全路径
     * @param callback 发送开始、失败、成功时的回调
     * @param withChooser true表示总是让用户从列表中选择用来发送的应用
     */
    public static void sendImage(Context context, String imgPath, SendImageCallback callback, boolean withChooser) {
        callback.onStart();
        File imgFile = imgPath == null ? null : new File(imgPath);
        if (imgFile == null || !imgFile.isFile()) {
            Log.e(TAG, "【SendPic】要发送的图片文件不存在：" + imgPath);
            callback.onFailure();
            return;
        }
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, AndPermission.getFileUri(context, imgFile));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = withChooser ? Intent.createChooser(send, context.getString(R.string.chat_sendpic_image_view_sendpic)) : send;
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            callback.onSuccess();
        } catch (Exception e) {
            Log.e(TAG, "【SendPic】发送图片" + imgPath + "失败了，" + e.getMessage(), e);
            callback.onFailure();
        }
    }
}
