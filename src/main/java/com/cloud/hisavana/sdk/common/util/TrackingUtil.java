/*
 * Mints trigger ids for tracking.
 */
package com.cloud.hisavana.sdk.common.util;

import java.util.UUID;

public class TrackingUtil {
    /** A new id for each request chain, joining its tracked events. */
    public static String getTriggerId() {
        // A random UUID without its four dashes: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
