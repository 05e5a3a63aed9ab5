package cc.freetimes.emerman.client.utils;

import android.content.Context;
import android.content.Intent;

import cc.freetimes.emerman.client.MyApplication;
import cc.freetimes.emerman.client.service.GeniusService;

/**
 * 本程序的后台服务。
 */
public class ServiceUtil {

    /**
     * 停止本程序的后台服务。
     */
    public static void stopServices(Context context) {
        MyApplication.getInstance(context).getWorkLocationService().stop();
        context.stopService(new Intent(context, GeniusService.class));
    }
}
