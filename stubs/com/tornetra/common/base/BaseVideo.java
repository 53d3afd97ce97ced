/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.base;

import android.content.Context;

import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;

public abstract class BaseVideo extends BaseAd {
    public BaseVideo(Context context, Network network) {
        super(context, network);
    }

    protected abstract void initVideo();

    protected abstract void onVideoStartLoad();

    protected abstract void onVideoShow();

    public abstract boolean isLoaded();

    @Override
    public void loadAd() {
        initVideo();
        onVideoStartLoad();
    }

    public void show() {
        onVideoShow();
    }

    protected void onAdShowError(TAdErrorCode errorCode) {
        if (mListener != null) {
            mListener.onShowError(errorCode);
        }
    }

    protected void onReward() {
        if (mListener != null) {
            mListener.onRewarded();
        }
    }
}
