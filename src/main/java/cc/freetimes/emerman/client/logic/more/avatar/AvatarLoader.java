/*
 * Shows a user's avatar in an ImageView, first from the local cache through
 * AvatarEditor.loadAvatarBitmap and then, when needed, from the server through an
 * AvatarDownloadTask. The uid, view and decode size set in the constructor are all used by load. A
 * downloaded bitmap goes through onBitmapLoaded, which subclasses may override and which by
 * default shows it.
 */
package cc.freetimes.emerman.client.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 头像加载
 */
public class AvatarLoader {

	// 当前应用组件（用于启动线程）
	private Activity activity = null; 
	
	// 以下两项比较重要，均在load()中使用。
	// 当前用户的uid
	protected String uid = null; 
	
	// 用于显示当前用户头像的ImageView
	protected ImageView imageView = null;
	  
	// 不受本地头像缓存的约束，总是强制从服务器端下载
	private boolean forceDownload = true;
	
	// 头像解码的宽度和高度（像素）
	private int width = 1;
	  
	private int height = 1;
	
	public AvatarLoader(Activity activity, String uid, ImageView imageView, boolean forceDownload,  int width,  int height) {
		super();
		this.activity = activity;
		this.uid = uid;
		this.imageView = imageView;
		this.forceDownload = forceDownload;
		this.width = width;
		this.height = height;
	}
	  
	/**
	* @brief 显示指定的图形Bitmap到ImageView。
	*/
	protected void showBitmap(final Bitmap bitmap) {
		// With a null view, nothing is shown.
		if (imageView != null) {
			this.imageView.setImageBitmap(bitmap); 
		}  
	}
	 
	/**
	* @brief 当头像加载后事件处理。
	*
	* 可由子类重载，默认将指定的参数的Bitmap显示到UI上。
	*/
	protected void onBitmapLoaded(Bitmap bitmap) {
		showBitmap(bitmap);
	}
	
	/**
     * @brief 设置是否强制下载服务器的头像
     * 
     * @param forceDownload 为true时即使本地已有缓存头像，也总是启动线程下载服务器端的头像文件。
     * @return void
     */
    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    /**
    * @brief 加载头像。
    * 首先从本地缓存取出头像并显示；本地没有缓存头像或设置了强制下载时，再启动线程从服务器下载头像。
    */
    public void load() {
        boolean succeed = false; 
        final Bitmap cached = AvatarEditor.loadAvatarBitmap(activity, uid, width, height);

        if (cached != null) {
        	//显示头像并标记本地已显示成功
            showBitmap(cached);  
            succeed = true;
        }

        // 如果本地没有显示头像，或设定总是要更新头像
        if (!succeed || this.forceDownload) {
        	// A download starts when nothing was cached or forceDownload is set. With a cached
        	// image and forceDownload true, the cached bitmap is shown first, and the downloaded
        	// one is later passed to onBitmapLoaded.
        	final AvatarDownloadTask downloadTask = new AvatarDownloadTask(activity, uid, width, height){

        		@Override
    			protected void onAvatarDownloaded(Bitmap bitmap) {
    				AvatarLoader.this.onBitmapLoaded(bitmap);
    			}
    			
        		// cached is captured from this call to load, so it may be null. A bitmap that is
        		// already recycled is skipped.
        		@Override
    			protected void releaseCachedBitmap() {
        			// 释放本地缓存头像占用的资源
    				if(cached != null && !cached.isRecycled()){
    					cached.recycle();
    				}
    			}
        	 };
        	 downloadTask.execute();
         }
    }
}
