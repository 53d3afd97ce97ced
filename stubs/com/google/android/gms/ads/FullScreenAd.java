/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

/**
 * What the stand-in's interstitial, rewarded and app-open ads share (this class is not in the real
 * SDK). A unit id of the form ca-app-pub-DIGITS/DIGITS fills; any other fails with code 1. A shown
 * ad stays on screen until the user's {@link #click()} and {@link #dismiss()} calls.
 */
public abstract class FullScreenAd {
    private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private FullScreenContentCallback callback;
    private boolean showing;

    /** Runs the task on the main looper, where the SDK delivers every callback. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Null when the unit id fills, else the load error the SDK reports. */
    public static LoadAdError loadError(String adUnitId) {
        if (adUnitId != null && UNIT_ID.matcher(adUnitId).matches()) {
            return null;
        }
        return new LoadAdError(1, "No fill for ad unit id '" + adUnitId + "'", "com.google.android.gms.ads");
    }

    /**
     * Fill depends on the unit id alone, never on a server's answer as in the SDK.
     */
    protected static <AdT> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        post(() -> {
            LoadAdError error = loadError(adUnitId);
            if (error == null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad over the Activity and runs onShown after its impression; fails with no Activity. */
    protected void showOn(Activity activity, Runnable onShown) {
        post(() -> {
            // With no callback set nothing is shown, while the SDK shows the ad with or without
            // one.
            if (callback == null) {
                return;
            }
            if (activity == null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad can not be shown without an Activity", "com.google.android.gms.ads"));
                return;
            }
            showing = true;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (onShown != null) {
                onShown.run();
            }
        });
    }

    /** The user taps the ad on screen. */
    public void click() {
        if (showing && callback != null) {
            callback.onAdClicked();
        }
    }

    /** The user closes the ad. */
    public void dismiss() {
        if (showing) {
            showing = false;
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        }
    }
}
