/*
 * App-side callbacks for an ad's life, from load through bidding, media download, impression and
 * click to close and time-out.
 */
package com.cloud.hisavana.sdk.api.listener;

import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;

import java.util.List;

/** What an ad reports to the app; every method is empty, so a caller overrides what it needs. */
public class AdListener {
    public void onAdLoaded() {
    }

    /**
     * The list form carries the native material; the no-argument form only signals that loading
     * finished.
     */
    public void onAdLoaded(List<TaNativeInfo> nativeInfos) {
    }

    public void onError(TaErrorCode adError) {
    }

    public void onBiddingFailed(TaErrorCode adError) {
    }

    public void onBiddingSuccess(BidInfo bidInfo) {
    }

    public void onMediaDownloaded(TaNativeInfo nativeInfo) {
    }

    public void onAdClicked(DownUpPointBean pointBean) {
    }

    public void onAdShow() {
    }

    public void onAdClosed() {
    }

    public void onTimeOut() {
    }
}
