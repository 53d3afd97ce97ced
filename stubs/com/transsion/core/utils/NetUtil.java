/* A small replacement of the core library: only the members this project calls. */
package com.transsion.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;

public class NetUtil {
    /** Whether the connectivity service reports a connected network. */
    public static boolean checkNetworkState() {
        Context context = CoreUtil.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
