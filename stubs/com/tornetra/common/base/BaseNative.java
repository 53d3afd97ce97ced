/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.base;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdNativeInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNative extends BaseAd {
    /** The filter's code for an ad with no title, or with neither icon nor image. */
    public static final int FILTER_NO_MATERIAL = 3001;
    protected int mAdt;
    protected int mAdCount = 1;
    protected String adSeatType = "";
    protected final List<TAdNativeInfo> mNatives = new ArrayList<>();

    public BaseNative(Context context, Network network, int adType) {
        super(context, network);
        mAdt = adType;
    }

    protected abstract void initNative();

    protected abstract void onNativeAdStartLoad();

    protected abstract boolean isNativeBanner();

    public abstract void registerViewForInteraction(ViewGroup nativeView, List<View> clickViews, AdNativeInfo adNativeInfo);

    public abstract void unregisterView(AdNativeInfo adNativeInfo);

    public abstract void setChoicesPosition(int position);

    /** The host's seat settings: how many ads one load asks for, and the seat's type. */
    public void setSeat(int adCount, String seatType) {
        mAdCount = adCount;
        adSeatType = seatType;
    }

    @Override
    public void loadAd() {
        initNative();
        onNativeAdStartLoad();
    }

    /** How long, in ms, a loaded ad may be kept before it is shown. */
    protected long getTtl() {
        return 60 * 60 * 1000L;
    }

    /** 0 keeps the ad: it has a title and an icon or an image. */
    protected int filter(TAdNativeInfo info) {
        if (info == null || TextUtils.isEmpty(info.title) || (info.iconUrl == null && info.imageUrl == null)) {
            return FILTER_NO_MATERIAL;
        }
        return 0;
    }

    protected void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    protected void adLoaded(List<TAdNativeInfo> natives) {
        if (mListener != null) {
            mListener.onLoad(new ArrayList<>(natives));
        }
    }

    /** The ad has been put on screen. */
    protected void logTrigerShow(AdNativeInfo info) {
        adImpression();
    }
}
