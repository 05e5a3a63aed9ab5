/*
 * Clears this app's notifications by cancelling eleven fixed ids one by one; a notification posted
 * under any other id, such as 8, stays shown.
 */
package cc.freetimes.emerman.client.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 主要用于管理此程序的“通知栏”消息的工具类。
 */
public class NotificationUtils {
	
	/**
	 * 取消此程序所有已经设置的系统“通知栏”消息。
	 */
	public static void cancelAllNotifications(Context context){
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns quietly when no NotificationManager is available.
		if(nm == null){
			return;
		}
		nm.cancel(1);
		nm.cancel(2);
		nm.cancel(3);
        nm.cancel(4);
        nm.cancel(5);
        nm.cancel(6);
        nm.cancel(7);
        nm.cancel(9);
        nm.cancel(10);
        nm.cancel(11);
        nm.cancel(12);

	}


	
}
