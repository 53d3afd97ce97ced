/* A small replacement of the core library: only the members this project calls. */
package com.transsion.core;

import android.content.Context;

/** Holds the application context that the host sets once at start-up. */
public class CoreUtil {
    private static Context context;

    public static void init(Context context) {
        CoreUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
