/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.base;

import android.content.Context;

import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;

import java.lang.ref.WeakReference;

/** What every adapter shares: its context, its seat and the listener its callbacks reach. */
public abstract class BaseAd {
    protected WeakReference<Context> mContext;
    protected Network mNetwork;
    protected TAdListener mListener;

    protected BaseAd(Context context, Network network) {
        mContext = new WeakReference<>(context);
        mNetwork = network;
    }

    public void setListener(TAdListener listener) {
        mListener = listener;
    }

    /** The host's load call. */
    public abstract void loadAd();

    /** Whether the host should time the load itself. */
    protected abstract boolean supportTimer();

    protected String getLogString() {
        return " codeSeatId=" + (mNetwork != null ? mNetwork.codeSeatId : null);
    }

    protected void adLoaded() {
        if (mListener != null) {
            mListener.onLoad();
        }
    }

    protected void adFailedToLoad(TAdErrorCode errorCode) {
        if (mListener != null) {
            mListener.onError(errorCode);
        }
    }

    protected void adImpression() {
        if (mListener != null) {
            mListener.onShow();
        }
    }

    protected void adClicked() {
        if (mListener != null) {
            mListener.onClicked();
        }
    }

    protected void adClosed() {
        if (mListener != null) {
            mListener.onClosed();
        }
    }

    /** The host's destroy call: nothing reaches the host after it. */
    public void destroyAd() {
        mListener = null;
    }
}
