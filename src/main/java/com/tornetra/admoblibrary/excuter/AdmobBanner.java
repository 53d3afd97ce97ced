/*
 * Wraps an AdMob AdView as a BaseBanner. getBanner lazily builds the view with a size picked from
 * bannerSize, and onBannerLoad later requests an ad into that same view once ExistsCheck reports
 * the SDK initialized. The AdView listener forwards load, failure, click, impression and close
 * events to the base hooks. The adView field is the shared state: getBanner must have run before
 * the initialization callback fires, or the load is skipped with an error log, and onBannerDestroy
 * clears it so a later getBanner builds a fresh view.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;

public class AdmobBanner extends BaseBanner {
    private AdView adView;
    /**
     * Size selector read in createAdView: 0 means adaptive, 1 and 3 LARGE_BANNER, 2
     * MEDIUM_RECTANGLE, and any other value BANNER.
     */
    private int bannerSize;

    @Override
    protected View getBanner() {
        return createAdView();
    }

    public AdmobBanner(Context context, Network network, int bannerSize) {
        super(context, network);
        this.bannerSize = bannerSize;
        AdLogUtil.Log().d("AdmobBanner", "bannerSize:=" + bannerSize + getLogString());
    }

    /**
     * Computes an anchored adaptive size for the current orientation from the screen width in dp.
     * It falls back to BANNER when the context is gone or not an Activity, when there is no
     * display, when the metrics are non-positive, or when the SDK returns null.
     */
    private AdSize computeAdSize() {
        AdSize adSize = AdSize.BANNER;
        if (mContext != null && mContext.get() != null && mContext.get() instanceof Activity) {
            Activity act = (Activity) mContext.get();
            WindowManager wm = act.getWindowManager();
            Display display = null;
            if (wm != null) {
                display = wm.getDefaultDisplay();
            }

            if (display == null) {
                return adSize;
            }

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            if (widthPixels <= 0 || density <= 0) {
                return adSize;
            }
            // Width in dp is pixels over density, truncated by the cast: 1080 px at density 2.75
            // gives 392.7, so 392 is passed.
            float widthDpi = widthPixels / density;
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext.get(), (int) widthDpi);
        }

        if (adSize == null) {
            return AdSize.BANNER;
        } else {
            return adSize;
        }
    }


    /**
     * Builds the view only once, and repeated calls return the same AdView until onBannerDestroy
     * nulls it. With no live context it returns null. The view is created with the application
     * context rather than the Activity, and its size is fixed at creation.
     */
    protected AdView createAdView() {
        if (adView == null && mContext != null && mContext.get() != null) {
            adView = new AdView(mContext.get().getApplicationContext());
            adView.setAdUnitId(mNetwork.codeSeatId);
            switch (bannerSize) {
                case 0:
                    adView.setAdSize(computeAdSize());
                    break;
                case 1:
                    adView.setAdSize(AdSize.LARGE_BANNER);
                    break;
                case 2:
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    break;
                case 3:
                    adView.setAdSize(AdSize.LARGE_BANNER);
                    break;
                default:
                    adView.setAdSize(AdSize.BANNER);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    adClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // Load failures become a TAdErrorCode carrying the SDK's code and message
                    // before they reach the base class.
                    AdLogUtil.Log().w("AdmobBanner", "banner onAdFailedToLoad:" + error.toString() + getLogString());
                    adFailedToLoad(new TAdErrorCode(error.getCode(), error.getMessage()));
                }

                @Override
                public void onAdLoaded() {
                    AdLogUtil.Log().d("AdmobBanner", "banner onAdLoaded" + getLogString());
                    adLoaded();
                }

                @Override
                public void onAdClicked() {
                    AdLogUtil.Log().d("AdmobBanner", "onAdClicked");
                    super.onAdClicked();
                    adClicked();

                }

                @Override
                public void onAdImpression() {
                    AdLogUtil.Log().d("AdmobBanner", "onAdImpression");
                    super.onAdImpression();
                    adImpression();
                }
            });
        }

        return adView;
    }


    /**
     * Loading waits for the ExistsCheck.ensureInitialized callback. If getBanner has not created
     * adView by then, only an error is logged.
     */
    @Override
    protected void onBannerLoad() {
        if (mContext != null) {
            // Captured so the initialization log shows how many milliseconds the wait took.
            long startTime = System.currentTimeMillis();
            ExistsCheck.ensureInitialized(mContext.get(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdLogUtil.Log().d("AdmobBanner","onInitializationComplete "+(System.currentTimeMillis()-startTime));
                    // Any throwable from building the request or loading is only printed, and no
                    // failure is reported to the base class in that case.
                    try {
                        if (adView != null) {
                            AdRequest request = PlatformUtil.getAdRequest();
                            adView.loadAd(request);
                        } else {
                            AdLogUtil.Log().e("AdmobBanner","onBannerLoad adView is null");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected boolean supportTimer() {
        return false;
    }

    @Override
    protected void showBanner() {
        // Only changes visibility and does not load, so it has an effect only after getBanner
        // created the view.
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onBannerDestroy() {
        // The listener is removed before destroy so no further events reach the base hooks. The
        // field is nulled so a later load only logs an error and a later getBanner builds a new
        // view.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        AdLogUtil.Log().d("AdmobBanner", "banner destroy" + getLogString());
    }

}
