/*
 * Manages a user's avatar image files in a directory on external storage, builds the server URLs
 * for avatar download, and drives the view, capture, pick and upload flow. Cached files are named
 * uid_value.jpg, so every lookup and cleanup finds the owner from the text before the first
 * underscore. getLatestAvatarFile picks the newest of a user's files by modification time;
 * loadAvatarBitmap decodes that file and showAvatar opens it in a viewer. open shows the action
 * menu, and AvatarUploadTask posts an image in the background, then hands the bitmap to a subclass
 * callback or recycles it.
 */
package cc.freetimes.emerman.client.logic.more.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cc.freetimes.emerman.client.R;
import cc.freetimes.emerman.client.permission.PermissionHelper;

import com.selsatec.android.IntentFactory;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.ProgressAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 头像缓存、下载地址构建及上传相关操作类。
 */
public class AvatarEditor {

	private static final String TAG = "a";

	/**
	 * 清除用户uid的旧头像，除了名为keepFileName的头像文件。
	 * 
	 * @param uid   用户uid
	 * @param keepFileName  需保留的缓存头像的文件名（最新的文件）
	 */
	public static void deleteOldAvatars(final Context context, final String uid,
			final String keepFileName) {
		/**
		 * 构建出头像缓存目录
		 */
		final String avatarCacheDir = getAvatarCacheDir(context);
		// Without external storage there is no cache directory, so there is nothing to delete.
		if (avatarCacheDir == null) {
			return;
		}
		final File cachedAvatarDir = new File(avatarCacheDir);

		if (cachedAvatarDir.exists()) {
			// 枚举出所有以uid开头的文件名（即当前用户的所有缓存的头像）
			final File[] files = cachedAvatarDir.listFiles();
			if (files != null && files.length > 0) {
				for (File target : files) {
					final String fileName = target.getName();

					// The owner is the part before the first underscore, matching the
					// uid_value.jpg form from buildCacheFileName, and names without an underscore
					// are skipped. For uid 42 with files 42_a.jpg and 42_b.jpg and keepFileName
					// 42_b.jpg, only 42_a.jpg is deleted; 421_c.jpg stays because its owner part
					// is 421.
					final int splitterIndex = fileName.indexOf("_");
					if (null != fileName && -1 != splitterIndex) {
						final String localOwnerUid = fileName.substring(0, splitterIndex);
						if (null != localOwnerUid && localOwnerUid.equals(uid)) {
							// A null keepFileName deletes every cached file of this user.
							if (null == keepFileName || !keepFileName.equals(fileName)) {
								target.delete();
							}
						}
					}
				}
			}
		} else {
			Log.d(TAG, "【ChangeAvatar】用户的头像缓存目录不存，上传自已头像操作时无需尝试删除自已的头像缓存.");
		}
	}

	/**
	 * 获取用户头像的下载地址
	 * @param context android.content.Context
	 * @param uid 用户uid
	 * @param userLocalCachedAvatarBackupValue 本地描述头像缓存值的备份
	 */
	public static String getAvatarUrl(final Context context, final String uid, final String userLocalCachedAvatarBackupValue){
		return AvatarEditor.buildAvatarUrl(context, uid, userLocalCachedAvatarBackupValue, false);
	}
	
	/**
	 * 构建头像获取URL
	 * @param context android.content.Context
	 * @param uid 用户uid
	 * @param userLocalCachedAvatarBackupValue 本地描述头像缓存值的备份
	 * @param enforceDownload true为强制下载服务器的头像
	 */
	private static String buildAvatarUrl(final Context context, 
									final String uid, 
									final String userLocalCachedAvatarBackupValue, final boolean enforceDownload) {
		// The backup value is added only when non-null, and the force flag is written as 1 or 0.
		// For uid 42, no backup value and false, this gives root +
		// /UserAvatarDownloader?action=ad&user_uid=42&enforceDawnload=0.
		return getAvatarUrlRoot(context) + "/UserAvatarDownloader" + 
				"?action=ad&user_uid="+uid + 
				(userLocalCachedAvatarBackupValue == null ? "" : "&user_local_cached_avatar=" + userLocalCachedAvatarBackupValue) +
				"&enforceDawnload="+(enforceDownload ? "1":"0"); 
	}
			
