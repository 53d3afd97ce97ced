/*
 * One shared logger instance that passes each tagged message straight to android.util.Log at
 * debug, warning or error level.
 */
package com.cloud.hisavana.sdk.common;

import android.util.Log;

/** The SDK's log, to android's log. */
public class AdLogger {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AdLogger INSTANCE = new AdLogger();

    public static AdLogger getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
