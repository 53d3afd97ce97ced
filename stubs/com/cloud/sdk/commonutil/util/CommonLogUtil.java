/* A small replacement of the common util library: only the members this project calls. */
package com.cloud.sdk.commonutil.util;

import android.util.Log;

public class CommonLogUtil {
    private static final CommonLogUtil INSTANCE = new CommonLogUtil();

    public static CommonLogUtil Log() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
