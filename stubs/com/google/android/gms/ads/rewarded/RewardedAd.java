/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, new RewardedAd(), callback);
    }

    /** A shown rewarded ad hands the user one reward. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward comes at once after the impression, not after the user watches the ad.
        showOn(activity, () -> listener.onUserEarnedReward(new RewardItem()));
    }
}
