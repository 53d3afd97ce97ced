/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

/** A banner's or native loader's events; every method is empty for subclasses to override. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
