/*
 * Holds one shared load status that the loaders write.
 */
package com.cloud.hisavana.sdk.control;

/** The SDK's current load status, as the loaders set it (3 once an ad is loaded). */
public class AdStatusManager {
    private static final AdStatusManager INSTANCE = new AdStatusManager();
    /**
     * Volatile so a write from any thread is seen by all threads.
     */
    private volatile int status;

    public static AdStatusManager getInstance() {
        return INSTANCE;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