	/**
	 * 头像服务的地址根（服务端基础地址 + "/safelq"）；下载为其后的 /UserAvatarDownloader，上传为 /UserAvatarUploader。
	 */
	public static String getAvatarUrlRoot(final Context context) {
		return context.getString(R.string.server_base_url) + "/safelq";
	}

	/**
	 * The context is not used; the path comes only from the external storage root. Null is
	 * returned when that root is missing, and every caller here treats null as having no cache.
	 * The directory is not created here.
	 */
	public static String getAvatarCacheDir(@SuppressWarnings("unused") final Context context) {
		File sdPath = Environment.getExternalStorageDirectory();
		if (sdPath != null && sdPath.exists()) {
			return sdPath.getAbsolutePath()
					+ "/.safelqx/img";
		}
		return null;
	}

	/**
	 * @fn getLatestAvatarFile
	 * @brief 取得指定用户最新的头像缓存文件。 由于每个用户在本地将缓存多份头像文件（最新的、旧的），而最终用户只
	 *        会更新取得最新的头像的显示，因此在本地时，总是拿最新的头像来使用。本函数用于取得指定用户uid所对应的最新的
	 *        头像（以修改时间来计算）。
	 * @return File 返回对应的文件（可能不存在），不存在时，返回null。
	 */
	public static File getLatestAvatarFile(final Context context, final String uid) {
		final String avatarCacheDir = getAvatarCacheDir(context);
		if (avatarCacheDir == null) {
			return null;
		}
		final File cachedAvatarDir = new File(avatarCacheDir);
		// A null uid or a missing directory yields null.
		if (uid != null && cachedAvatarDir.exists()) {
			File latest = null;
			final File[] files = cachedAvatarDir.listFiles();
			if (files != null && files.length > 0) {
				for (File target : files) {
					final String fileName = target.getName();
					final int splitterIndex = fileName.indexOf("_");
					if (null != fileName && -1 != splitterIndex) {
						final String localOwnerUid = fileName.substring(0,
								splitterIndex);
						if (null != localOwnerUid
								&& localOwnerUid.equals(uid)) {
							// Keeps the file with the greatest lastModified, and on equal times
							// the file listed first wins. latest stays null when no file belongs
							// to the uid.
							if (null == latest) {
								latest = target;
							} else {
								if (target.lastModified() > latest
										.lastModified()) {
									latest = target;
								}
							}
						}
					}
				}
				return latest;
			}
		}
		return null;
	}

	/**
	 * @brief 加载指定用户uid的头像（加载最新的缓存文件以建立头像Bitmap）。
	 * @param reqWidth 像素单位
	 * @param reqHeight 像素单位
	 * @return 可能返回null。
	 */
	public static Bitmap loadAvatarBitmap(final Context context, final String uid, final int reqWidth, final int reqHeight){
		final File latestAvatarFile = AvatarEditor.getLatestAvatarFile(context, uid);
		if(latestAvatarFile != null && latestAvatarFile.exists()){
			// 构造需解码的Bitmap对象
			final BitmapFactory.Options options = com.selsatec.android.BitmapHelper.createDecodeOptions(latestAvatarFile.getAbsolutePath(), reqWidth, reqHeight);
			return BitmapFactory.decodeFile(latestAvatarFile.getAbsolutePath(), options);
		}
		return null;
	}
	
	/**
	 * 构造指定用户头像需要的缓存文件 文件名
	 * @return String
	 */
	public static String buildCacheFileName(final String uid, final String localCachedAvatar){
		// Both parts are required, otherwise null is returned. For uid 42 and value abc the name
		// is 42_abc.jpg, the form that the owner parsing above relies on.
		if(uid == null || localCachedAvatar == null){
			Log.w(TAG, "无效的参数：uid == null || md5ForCachedAvatar == null!");
			return null;
		}
		return uid + "_" + localCachedAvatar + ".jpg";
	}
	
