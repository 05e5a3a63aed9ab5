/*
 * Previews a picture and, when the top-right button is tapped, prepares and sends it.
 * onRightButtonClick runs compressAndSave, which writes the bitmap at quality 75 into the image's
 * file, after which renameByMd5 renames that file to a name built from its MD5 digest. The new
 * path comes back through an Observer that is called synchronously and stored in savedPath.
 * sendCompressedImage then hands that path to SendImageHelper.sendImage. The activity finishes
 * whether or not the send was started.
 */
package cc.freetimes.emerman.client.file.sendimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cc.freetimes.emerman.client.R;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.UriHelper;
import com.selsatec.android.widget.ImageViewActivity;
import com.selsatec.android.widget.WidgetUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 发送图片功能中预览并发送的界面。
 *
 * @see ImageViewActivity
 * @see SendImageHelper
 * @see WidgetUtils
 * @see R.string#chat_sendpic_image_view_sendpic
 * @see R.string#chat_sendpic_preview_and_send_title
 */
public class PreviewAndSendActivity extends ImageViewActivity {
    private static final String TAG = PreviewAndSendActivity.class.getSimpleName();

    /**
     * 重命名后的图片文件名，初始为null。
     */
    private String savedPath = null;



    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The base setup runs first so that the title, button and layout changes below are applied
        // on top of it.
        super.initViews(savedInstanceState);

        // 设置界面的标题
        setTitle(getResString(R.string.chat_sendpic_preview_and_send_title));

        // 显示右上角按钮并改变文字
        getRightButtonLayout().setVisibility(View.VISIBLE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(getString(R.string.chat_sendpic_image_view_sendpic));

        // 隐藏下面的按钮行
        bottomLayout.setVisibility(View.GONE);
    }

    
    // 将原始位图按指定质量压缩保存到文件，再以MD5值重命名
    public static boolean compressAndSave(Context context, int imgSourceType, String imgPath, Bitmap originPic, int compressedQuality, Observer callBack) {

        // result stays false on every failure path; it becomes true only after both compression
        // and renaming succeed.
        boolean result = false;
        // A null bitmap returns false at once, before any file is touched or the callback is
        // called.
        if (originPic == null) {
            return result;
        }

        File savedFile = null;
        try {

            // 取得要保存的全路径名
            if (imgSourceType == 0) {
                // Type 0 treats imgPath as a file path; type 1 parses it as a Uri string and
                // resolves it to a File; any other type leaves savedFile null and falls to the
                // error branch below.
                savedFile = new File(imgPath);
            } else if (imgSourceType == 1) {
                savedFile = UriHelper.getFileFromUri(context, Uri.parse(imgPath));
            } else {
                Log.w(TAG, "无效的imageDataType=" + imgSourceType);
            }

            if (savedFile != null) {
                // The compressed output is written to the same file the image came from, not to a
                // new file.
                boolean compressed = BitmapHelper.compressToFile(originPic, compressedQuality, savedFile);
                if (compressed) {
                    Log.d(TAG, "【SendPic】质量压缩完成，压缩质量为：" + compressedQuality + ", 临时文件保存路径是：" + savedFile);

                    // 执行默认的重命名，重命名为MD5
                    boolean renamed = renameByMd5(context, savedFile, callBack);
                    if (renamed) {
                        Log.d(TAG, "【SendPic】要发送的图片重命名完成.");
                        result = true;
                    } else {
                        Log.e(TAG, "【SendPic】要发送的图片重命名失败！");
                    }
                } else {
                    Log.w(TAG, "【SendPic】质量压缩失败！！！压缩质量为：" + compressedQuality + ", 将要保存路径是：" + savedFile);
                }
            } else {
                Log.e(TAG, "【SendPic】质量压缩时，压缩完成后将要保存的路径居然是null ？！savedPath=" + savedFile);
            }
        } catch (Exception e) {
            // Any exception here ends with false, and the callback is not called.
            Log.e(TAG, "【SendPic】降低图片质量的过程中出错了！", e);
        }

        return result;
    }

