/*
 * Loads and shows an AdMob rewarded video for the BaseVideo flow. initVideo must run first,
 * because it builds the load callback. onVideoStartLoad waits for SDK initialization through
 * ExistsCheck and then requests an ad for the network's codeSeatId. It reports error code 1 when
 * the callback or id is missing or the load throws. The loaded RewardedAd is kept in a field that
 * isLoaded checks. onVideoShow attaches a full-screen callback that forwards impression, click,
 * close and show-error events, then shows the ad on the Activity behind mContext and calls
 * onReward when the user earns the reward.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.transsion.core.CoreUtil;

public class AdmobVideo extends BaseVideo {
    /**
     * Non-null only between a successful load and a dismissal, show failure or destroy; isLoaded
     * reports exactly this.
     */
    private RewardedAd rewardedAd;
    /**
     * Created by initVideo and cleared by destroyAd; onVideoStartLoad reports a failure instead of
     * loading while it is null.
     */
    private RewardedAdLoadCallback rewardedAdLoadCallback;

    public AdmobVideo(Context context, Network network) {
        super(context, network);
    }


    @Override
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> destroy" + getLogString());

        if (rewardedAdLoadCallback != null) {
            rewardedAdLoadCallback = null;
        }
    }

    @Override
    protected void initVideo() {
        // With no live context no callback is built, so a later onVideoStartLoad fails with code
        // 1.
        if (mContext == null || mContext.get() == null) {
            return;
        }

        rewardedAdLoadCallback =
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        storeRewardedAd(rewardedAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Clears any earlier ad, so isLoaded is false after a failed attempt.
                        rewardedAd = null;
                        AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> ad load failed, error :" + adError.toString() + getLogString());
                        adFailedToLoad(new TAdErrorCode(adError.getCode(),adError.getMessage()));

                    }

                    public void storeRewardedAd(RewardedAd ad) {
                        rewardedAd = ad;
                        AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> Video Ad was loaded." + getLogString());
                        adLoaded();
                    }
                };


    }

    @Override
    protected void onVideoStartLoad() {
        // Captured so the log can report how many milliseconds SDK initialization took.
        long startTime = System.currentTimeMillis();
        ExistsCheck.ensureInitialized(CoreUtil.getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLogUtil.Log().d("AdmobVideo", "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                try {
                    // The check runs after initialization, so if destroyAd nulled the callback in
                    // the meantime the result is a code-1 failure and no request is made.
                    if (mNetwork == null || TextUtils.isEmpty(mNetwork.codeSeatId) || rewardedAdLoadCallback == null) {
                        adFailedToLoad(new TAdErrorCode(1,"rewardedAdLoadCallback or codeSeatId is null"));
                        return;
                    }
                    RewardedAd.load(CoreUtil.getContext(), mNetwork.codeSeatId,
                            PlatformUtil.getAdRequest(), rewardedAdLoadCallback);
                } catch (Exception e) {
                    // Any exception from the load request is reported as code 1 with the
                    // exception's message.
                    adFailedToLoad(new TAdErrorCode(1,e.getMessage()));
                    e.printStackTrace();
                    AdLogUtil.Log().e("AdmobVideo", "AdmobVideo --> RewardedAd.load exception " + Log.getStackTraceString(e) + getLogString());
                }
            }
        });

    }

    @Override
    protected void onVideoShow() {
        // Returns without any error callback when the context is gone, so the base class only sees
        // the warning in the log.
        if (mContext == null || mContext.get() == null) {
            AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> onVideoShow null == mContext.get() || null == mContext" + getLogString());
            return;
        }

        if (rewardedAd != null) {
            //广告展示事件传递绑定
            try {
                // The callback is attached before show, so the first show events already reach
                // this instance.
                rewardedAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> Ad was shown." + getLogString());
                                adImpression();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> Ad failed to show." + getLogString());
                                // Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                rewardedAd = null;

                                // A null error still clears the ad but reports no show error.
                                if (adError != null) {
                                    onAdShowError(new TAdErrorCode(adError.getCode(),adError.getMessage()));
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing on dismissal makes isLoaded false, so the same ad is
                                // not shown again.
                                rewardedAd = null;
                                AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> video is adClosed");
                                adClosed();
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                adClicked();

                            }
                        }
                );

                Object context = mContext.get();
                // If the context is not an Activity, the callback is attached but show never runs
                // and no error is reported.
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    AdLogUtil.Log().d("AdmobVideo", " activity is finish =" + act.isFinishing());
                    rewardedAd.show(act, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // A null reward item ends the handler without calling onReward.
                            if (rewardItem == null) {
                                return;
                            }
                            AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> The user earned the reward." + getLogString());
                            onReward();
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions from attaching the callback or from show are reported as a code-1
                // show error.
                onAdShowError(new TAdErrorCode(1,e.getMessage()));
                AdLogUtil.Log().e("AdmobVideo", "AdmobVideo --> onVideoShow 展示异常" + Log.getStackTraceString(e) + getLogString());
            }

        } else {
            // Without a loaded ad only a warning is logged, with no error callback to the base
            // class.
            AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> The rewarded ad wasn't ready yet." + getLogString());
        }
    }


    @Override
    protected boolean supportTimer() {
        return false;
    }
}
