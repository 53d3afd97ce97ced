/*
 * Loads a batch of AdMob native ads for BaseNative. When initialization completes, the builder is
 * created, the per-ad listener and options are configured, the loader is built and mAdCount ads
 * are requested. Each loaded ad is converted and filtered into mNatives. The result is reported
 * when the loader stops loading, or for Hotapps seats when a 30 second main-thread timeout fires
 * first. adLoader, adTimedOut and mHandler are the shared state that decides whether late
 * callbacks still report or only release their ads.
 */
package com.tornetra.admoblibrary.excuter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.common.utils.AdUtil;
import com.tornetra.common.utils.AdmobInitUtil;
import com.transsion.core.CoreUtil;

import java.util.List;

/**
 * Native adapter. After ExistsCheck.ensureInitialized completes, loading runs on the shared
 * AdmobInitUtil handler thread. Ads collect in mNatives until the AdLoader finishes the batch.
 */
public class AdmobNative extends BaseNative {
    private AdLoader.Builder adLoaderBuilder = null;
    private AdLoader adLoader;
    /**
     * Set only by the Hotapps timeout; once true, later loaded ads are destroyed and failure
     * callbacks are ignored.
     */
    private boolean adTimedOut = false;
    /**
     * Read once when buildAdLoader builds the options, so setChoicesPosition has to come before
     * initialization completes to take effect.
     */
    private int choicesPosition = 0;
    private VideoOptions videoOptions;
    private HandlerThread handlerThread = AdmobInitUtil.getHanderThread();
    private Handler loadHandler;
    private Handler mHandler;