	/**
	 * Opens the newest cached avatar in an image viewer. When none exists, a non-null observer
	 * receives update(null, null) so the caller can react; otherwise a toast is shown.
	 */
	public static void showAvatar(final Activity activity, final String uid, final Observer observer){
		final File file = AvatarEditor.getLatestAvatarFile(activity, uid);
		if(file != null){
			final Intent intent = IntentFactory.createImageViewIntent(activity, file.getAbsolutePath());
			activity.startActivity(intent);
		} else {
			if(observer != null){
				observer.update(null, null);
			} else {
				WidgetUtils.showToast(activity, activity.getString(R.string.user_info_avatar_image_not_exists), WidgetUtils.ToastType.INFO);
			}
		}
	}
	
	/** 拍照换头像的请求码，结果由 UserInfoPanel.handleActivityResult 处理 */
	public static final int REQUEST_TAKE_PHOTO = 301;

	/** 从相册选择头像的请求码，结果由 UserInfoPanel.handleActivityResult 处理 */
	public static final int REQUEST_PICK_IMAGE = 302;

	/**
	 * 头像操作菜单：查看头像（observer 的用法同 showAvatar）、拍照、从相册选择。
	 */
	public static void open(final Activity activity, final String uid, final Observer observer){
		// The order of these three items fixes the which index checked below: 0 is view, 1 is take
		// photo, 2 is pick image.
		final String[] items = new String[]{activity.getString(R.string.user_info_avatar_view),
				activity.getString(R.string.user_info_avatar_take_photo), activity.getString(R.string.user_info_avatar_pick_image)};
		new android.app.AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					showAvatar(activity, uid, observer);
				} else if(which == 1){
					// The camera is started only from the observer passed to the permission
					// request. Its result comes back to the activity with REQUEST_TAKE_PHOTO.
					PermissionHelper.requestCameraPermission(activity, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
						}
					}, null);
				} else {
					// Any other index opens a picker for an image of any type, and the result
					// comes back with REQUEST_PICK_IMAGE.
					final Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
				}
			}
		}).show();
	}
	
	/**
	 * Uploads an avatar in the background while a progress message shows, then reports the outcome
	 * through the two abstract callbacks that subclasses implement.
	 */
	public static abstract class AvatarUploadTask extends ProgressAsyncTask<Object, Integer, Boolean>{

		// 所解析的待上传的图片数据
		private Bitmap uploadedBitmap = null;
		
		public AvatarUploadTask(Activity context) {
			super(context, context.getString(R.string.user_info_avatar_uploading));
		}
		
		@Override
        protected Boolean doInBackground(Object ... args) {
			final boolean result = false;
			// Exactly five arguments are required, in this order: upload URL, file name, content
			// type, uid and the Bitmap. Any other count logs an error and returns false without
			// uploading. The Bitmap is kept so onSuccess can pass it on or recycle it.
			if (args != null && args.length == 5) {
				final String uri = (String) args[0];
				final String fileName = (String) args[1];
				final String type = (String) args[2];
				final String uid = (String) args[3];
				this.uploadedBitmap = (Bitmap) args[4];
				
				// 设置POST请求参数
				final HashMap<String, String> params = new HashMap<String, String>();
				// The uid and file name are sent to the server as POST parameters along with the
				// file.
				params.put("user_uid", uid);
				params.put("file_name", fileName);
				
				return cc.freetimes.emerman.client.network.upload.FileUploader.uploadFile(uri, fileName, type, params);
			} else {
				Log.e(AvatarUploadTask.class.getSimpleName(), "无效的参数个数："+(args == null ? 0 : args.length));
			}
			return result;
        }
		
		@Override
		protected void onSuccess(Object result) {
			// A null result calls neither callback. On failure the bitmap is recycled before
			// onUploadFailed, so it must not be used there. On success it is passed to
			// onUploadSucceeded still unrecycled, and the subclass then owns it.
			if(null != result){
				final boolean success = (Boolean) result;
				if(success){
					this.onUploadSucceeded(this.uploadedBitmap);
				} else {
					
					if(this.uploadedBitmap != null && !this.uploadedBitmap.isRecycled()){
						this.uploadedBitmap.recycle();
					}
					
					this.onUploadFailed();
				}
			}
		}
		
		/**
		 * 头像上传成功事件。
		 */
		protected abstract void onUploadSucceeded(final Bitmap bitmap);
		
		/**
		 * 头像上传失败事件。
		 */
		protected abstract void onUploadFailed();
	}
}
