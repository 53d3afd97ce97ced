/* A small replacement of the common util library: only the members this project calls. */
package com.cloud.sdk.commonutil.util;

import android.os.Handler;
import android.os.Looper;

/** A one-shot timer whose time-out callback runs on the main looper; resetTimerTask cancels it. */
public class RunTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeOutCallback callback;
    private long scheduleTime;
    private final Runnable task = () -> {
        if (callback != null) {
            callback.isTimeOut();
        }
    };

    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setTimeOutCallback(TimeOutCallback callback) {
        this.callback = callback;
    }

    public void runTimerTask() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, scheduleTime);
    }

    public void resetTimerTask() {
        handler.removeCallbacks(task);
    }

    public interface TimeOutCallback {
        void isTimeOut();
    }
}
