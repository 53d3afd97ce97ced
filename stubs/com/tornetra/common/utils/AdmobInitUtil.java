/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.utils;

import android.os.HandlerThread;

/** The one thread on which the native adapters load. */
public class AdmobInitUtil {
    private static final HandlerThread HANDLER_THREAD = new HandlerThread("admob-load");

    public static HandlerThread getHanderThread() {
        return HANDLER_THREAD;
    }

    public static synchronized void start() {
        if (HANDLER_THREAD.getState() == Thread.State.NEW) {
            HANDLER_THREAD.start();
        }
    }
}
