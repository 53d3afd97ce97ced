/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.utils;

import android.util.Log;

public class AdLogUtil {
    private static final AdLogUtil INSTANCE = new AdLogUtil();

    public static AdLogUtil Log() {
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
