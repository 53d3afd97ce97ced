/*
 * Serves and stores a placement's splash ads. loadFromPool reads the store on the calling thread;
 * when the store holds a valid ad and a callback is set, it stamps that ad with a new request bean
 * and hands it over through onAdResponse. The nested SplashAdCache writes lists keyed by placement
 * id and fetches fresh lists from the ad server. destroy only drops the callback, after which
 * loadFromPool always answers false.
 */
package com.cloud.hisavana.sdk.core;

import com.cloud.hisavana.sdk.common.callback.AdCallback;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.UrlReader;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DiskAdBean;
import com.cloud.hisavana.sdk.data.cache.AdCacheStore;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A placement's stored splash ads, served before the ad server is asked. */
public class SplashAdPool {
    private String placementId;
    private AdCallback adCallback;
    /**
     * Recorded on every lookup, including ones that serve nothing.
     */
    private int adListSize;

    public SplashAdPool(String placementId) {
        this.placementId = placementId;
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void destroy() {
        adCallback = null;
    }

    /** Serves the first valid stored ad, stamped with this request, through onAdResponse; answers whether it did. */
    public boolean loadFromPool(String requestId, int requestType, String triggerId) {
        List<AdsDTO> stored = AdCacheStore.readAds(placementId);
        adListSize = stored.size();
        AdsDTO ad = AdCacheStore.firstValidAd(stored);
        // An ad is not served without a callback, and false tells the caller nothing was served.
        if (ad == null || adCallback == null) {
            return false;
        }
        // A fresh bean replaces whatever the stored ad carried, so its offlineAd is false and
        // isOfflineAd reads false for pool ads.
        AdxImpBean impBean = new AdxImpBean();
        impBean.requestId = requestId;
        impBean.pmid = placementId;
        impBean.requestType = requestType;
        impBean.triggerId = triggerId;
        ad.setImpBeanRequest(impBean);
        List<AdsDTO> ads = new ArrayList<>();
        ads.add(ad);
        adCallback.onAdResponse(ads);
        return true;
    }

    /** How many ads the store held at the last lookup. */
    public int getAdListSize() {
        return adListSize;
    }

    public static class SplashAdCache {
        /**
         * Writes the placement's ads: append merges them with what is stored, one ad per id, else they
         * replace it. Answers whether they were written.
         */
        public static boolean cacheAds(String pmid, List<AdsDTO> ads, boolean append) {
            // The map keeps insertion order, and a repeated id keeps its first position but takes
            // the newer ad. Example: stored 7, 9 and new 9, 4 with append give 7, 9, 4 with the
            // new 9; without append the result is 9, 4.
            Map<Integer, AdsDTO> byId = new LinkedHashMap<>();
            if (append) {
                for (AdsDTO ad : AdCacheStore.readAds(pmid)) {
                    byId.put(ad.getId(), ad);
                }
            }
            for (AdsDTO ad : ads) {
                byId.put(ad.getId(), ad);
            }
            String json = GsonUtil.toJson(new DiskAdBean(new ArrayList<>(byId.values())));
            // commit writes synchronously and returns whether the write succeeded, which becomes
            // the answer.
            return AdCacheStore.getPreferences().edit().putString(pmid, json).commit();
        }

        /**
         * Asks the ad server for the placement's ads (ads/PLACEMENT_ID.json, a DiskAdBean's JSON) and
         * answers on the main looper with onAdListLoaded, each ad carrying the request bean, or onError.
         */
        public static void requestAds(AdCallback callback, AdxImpBean impBean) {
            UrlReader.submit(() -> GsonUtil.fromJson(new String(UrlReader.read("ads/" + impBean.pmid + ".json"),
                    StandardCharsets.UTF_8), DiskAdBean.class), bean -> {
                // A failed read, or a parse that throws or yields null, arrives here as null, so
                // each reports NETWORK_ERROR.
                if (bean == null) {
                    callback.onError(TaErrorCode.NETWORK_ERROR);
                } else if (bean.getList() == null || bean.getList().isEmpty()) {
                    callback.onError(TaErrorCode.AD_FILL_FAILED);
                } else {
                    // Every ad gets the same bean instance, so a change through one ad's bean
                    // shows on all of them; null entries are skipped but stay in the list.
                    for (AdsDTO ad : bean.getList()) {
                        if (ad != null) {
                            ad.setImpBeanRequest(impBean);
                        }
                    }
                    callback.onAdListLoaded(bean.getList());
                }
            });
        }
    }
}
