/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.base;

import android.content.Context;
import android.view.View;

import com.tornetra.common.bean.Network;

public abstract class BaseBanner extends BaseAd {
    private View bannerView;

    public BaseBanner(Context context, Network network) {
        super(context, network);
    }

    protected abstract View getBanner();

    protected abstract void onBannerLoad();

    protected abstract void showBanner();

    protected abstract void onBannerDestroy();

    /** The view the host puts on screen for the banner; null before loadAd. */
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void loadAd() {
        bannerView = getBanner();
        onBannerLoad();
    }

    public void show() {
        showBanner();
    }

    @Override
    public void destroyAd() {
        onBannerDestroy();
        super.destroyAd();
    }
}
