/*
 * Holds a code seat's show cap and its shows so far, read from the config JSON. A field the JSON
 * leaves out keeps its initial value.
 */
package com.cloud.hisavana.sdk.data.bean.response;

/** A code seat's config from the ad server. */
public class ConfigCodeSeatDTO {
    /** -1 for no limit. */
    private int adShowCountLimit = -1;
    private int currentShowTimes;

    public int getAdShowCountLimit() {
        return adShowCountLimit;
    }

    public int getCurrentShowTimes() {
        return currentShowTimes;
    }
}
