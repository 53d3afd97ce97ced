/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.tornetra.common.bean.Network;

public abstract class BaseSplash extends BaseAd {
    private View splashView;

    public BaseSplash(Context context, Network network) {
        super(context, network);
    }

    protected abstract View getSplash();

    protected abstract void onSplashShow();

    protected abstract void onSplashStartLoad();

    /** The view the host puts on screen while the splash runs; null before loadAd. */
    public View getSplashView() {
        return splashView;
    }

    @Override
    public void loadAd() {
        splashView = getSplash();
        onSplashStartLoad();
    }

    public void show() {
        onSplashShow();
    }

    /** The screen orientation of the held context, portrait when none is held. */
    protected int getOrientation() {
        Context context = mContext.get();
        return context != null ? context.getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
    }

    /** The splash ends without an ad on screen. */
    protected void onTimeReach() {
        if (mListener != null) {
            mListener.onTimeReach();
        }
    }

    /** The splash ad on screen is closed. */
    protected void onSkipClick() {
        if (mListener != null) {
            mListener.onSkip();
        }
    }
}
