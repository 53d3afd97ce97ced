/*
 * Models one ad as parsed from the server's JSON and kept in the store, plus client-side state:
 * whether its image and AdChoices are ready, and the request bean attached on load. The bean
 * carries the offline flag that isOfflineAd reads, so replacing the bean replaces that flag.
 */
package com.cloud.hisavana.sdk.data.bean.response;

import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;

/** One ad as the ad server sends it and the store keeps it, with the request that brought it. */
public class AdsDTO {
    /**
     * Boxed, so an ad can have a null id; SplashAdCache.cacheAds keys its merge on this value, so
     * all ads with a null id collapse into one entry.
     */
    private Integer id;
    private String rid;
    private String adCreativeId;
    private double firstPrice;
    private double secondPrice;
    private String adImgUrl;
    private String clickUrl;
    private String deepLinkUrl;
    /** Seconds the splash stays on screen. */
    private int showTime = 5;
    private int source;
    private String triggerId;
    /**
     * AdsConfig.isAdValid needs this to be true before it counts an ad as showable.
     */
    private boolean imageIsDownload;
    /**
     * Read by AdActionHelper.getAdChoicesView, which builds the label only when this is true.
     */
    private boolean acReady;
    private AdxImpBean impBeanRequest;

    public Integer getId() {
        return id;
    }

    public String getRid() {
        return rid;
    }

    public String getAdCreativeId() {
        return adCreativeId;
    }

    public double getFirstPrice() {
        return firstPrice;
    }

    public void setSecondPrice(double secondPrice) {
        this.secondPrice = secondPrice;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public int getShowTime() {
        return showTime;
    }

    /** 1 online, 2 the offline store in an online load, 3 an offline load. */
    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public boolean getImageIsDownload() {
        return imageIsDownload;
    }

    public void setImageIsDownload(boolean imageIsDownload) {
        this.imageIsDownload = imageIsDownload;
    }

    public boolean isACReady() {
        return acReady;
    }

    public void setACReady(boolean acReady) {
        this.acReady = acReady;
    }

    public AdxImpBean getImpBeanRequest() {
        return impBeanRequest;
    }

    /**
     * The bean may be shared: SplashAdCache.requestAds sets one bean on every ad of a response.
     */
    public void setImpBeanRequest(AdxImpBean impBeanRequest) {
        this.impBeanRequest = impBeanRequest;
    }

    /** Whether the ad was served from the offline store, as its request records. */
    public boolean isOfflineAd() {
        // False when no bean is attached.
        return impBeanRequest != null && impBeanRequest.offlineAd;
    }
}
