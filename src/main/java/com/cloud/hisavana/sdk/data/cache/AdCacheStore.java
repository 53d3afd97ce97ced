/*
 * Keeps each code seat's ads in one private preferences file, as one JSON string per seat id.
 * readAds turns that string back into a list, and firstValidAd picks the first ad that AdsConfig
 * accepts from such a list.
 */
package com.cloud.hisavana.sdk.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cloud.hisavana.sdk.api.config.AdsConfig;
import com.cloud.hisavana.sdk.common.AdLogger;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DiskAdBean;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.transsion.core.CoreUtil;

import java.util.ArrayList;
import java.util.List;

/** The SDK's store: a code seat's ads are a DiskAdBean's JSON under the code seat id. */
public class AdCacheStore {
    public static SharedPreferences getPreferences() {
        return CoreUtil.getContext().getSharedPreferences("hisavana_ad_cache", Context.MODE_PRIVATE);
    }

    /** The code seat's stored ads, empty when none or unreadable. */
    public static List<AdsDTO> readAds(String codeSeatId) {
        // A missing key yields null, which the empty check below treats like an empty string, so
        // neither reaches the parser.
        String json = getPreferences().getString(codeSeatId, null);
        try {
            DiskAdBean bean = TextUtils.isEmpty(json) ? null : GsonUtil.fromJson(json, DiskAdBean.class);
            if (bean != null && bean.getList() != null) {
                return bean.getList();
            }
        } catch (RuntimeException e) {
            // Bad JSON is logged and falls through to the empty list, so the caller gets a list
            // rather than an exception.
            AdLogger.getInstance().e("ssp", "stored ads of " + codeSeatId + " unreadable: " + e);
        }
        return new ArrayList<>();
    }

    /** The first ad that can be shown, or null. */
    public static AdsDTO firstValidAd(List<AdsDTO> ads) {
        // Keeps list order, so the earliest passing ad wins; an empty list gives null.
        for (AdsDTO ad : ads) {
            if (AdsConfig.isAdValid(ad)) {
                return ad;
            }
        }
        return null;
    }
}
