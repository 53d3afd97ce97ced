/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner. A filled load reports loaded, then an impression; a click (performClick) opens the ad,
 * and the user's return from it closes it.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        FullScreenAd.post(() -> {
            LoadAdError error = adSize == null ? new LoadAdError(0, "The ad size must be set before loadAd is called", "com.google.android.gms.ads") : FullScreenAd.loadError(adUnitId);
            loaded = error == null;
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
                // The impression follows the load at once, unlike the SDK, which reports it when
                // the ad is seen.
                adListener.onAdImpression();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && adListener != null) {
            adListener.onAdClicked();
            // Closes on the next main-looper turn, not on the user's return to the app as in the
            // SDK.
            FullScreenAd.post(() -> {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            });
        }
        return handled;
    }

    public void destroy() {
        loaded = false;
        adListener = null;
    }
}
