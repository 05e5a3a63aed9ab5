// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The application's activity stack: screens add themselves when created and remove themselves when
 * destroyed; exitApp(Context) closes them all to leave the app.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    /** Adds an activity to the stack. */
    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Removes an activity from the stack. */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Leaves the app: finishes every activity in the stack, newest first. May be called from any thread;
     * the activities are finished on the main thread.
     */
    public void exitApp(Context context) {
        final ArrayList<Activity> toFinish;
        synchronized (this) {
            toFinish = new ArrayList<Activity>(activities);
            activities.clear();
        }
        Runnable finishAll = new Runnable() {
            @Override
            public void run() {
                for (int i = toFinish.size() - 1; i >= 0; i--) {
                    Activity activity = toFinish.get(i);
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAll.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finishAll);
        }
    }
}
