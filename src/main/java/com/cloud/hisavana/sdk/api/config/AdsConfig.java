/*
 * Holds the process-wide ad server address that UrlReader resolves relative paths against, and the
 * check for whether an ad may be shown.
 */
package com.cloud.hisavana.sdk.api.config;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/** The SDK's settings. */
public class AdsConfig {
    /**
     * Volatile so a value set on the main thread is seen by UrlReader's background thread.
     */
    private static volatile String serverUrl = "";

    /** The ad server's address (an http: or file: URL); empty until the app sets it. */
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        // Null is stored as empty, so the getter never returns null.
        AdsConfig.serverUrl = serverUrl == null ? "" : serverUrl;
    }

    /** An ad can be shown when it is there and its image was downloaded. */
    public static boolean isAdValid(AdsDTO ad) {
        return ad != null && ad.getImageIsDownload();
    }
}