    public AdmobNative(Context context, Network network, int adType) {
        super(context, network, adType);
        // start runs before getLooper is read. The handlerThread field itself was already assigned
        // during field initialization, which Java runs right after the super call.
        AdmobInitUtil.start();
        loadHandler = new Handler(handlerThread.getLooper());
        // Main-thread handler used only for the Hotapps timeout; cancelTimeout later nulls it.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Requests mAdCount ads only when the builder exists and the loader is built and not already
     * loading, so a second call during a batch does nothing.
     */
    private void startLoad() {
        if (adLoaderBuilder == null) {
            AdLogUtil.Log().d("AdmobNative", "builder is null");
        } else if (adLoader != null && !adLoader.isLoading()) {
            try {
                adLoader.loadAds(PlatformUtil.getAdRequest(), mAdCount);
                // Only Hotapps seats get a timeout. After 30000 ms it marks the batch timed out
                // and reports what mNatives holds: success if it is non-empty, otherwise
                // AD_FILL_FAILED.
                if (isHotappsSeat()) {
                    // Once cancelTimeout has nulled mHandler, this instance schedules no further
                    // timeout.
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adTimedOut = true;
                                reportLoadResult(TAdErrorCode.AD_FILL_FAILED);
                            }
                        }, 30000L);
                    }
                }
            } catch (Throwable e) {
                AdLogUtil.Log().e("AdmobNative", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void onNativeAdStartLoad() {
    }

    @Override
    protected boolean isNativeBanner() {
        return false;
    }

    @Override
    protected void initNative() {
        //init ssp
        long startTime = System.currentTimeMillis();
        ExistsCheck.ensureInitialized(CoreUtil.getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLogUtil.Log().d("AdmobNative", "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                post(loadHandler, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // trim removes surrounding whitespace from the seat id. A null
                            // codeSeatId throws here and lands in the catch, which reports code
                            // 1204 when no builder was assigned yet.
                            adLoaderBuilder = new AdLoader
                                    .Builder(CoreUtil.getContext(), mNetwork.codeSeatId.trim());
                            if (adLoaderBuilder != null) {
                                AdLogUtil.Log().d("AdmobNative","start load native ad");
                                // Order matters: configureNativeAdOptions sets videoOptions and
                                // the per-ad listener that buildAdLoader relies on, and startLoad
                                // needs the loader that buildAdLoader creates.
                                configureNativeAdOptions();
                                buildAdLoader();
                                startLoad();
                            } else {
                                adFailedToLoad(new TAdErrorCode(1204, "adMob builder is null"));
                            }
                        }catch (Exception e){
                            AdLogUtil.Log().d("AdmobNative",Log.getStackTraceString(e));
                            // 9011 marks a failure after the builder was created, 1204 a failure
                            // creating it; both carry the same message.
                            adFailedToLoad(new TAdErrorCode(adLoaderBuilder != null? 9011 : 1204, "adMob builder is null"));
                        }
                    }
                });
            }
        });
    }

    private void buildAdLoader() {
        // The AdListener carries batch-level failure and the click, close and impression events.
        // Ad content arrives through the listener set in configureNativeAdOptions.
        AdLoader.Builder buildWithAdListener = adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                AdLogUtil.Log().w("AdmobNative", "ad load failed, error " + errorCode.toString());
                if (adLoader != null) {
                    // Ignored while a Hotapps batch is still loading, since more ads may still
                    // arrive, or after the timeout has already reported the result.
                    if ((isHotappsSeat() && adLoader.isLoading()) || adTimedOut) {
                        AdLogUtil.Log().d("AdmobNative", " adLoader load fail");
                        return;
                    } else {
                        cancelTimeout();
                        // reportLoadResult still reports success if earlier ads of the batch
                        // reached mNatives.
                        reportLoadResult(new TAdErrorCode(errorCode.getCode(),errorCode.getMessage()));
                    }
                } else {
                    AdLogUtil.Log().d("AdmobNative", " adLoader isLoading");
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adClosed();
            }

            @Override
            public void onAdImpression() {
                AdLogUtil.Log().d("AdmobNative", "ad impression");
                adImpression();
            }
        });
        // These options replace the builder's earlier ones, so they carry the video options too.
        adLoader = buildWithAdListener
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions)
                                .setAdChoicesPlacement(choicesPosition == 4 ? 0 : choicesPosition)
                                .build())
                .build();
    }

    /**
     * Video starts unmuted and requests click-to-expand; the per-ad listener registered here
     * handles every ad of the batch.
     */
    private void configureNativeAdOptions() {
        videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .setClickToExpandRequested(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .build();

        adLoaderBuilder
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Ads arriving after the Hotapps timeout are destroyed instead of kept,
                        // because the result was already reported.
                        if (adTimedOut) {
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            return;
                        }
                        if (adLoader != null) {
                            AdLogUtil.Log().d("AdmobNative", "adLoader isLoading ===="
                                    + adLoader.isLoading());
                            TAdNativeInfo nativeAdInfo = null;
                            try {
                                nativeAdInfo = PlatformUtil.toNativeInfo(nativeAd, mAdt, getTtl(), AdmobNative.this);
                            } catch (Exception e) {
                                // The ad that could not be converted is released; the null info
                                // fails the filter below.
                                AdLogUtil.Log().e("AdmobNative", Log.getStackTraceString(e));
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }
                            }
                            // A filter result of 0 admits the ad. Any other value releases it and,
                            // if the batch ends empty, becomes the reported error code.
                            int filter = filter(nativeAdInfo);
                            if (filter == 0) {
                                mNatives.add(nativeAdInfo);
                            } else {
                                AdUtil.release(nativeAdInfo);
                            }
                            // The batch is complete once the loader stops loading. For example,
                            // with mAdCount 3, two passing ads and one filtered out, the final
                            // report is adLoaded with two ads.
                            if (adLoader != null && !adLoader.isLoading()) {
                                cancelTimeout();
                                AdLogUtil.Log().d("AdmobNative", " ad load finish ==" + mNatives.size());
                                if (mNatives.size() > 0) {
                                    adLoaded(mNatives);
                                } else {
                                    // Only the filter code of the ad that closed the batch is
                                    // reported, even if earlier ads failed for other reasons.
                                    adFailedToLoad(new TAdErrorCode(filter,"adMob load failed filter"));
                                    AdLogUtil.Log().w("AdmobNative", "ad not pass sensitive check or no icon or image filter:" + filter);
                                }
                            }
                        } else {
                            // With the loader destroyed, incoming ads are released and nothing is
                            // reported.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            AdLogUtil.Log().w("AdmobNative", "adLoader is null");
                        }
                    }
                })
                .withNativeAdOptions(adOptions);
    }

    /**
     * Shared by the timeout and batch-failure paths: any collected ads win over the error, and
     * nothing is reported once destroyAd has nulled the loader.
     */
    private void reportLoadResult(TAdErrorCode tAdErrorCode) {
        if (adLoader != null) {
            if (!mNatives.isEmpty()) {
                adLoaded(mNatives);
            } else {
                adFailedToLoad(tAdErrorCode);
            }
        } else {
            AdLogUtil.Log().d("AdmobNative", " adLoader isLoading");
        }
    }

    private boolean isHotappsSeat() {
        // Matched by exact, case-sensitive comparison with adSeatType; a null seat type is simply
        // not Hotapps.
        return "Hotapps".equals(adSeatType);
    }

    /**
     * For Hotapps seats, removes every pending main-handler task, which here is only the timeout,
     * and drops the handler.
     */
    private void cancelTimeout() {
        if (isHotappsSeat()) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Nulling the loader makes later SDK callbacks destroy incoming ads and skip reporting.
        if (adLoader != null) {
            adLoader = null;
        }
        cancelTimeout();
        AdLogUtil.Log().d("AdmobNative", "destroy" + getLogString());
    }

    @Override
    public void registerViewForInteraction(ViewGroup nativeView, List<View> clickViews, AdNativeInfo adNativeInfo) {
        // Only logs the show; the views are not registered with the SDK here.
        logTrigerShow(adNativeInfo);
    }

    @Override
    public void unregisterView(AdNativeInfo adNativeInfo) {

    }

    @Override
    protected boolean supportTimer() {
        return false;
    }

    /**
     * A position of 4 is passed to the SDK as 0; any other value is passed unchanged.
     */
    @Override
    public void setChoicesPosition(int position) {
        this.choicesPosition = position;
    }

}
