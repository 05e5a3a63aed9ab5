package cc.freetimes.emerman.client.logic.more.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.server.dto.UserElementEntity;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.WidgetUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用户信息面板中的头像更换：接收 AvatarEditor.open 发起的拍照或选图结果，上传新头像，
 * 成功后保存为本地最新的缓存头像并刷新头像显示。
 */
public class UserInfoPanel {

	private static final String TAG = UserInfoPanel.class.getSimpleName();

	/** 头像的边长（像素） */
	private static final int AVATAR_SIZE = 240;

	private final Activity activity;

	private final ImageView avatarView;

	public UserInfoPanel(Activity activity, View root) {
		this.activity = activity;
		this.avatarView = (ImageView) root.findViewById(R.id.main_more_settings_avatarView);
	}

	/**
	 * 处理拍照（AvatarEditor.REQUEST_TAKE_PHOTO）或选图（AvatarEditor.REQUEST_PICK_IMAGE）的结果。
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != AvatarEditor.REQUEST_TAKE_PHOTO && requestCode != AvatarEditor.REQUEST_PICK_IMAGE) {
			return;
		}
		final UserElementEntity user = MyApplication.getInstance(activity).getCurrentUser();
		if (resultCode != Activity.RESULT_OK || data == null || user == null) {
			return;
		}
		final String cacheDir = AvatarEditor.getAvatarCacheDir(activity);
		if (cacheDir == null) {
			return;
		}
		new File(cacheDir).mkdirs();
		final File uploadFile = new File(cacheDir, "upload.jpg");
		Bitmap bitmap = null;
		if (requestCode == AvatarEditor.REQUEST_TAKE_PHOTO) {
			// 相机未指定输出文件时，照片（缩略图）在 extras 的 "data" 中
			bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		} else if (data.getData() != null) {
			bitmap = decodePicked(data.getData(), uploadFile);
		}
		if (bitmap == null || !BitmapHelper.compressToFile(bitmap, 90, uploadFile)) {
			WidgetUtils.showToast(activity, activity.getString(R.string.user_info_avatar_upload_failure), WidgetUtils.ToastType.WARN);
			return;
		}
		final String uid = user.getUser_uid();
		new AvatarEditor.AvatarUploadTask(activity) {
			@Override
			protected void onUploadSucceeded(Bitmap uploaded) {
				// 服务器以图片的MD5命名头像，本地缓存按同一值命名，下载时即可得到304
				try {
					final String md5 = lib.common.util.file.digest.FileDigestUtils.md5Hex(
							lib.common.util.file.digest.FileDigestUtils.readBytes(uploadFile));
					final String fileName = AvatarEditor.buildCacheFileName(uid, md5);
					if (uploadFile.renameTo(new File(uploadFile.getParentFile(), fileName))) {
						AvatarEditor.deleteOldAvatars(activity, uid, fileName);
						user.setUserAvatarFileName(md5);
					}
				} catch (IOException e) {
					Log.w(TAG, "缓存新头像失败：" + e.getMessage());
				}
				if (avatarView != null) {
					avatarView.setImageBitmap(uploaded);
				}
				WidgetUtils.showToast(activity, activity.getString(R.string.user_info_avatar_upload_success), WidgetUtils.ToastType.INFO);
			}

			@Override
			protected void onUploadFailed() {
				WidgetUtils.showToast(activity, activity.getString(R.string.user_info_avatar_upload_failure), WidgetUtils.ToastType.WARN);
			}
		}.execute(AvatarEditor.getAvatarUrlRoot(activity) + "/UserAvatarUploader", uploadFile.getAbsolutePath(), "image/jpeg", uid, bitmap);
	}

	/**
	 * 把选中的图片复制到 target，再按头像大小解码。
	 */
	private Bitmap decodePicked(Uri uri, File target) {
		try {
			final InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			AvatarDownloadTask.saveTo(in, target);
			final String path = target.getAbsolutePath();
			return BitmapFactory.decodeFile(path, BitmapHelper.createDecodeOptions(path, AVATAR_SIZE, AVATAR_SIZE));
		} catch (IOException e) {
			Log.w(TAG, "读取所选图片失败：" + e.getMessage());
			return null;
		}
	}
}
