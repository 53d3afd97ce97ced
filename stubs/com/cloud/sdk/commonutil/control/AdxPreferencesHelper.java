/* A small replacement of the common util library: only the members this project calls. */
package com.cloud.sdk.commonutil.control;

import android.content.Context;

import com.transsion.core.CoreUtil;

/** The SDK's settings that the app or its server stored. */
public class AdxPreferencesHelper {
    private static final AdxPreferencesHelper INSTANCE = new AdxPreferencesHelper();

    public static AdxPreferencesHelper getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return CoreUtil.getContext().getSharedPreferences("adx_preferences", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
