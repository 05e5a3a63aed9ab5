package cc.freetimes.emerman.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.freetimes.emerman.client.logic.location.impl.LocationFetcher;

/**
 * 管理员登录期间的工作位置：定时定位，并把位置保存下来（LocationStore的"locationInfo"），供地点搜索使用。
 */
public class WorkLocationService {
    /** 两次定位之间的间隔 */
    private static final long INTERVAL = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationFetcher fetcher;
    private boolean running = false;
    /** 定位出错后是否继续定时定位 */
    private boolean autoRestart = true;

    private final Runnable nextFix = new Runnable() {
        @Override
        public void run() {
            if (running) {
                fetcher.startLocation();
            }
        }
    };

    public WorkLocationService(Context context) {
        fetcher = new LocationFetcher(context, true) {
            @Override
            protected void onLocationReceived() {
                scheduleNext();
            }

            @Override
            protected void onLocationError(String errorMessage) {
                if (autoRestart) {
                    scheduleNext();
                }
            }
        };
    }

    private void scheduleNext() {
        if (running) {
            handler.postDelayed(nextFix, INTERVAL);
        }
    }

    public void start() {
        if (!running) {
            running = true;
            fetcher.startLocation();
        }
    }

    public WorkLocationService setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
        return this;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFix);
        fetcher.stopLocation();
    }
}
