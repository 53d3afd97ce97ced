/*
 * Loads and shows an AdMob app-open ad as a splash screen for the BaseSplash flow. getSplash
 * starts SDK initialization through ExistsCheck, and when it completes fetchAd requests an ad for
 * the network's codeSeatId. The load callback stores the ad, reports adLoaded and attaches a
 * full-screen callback that forwards impression, click, dismissal and show-failure events to the
 * base class. onSplashShow then shows the stored ad, or calls onTimeReach when there is none,
 * another is on screen, or show throws. The static isShowingAd flag is shared by every instance,
 * so one ad on screen blocks the others until it is dismissed.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.transsion.core.CoreUtil;

public class AdmobSplash extends BaseSplash {

    private static final String TAG = "AdmobSplash";
    private static String AD_UNIT_ID = "";
    /**
     * Set only by a successful load and cleared on dismissal or destroy; whether it is non-null is
     * all that isAdAvailable reports.
     */
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;

    /**
     * Static, so it is shared by every AdmobSplash: set when any instance's ad reaches the screen,
     * and cleared on that ad's dismissal even after its instance was destroyed.
     */
    private static boolean isShowingAd = false;

    public AdmobSplash(Context context, Network network) {
        super(context, network);
        // Only an Activity context is kept for showing; with any other context this stays null and
        // show is later called with null.
        currentActivity = context instanceof Activity ? (Activity) context : null;
    }

    public void fetchAd() {
        // Returns early while an earlier ad is still held, so repeated calls never replace an
        // unshown ad.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                storeLoadedAd(ad);
            }

            public void storeLoadedAd(AppOpenAd ad) {
                appOpenAd = ad;
                adLoaded();
                AdLogUtil.Log().d(TAG, "admob appOpenAd onAdLoaded" + getLogString());
                // The full-screen callback is attached as soon as the ad loads, so events from a
                // later show reach this instance without further setup.
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A show failure is passed on through the base class's load-failure path,
                        // carrying the SDK's code and message.
                        adFailedToLoad(new TAdErrorCode(adError.getCode(),adError.getMessage()));
                        AdLogUtil.Log().d(TAG, "admob splashview show fail:" + adError.getMessage() + getLogString());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        adImpression();
                        isShowingAd = true;
                        AdLogUtil.Log().d(TAG, "admob splashview onAdShow" + getLogString());

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        onSkipClick();
                        // Clearing the ad after dismissal makes isAdAvailable false, so the same
                        // ad is not shown twice and fetchAd may load a new one.
                        appOpenAd = null;
                        isShowingAd = false;
                        AdLogUtil.Log().d(TAG, "admob splashview onAdClicked" + getLogString());
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();

                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        adClicked();
                    }

                });


            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A null error is ignored, and the base class then gets no failure notice.
                if (loadAdError != null){
                    adFailedToLoad(new TAdErrorCode(loadAdError.getCode(),loadAdError.getMessage()));
                    AdLogUtil.Log().w(TAG, "admob splashview onError:" + loadAdError.toString() + getLogString());
                }

            }
        };
        // With an empty codeSeatId no request is made, so neither load callback ever fires.
        if (!TextUtils.isEmpty(mNetwork.codeSeatId)){
            try {
                // The request uses the application context from CoreUtil, not the constructor's
                // context; orientation comes from the base class.
                AppOpenAd.load(CoreUtil.getContext(), mNetwork.codeSeatId,
                        PlatformUtil.getAdRequest(), getOrientation(), loadCallback);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    /**
     * Every path that does not reach show calls onTimeReach, so the splash flow still gets a
     * signal to move on.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            try {
                appOpenAd.show(currentActivity);
            } catch (Exception e) {
                // An exception from show is handled the same way as having no ad.
                onTimeReach();
            }
        } else {
            onTimeReach();
        }
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    protected View getSplash() {
        // Captured so the log can report how many milliseconds SDK initialization took.
        long startTime = System.currentTimeMillis();
        // The ad request starts only in the completion callback, which may run after this method
        // has returned.
        ExistsCheck.ensureInitialized(CoreUtil.getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLogUtil.Log().d(TAG, "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                fetchAd();
            }
        });
        if (CoreUtil.getContext() != null){
            // Returns an empty placeholder View, because the ad itself is full-screen and is not
            // drawn inside it.
            return new View(CoreUtil.getContext().getApplicationContext());
        }
        return null;
    }

    @Override
    protected void onSplashShow() {
        showAdIfAvailable();
    }

    @Override
    protected void onSplashStartLoad() {

    }

    @Override
    protected boolean supportTimer() {
        return false;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (appOpenAd != null){
            // Late events no longer reach this destroyed instance; only the dismissal of an ad
            // still on screen is heard, to let other instances show again.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    isShowingAd = false;
                }
            });
            appOpenAd = null;
        }

        if (loadCallback != null){
            loadCallback = null;
        }
        AdLogUtil.Log().d(TAG, "destroy " + getLogString());
    }
}
