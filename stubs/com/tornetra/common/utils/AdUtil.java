/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.utils;

import com.tornetra.common.bean.AdNativeInfo;

public class AdUtil {
    public static void release(AdNativeInfo info) {
        if (info != null) {
            info.release();
        }
    }
}