    public static void sendCompressedImage(Context context, String uid, String nickname, String savedPath){
        // Runs only after compressAndSave returned true; savedPath is the renamed file's path
        // delivered through the Observer. The last argument is passed as false.
        SendImageHelper.sendImage(context, savedPath, new SendImageHelper.SendImageCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess() {

            }

        }, false);
    }

    /**
     * 计算获取的图片的MD5码值。
     */
    private static String computeMd5(byte[] imgBlob) {
        String imgMd5 = null;
        try {
            // On any exception the digest stays null, which renameByMd5 treats as a failure.
            imgMd5 = lib.common.util.file.digest.FileDigestUtils.md5Hex(imgBlob);
        } catch (Exception e) {
            Log.w(TAG, "【SendPic】计算MD5码时出错了，" + e.getMessage(), e);
        }
        return imgMd5;
    }

    /**
     * 对压缩后的要保存的临时图片文件进行重命名。
     * <p>重命名后该文件名由此图片的MD5字符串值生成，即{@link SendImageHelper#getImageFileName(String)}。</p>
     *
     * @param imgFile 要重命名的临时的、质量压缩后的图片文件实例。
     * @param notifyModel 重命名成功后以新文件名通知此观察者。如果不需要通知，可赋值为null。
     * @return 返回true表示重命名成功，否则返回false。
     */
    private static boolean renameByMd5(Context context, File imgFile, Observer notifyModel) {
        try {
            // 1.计算图片的MD5值
            byte[] imgBuff = lib.common.util.file.digest.FileDigestUtils.readBytes(imgFile);
            if (imgBuff != null) {
                String imgMd5 = computeMd5(imgBuff);
                if (imgMd5 != null) {
                    // 由MD5字符串值组成图片名
                    String rename = SendImageHelper.getImageFileName(imgMd5);
                    File newImgFile = null;
                    try {
                        // The new file sits in the same directory as the compressed file, so the
                        // rename only changes its name.
                        newImgFile = new File(imgFile.getParent() + "/" + rename);
                        // A rename that did not happen goes to the failure path below.
                        if (!imgFile.renameTo(newImgFile)) {
                            throw new java.io.IOException("renameTo failed");
                        }
                        // 成功（调用后的回调函数）传入图片名
                        if(notifyModel != null){
                            // The Observer receives the renamed file's path as data and a null
                            // Observable, before true is returned.
                            notifyModel.update(null, newImgFile.getPath());
                        }
                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, "【SendPic】将临时文件" + imgFile + "重命名失败了，上传将不能继续！", e);
                    }
                    // 重命名失败时删除目标文件
                    try {
                        if (newImgFile != null) {
                            // Reached only when the try block above threw; the target file is
                            // removed, and any error from deleting it is ignored.
                            newImgFile.delete();
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while the whole file is read into a byte array also shows a
            // warning toast; the other failures here only log.
            WidgetUtils.showToast(context, context.getString(R.string.chat_sendpic_preview_and_send_oom), WidgetUtils.ToastType.WARN);
            Log.e(TAG, "【SendPic】将图片文件数据读取到内存时内存溢出了，上传没有继续！", e);
        } catch (Exception e) {
            Log.e(TAG, "【SendPic】尝试将图片临时文件数据读取出来时出错了，" + e.getMessage() + "，上传将不能继续！", e);
        }
        // 失败（调用后的回调函数）什么都不传
        return false;
    }

    @Override
    protected void onRightButtonClick() {
        Observer callBack = new Observer(){

            @Override
            public void update(Observable observable, Object data) {
                // compressAndSave calls this synchronously, so savedPath is set before it is read
                // below.
                savedPath = (String) data;
            }

        };
        // imageDataType, imagePath and imageBitmap come from the base ImageViewActivity; 75 is the
        // quality passed through to BitmapHelper.compressToFile.
        boolean saved = compressAndSave(this, imageDataType,
                imagePath, imageBitmap, 75, callBack);
        // savedPath is read only when saved is true, and by then the callback has already set it.
        if(saved)
            sendCompressedImage(this, uid, nickname, savedPath);
        else
            WidgetUtils.showToast(this, getResString(R.string.chat_sendpic_preview_and_send_compressfailed), WidgetUtils.ToastType.WARN);
        // The screen closes both after a send and after the failure toast.
        finish();
    }
}
