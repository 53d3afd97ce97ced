/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.Collections;

/**
 * Loads native ads for one unit id. loadAds(request, n) delivers n ads on the main looper, one a
 * second as a slow network would, and reports isLoading() false from the last one on.
 */
public class AdLoader {
    static final long AD_INTERVAL_MS = 1000L;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private final NativeAdOptions nativeAdOptions;
    private volatile boolean loading;

    /**
     * The Builder's Context is not kept, and the native options are stored but never applied; the
     * SDK applies them to the ads it returns.
     */
    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
        nativeAdOptions = builder.nativeAdOptions;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The request is ignored; every ad is built locally from the unit id instead of fetched.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        LoadAdError error = FullScreenAd.loadError(adUnitId);
        Handler main = new Handler(Looper.getMainLooper());
        if (error != null || maxNumberOfAds < 1) {
            main.post(() -> adListener.onAdFailedToLoad(error != null ? error
                    : new LoadAdError(0, "Invalid number of ads: " + maxNumberOfAds, "com.google.android.gms.ads")));
            return;
        }
        loading = true;
        for (int i = 1; i <= maxNumberOfAds; i++) {
            final int number = i;
            main.postDelayed(() -> {
                if (number == maxNumberOfAds) {
                    loading = false;
                }
                NativeAd.Image image = new NativeAd.Image(Uri.parse("https://ads.invalid/" + adUnitId + "/" + number + ".png"));
                nativeAdListener.onNativeAdLoaded(new NativeAd("Ad " + number, "Native ad " + number + " of " + adUnitId,
                        "Open", image, Collections.singletonList(image)));
            }, number * AD_INTERVAL_MS);
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener = new AdListener() {
        };
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** Replaces the options given before. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
