/* A small replacement of the common util library: only the members this project calls. */
package com.cloud.sdk.commonutil.util;

import android.os.Handler;
import android.os.Looper;

public class Preconditions {
    /** Runs the callback at once on the main thread, else posts it there. */
    public static void runOnMainThread(Callback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onRun();
        } else {
            new Handler(Looper.getMainLooper()).post(callback::onRun);
        }
    }

    public interface Callback {
        void onRun();
    }
}
