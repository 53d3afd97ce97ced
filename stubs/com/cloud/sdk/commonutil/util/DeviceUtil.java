/* A small replacement of the common util library: only the members this project calls. */
package com.cloud.sdk.commonutil.util;

import java.util.UUID;

public class DeviceUtil {
    /** A new random id each call. */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
