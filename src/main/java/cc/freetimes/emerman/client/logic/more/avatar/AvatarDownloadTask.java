package cc.freetimes.emerman.client.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器下载用户头像：请求时带上本地最新缓存头像的值，服务器认为缓存仍是最新时回复304（不下载）；
 * 否则保存为新的缓存文件（uid_值.jpg，值取自响应头user_local_cached_avatar），删除旧的缓存并解码显示。
 */
public abstract class AvatarDownloadTask extends AsyncTask<Void, Void, Bitmap> {

	private static final String TAG = AvatarDownloadTask.class.getSimpleName();

	private final Activity activity;

	private final String uid;

	private final int width;

	private final int height;

	public AvatarDownloadTask(Activity activity, String uid, int width, int height) {
		this.activity = activity;
		this.uid = uid;
		this.width = width;
		this.height = height;
	}

	/**
	 * 把流的内容写入文件，并关闭流。
	 */
	static void saveTo(InputStream in, File target) throws IOException {
		final OutputStream out = new FileOutputStream(target);
		try {
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... args) {
		final String cacheDir = AvatarEditor.getAvatarCacheDir(activity);
		if (uid == null || cacheDir == null) {
			return null;
		}
		// 本地最新缓存头像的值（文件名 uid_值.jpg 中的“值”）
		String cachedValue = null;
		final File cached = AvatarEditor.getLatestAvatarFile(activity, uid);
		if (cached != null) {
			final String name = cached.getName();
			cachedValue = name.substring(name.indexOf("_") + 1, name.endsWith(".jpg") ? name.length() - 4 : name.length());
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AvatarEditor.getAvatarUrl(activity, uid, cachedValue)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			final int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// 304：本地缓存已是最新；404：该用户没有头像
				Log.d(TAG, "头像未下载，HTTP " + code);
				return null;
			}
			final String fileName = AvatarEditor.buildCacheFileName(uid, conn.getHeaderField("user_local_cached_avatar"));
			if (fileName == null) {
				return null;
			}
			new File(cacheDir).mkdirs();
			final File target = new File(cacheDir, fileName);
			saveTo(conn.getInputStream(), target);
			AvatarEditor.deleteOldAvatars(activity, uid, fileName);
			return AvatarEditor.loadAvatarBitmap(activity, uid, width, height);
		} catch (IOException e) {
			Log.w(TAG, "头像下载失败：" + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			onAvatarDownloaded(bitmap);
			releaseCachedBitmap();
		}
	}

	/**
	 * 新头像已下载并解码（在UI线程调用）。
	 */
	protected abstract void onAvatarDownloaded(Bitmap bitmap);

	/**
	 * 新头像显示后，释放此前显示的本地缓存头像。
	 */
	protected abstract void releaseCachedBitmap();
}
