/*
 * Adapts an AdMob InterstitialAd to BaseInterstitial. initInterstitial creates the load callback,
 * and onInterstitialStartLoad waits for ExistsCheck to report the SDK initialized and then loads
 * with that callback. The loaded ad is kept in mInterstitialAd until it is dismissed, fails to
 * show, fails to load, or destroyAd clears it. SDK events are forwarded to the base hooks, so
 * initInterstitial has to run before the initialization callback fires, or the load is skipped
 * with an error log.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.transsion.core.CoreUtil;

public class AdmobInterstitia extends BaseInterstitial {
    /**
     * Created by initInterstitial and cleared by destroyAd; its presence is one of the conditions
     * checked before each load.
     */
    private InterstitialAdLoadCallback loadCallback;
    /**
     * Set when a load succeeds and cleared on load failure, show failure, dismissal or destroyAd;
     * isLoaded reports whether it is set.
     */
    private InterstitialAd mInterstitialAd;



    public AdmobInterstitia(Context context, Network network) {
        super(context, network);
    }

    @Override
    protected void onInterstitialStartLoad() {
        try {
            //init ssp
            long startTime = System.currentTimeMillis();
            // Uses the process context from CoreUtil rather than mContext, so both initialization
            // and the load request do not depend on mContext.
            ExistsCheck.ensureInitialized(CoreUtil.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdLogUtil.Log().d("AdmobInterstitia","onInitializationComplete "+(System.currentTimeMillis()-startTime));
                    // All three are needed: a missing seat id or a callback never created, or
                    // already cleared by destroyAd, means no load and only an error log.
                    if (mNetwork != null && !TextUtils.isEmpty(mNetwork.codeSeatId) && loadCallback != null) {
                        InterstitialAd.load(CoreUtil.getContext(), mNetwork.codeSeatId, PlatformUtil.getAdRequest(), loadCallback);
                    }else {
                        AdLogUtil.Log().e("AdmobInterstitia","onInterstitialStartLoad loadCallback or codeSeatId is null");
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initInterstitial() {
        // With no live context the callback stays null, which later makes the load step skip
        // loading.
        if (mContext != null && mContext.get() != null) {
            loadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    mInterstitialAd = null;
                    // A null error still clears the stored ad but reports nothing to the base
                    // class.
                    if (error != null) {
                        AdLogUtil.Log().w("AdmobInterstitia", "ad load failed, error :" + error.toString() + getLogString());
                        adFailedToLoad(new TAdErrorCode(error.getCode(), error.getMessage()));
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is Loaded" + getLogString());
                    mInterstitialAd = ad;
                    // The full-screen callback is attached after adLoaded is reported, on the same
                    // ad object that show later uses.
                    adLoaded();
                    mInterstitialAd.setFullScreenContentCallback(
                            new FullScreenContentCallback() {

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    super.onAdFailedToShowFullScreenContent(error);
                                    mInterstitialAd = null;
                                    // A show failure is reported through the load-failure hook
                                    // with the SDK's code and message, and the cleared ad makes
                                    // isLoaded false.
                                    adFailedToLoad(new TAdErrorCode(error.getCode(), error.getMessage()));
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is onAdShowedFullScreenContent" + getLogString());
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // Clearing on dismissal makes the ad single-use: isLoaded
                                    // turns false and a new load is needed before the next show.
                                    mInterstitialAd = null;
                                    AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is adClosed" + getLogString());
                                    adClosed();
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                    AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is onAdImpression" + getLogString());
                                    adImpression();
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    adClicked();
                                }
                            });
                }
            };
        }
    }


    @Override
    protected void onInterstitialShow(final Activity context) {
        // Does nothing without a loaded ad or an Activity; isLoaded tells beforehand whether a
        // show can happen.
        if (null != mInterstitialAd && context != null) {
            mInterstitialAd.show(context);
        }
    }

    @Override
    public boolean isLoaded() {
        return (null != mInterstitialAd);

    }

    @Override
    protected boolean supportTimer() {
        return false;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (null != mInterstitialAd) {
            mInterstitialAd = null;
        }
        AdLogUtil.Log().d("AdmobInterstitia", "destroy" + getLogString());
        // With the callback cleared, an initialization callback that completes after destroy only
        // logs an error instead of loading.
        if (loadCallback != null) {
            loadCallback = null;
        }
    }
}
