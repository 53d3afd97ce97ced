/*
 * Shares one Mobile Ads initialisation among all callers. The first caller starts it, callers that
 * arrive during the run wait in a static queue, and the stored status answers everyone who comes
 * after.
 */
package com.tornetra.admoblibrary.check;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises the Mobile Ads SDK once for every adapter. Listeners that come while it runs are
 * answered when it completes; later ones at once.
 */
public class ExistsCheck {
    private static final List<OnInitializationCompleteListener> waiting = new ArrayList<>();
    private static InitializationStatus status;
    private static boolean started;

    public static void ensureInitialized(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus done;
        // The lock makes reading status, queuing and setting started one step. So only one caller
        // ever calls initialize, and no listener is queued after the queue has been emptied.
        synchronized (ExistsCheck.class) {
            done = status;
            if (done == null) {
                waiting.add(listener);
                if (started) {
                    return;
                }
                started = true;
            }
        }
        // The listener is called outside the lock, so listener code never runs while the class
        // lock is held.
        if (done != null) {
            listener.onInitializationComplete(done);
            return;
        }
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                List<OnInitializationCompleteListener> listeners;
                synchronized (ExistsCheck.class) {
                    status = initializationStatus;
                    // Copying and clearing under the lock, then calling outside it, means each
                    // queued listener is called exactly once.
                    listeners = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (OnInitializationCompleteListener waiter : listeners) {
                    waiter.onInitializationComplete(initializationStatus);
                }
            }
        });
    }
}
