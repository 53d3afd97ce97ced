/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.base;

import android.app.Activity;
import android.content.Context;

import com.tornetra.common.bean.Network;

public abstract class BaseInterstitial extends BaseAd {
    public BaseInterstitial(Context context, Network network) {
        super(context, network);
    }

    protected abstract void initInterstitial();

    protected abstract void onInterstitialStartLoad();

    protected abstract void onInterstitialShow(Activity activity);

    public abstract boolean isLoaded();

    @Override
    public void loadAd() {
        initInterstitial();
        onInterstitialStartLoad();
    }

    public void show(Activity activity) {
        onInterstitialShow(activity);
    }
}
