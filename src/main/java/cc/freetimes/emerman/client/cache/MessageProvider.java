package cc.freetimes.emerman.client.cache;

import android.content.Context;

import cc.freetimes.emerman.client.util.NotificationUtils;

/**
 * 本程序的消息，即通知栏中的消息。
 */
public class MessageProvider {
    private final Context context;

    public MessageProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 清除本程序在通知栏中的所有消息。
     */
    public void clear() {
        NotificationUtils.cancelAllNotifications(context);
    }
}
