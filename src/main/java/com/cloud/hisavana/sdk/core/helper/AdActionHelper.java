/*
 * Handles what an ad does on screen. A click opens its deep link or landing page in a new task,
 * gated by SplashAdManager.allowSkipOut, and the AdChoices label is built only for ads marked
 * ready.
 */
package com.cloud.hisavana.sdk.core.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cloud.hisavana.sdk.api.view.AdChoicesView;
import com.cloud.hisavana.sdk.common.AdLogger;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.splash.SplashAdManager;

public class AdActionHelper {
    /**
     * Opens the ad's deep link, else its landing page, while the splash may be left; answers
     * whether it opened one.
     */
    public static boolean handleAdClick(Context context, AdsDTO ad, DownUpPointBean point) {
        if (!SplashAdManager.allowSkipOut || ad == null) {
            return false;
        }
        // The deep link is tried first; if no activity handles it, the click URL is tried, and an
        // empty or null entry is skipped.
        for (String url : new String[]{ad.getDeepLinkUrl(), ad.getClickUrl()}) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    // NEW_TASK lets the start work from a non-activity context. Only
                    // ActivityNotFoundException is caught, so any other start failure propagates.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (ActivityNotFoundException e) {
                    AdLogger.getInstance().w("ssp", "nothing opens " + url);
                }
            }
        }
        return false;
    }

    /** The AdChoices view of an ad whose AdChoices are ready, else null. */
    public static AdChoicesView getAdChoicesView(Context context, AdsDTO ad) {
        return ad != null && ad.isACReady() ? new AdChoicesView(context) : null;
    }
}
