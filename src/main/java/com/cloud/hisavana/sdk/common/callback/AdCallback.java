/*
 * Routes ad request results and ad events to subclasses and logs tracking events on the way.
 * Response arrivals and request failures, under either naming, go through two shared private
 * helpers that log an "ad_response" or "ad_request_failed" event. A bidding failure is forwarded
 * to onError. A subclass that overrides one of the four tracked methods must call super, or that
 * event goes unlogged.
 */
package com.cloud.hisavana.sdk.common.callback;

import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.List;

/**
 * What an ad request and its ad report back. The base records each response received and each
 * failed request, with the request's isTimeOut; every other method is empty, for subclasses.
 * onAdListLoaded and onRequestFailed are the splash flow's names for the same two events.
 */
public abstract class AdCallback {
    public void onAdsReceived(List<AdsDTO> ads) {
        trackResponse(ads);
    }

    public void onAdListLoaded(List<AdsDTO> ads) {
        trackResponse(ads);
    }

    public void onAdsFailed(List<AdsDTO> failedAds, TaErrorCode adError, AdxImpBean impBean) {
        trackRequestFailed(adError, impBean);
    }

    public void onRequestFailed(List<AdsDTO> failedAds, TaErrorCode adError, AdxImpBean impBean) {
        trackRequestFailed(adError, impBean);
    }

    /** A bidding request's failure is its load error. */
    public void onBiddingFailed(TaErrorCode adError) {
        onError(adError);
    }

    public void onAdLoaded() {
    }

    public void onAdLoaded(List<TaNativeInfo> nativeInfos) {
    }

    public void onError(TaErrorCode adError) {
    }

    public void onMediaDownloaded(TaNativeInfo nativeInfo) {
    }

    public void onCachedAdsReceived(List<AdsDTO> ads) {
    }

    public void onAdResponse(List<AdsDTO> ads) {
    }

    public void onAdClicked(DownUpPointBean pointBean) {
    }

    public void onAdShow() {
    }

    public void onAdClosed() {
    }

    public void onTimeOut() {
    }

    private static void trackResponse(List<AdsDTO> ads) {
        // Only the first ad's request bean is read, since SplashAdCache.requestAds gives every ad
        // of a response the same bean; a null or empty list, or a null first ad, logs null and 0.
        AdxImpBean impBean = ads != null && !ads.isEmpty() && ads.get(0) != null ? ads.get(0).getImpBeanRequest() : null;
        // Example: two ads whose bean has requestId "r1" and isTimeOut 1 log "ad_response
        // ad_count=2 request_id=r1 is_timeout=1".
        AthenaTracker.track("ad_response", "ad_count", ads != null ? ads.size() : 0,
                "request_id", impBean != null ? impBean.requestId : null, "is_timeout", impBean != null ? impBean.isTimeOut : 0);
    }

    private static void trackRequestFailed(TaErrorCode adError, AdxImpBean impBean) {
        // A null error or bean logs null or 0 in its place rather than throwing.
        AthenaTracker.track("ad_request_failed", "error_code", adError != null ? adError.getErrorCode() : null,
                "request_id", impBean != null ? impBean.requestId : null, "is_timeout", impBean != null ? impBean.isTimeOut : 0);
    }
}
