/*
 * Reads a code seat's stored ads on UrlReader's thread. On the main looper it then picks the first
 * valid ad, flags it offline through its request bean and reports it with a status string.
 */
package com.cloud.hisavana.sdk.control;

import com.cloud.hisavana.sdk.common.http.UrlReader;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.cache.AdCacheStore;

/** Serves a code seat's stored ads when the ad server can't. */
public class OfflineAdLoader {
    private static final OfflineAdLoader INSTANCE = new OfflineAdLoader();

    public static OfflineAdLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Answers on the main looper with the first valid stored ad of the code seat, marked as an
     * offline ad, or null, and a short status of what the store held. The splash flow passes true
     * for isSplash; both flows share the store.
     */
    public void loadOfflineAd(String codeSeatId, boolean isSplash, OfflineAdCallback callback) {
        UrlReader.submit(() -> AdCacheStore.readAds(codeSeatId), stored -> {
            AdsDTO ad = stored != null ? AdCacheStore.firstValidAd(stored) : null;
            if (ad != null) {
                // A bean is created when missing so the offline flag has somewhere to live;
                // isOfflineAd then reads true.
                if (ad.getImpBeanRequest() == null) {
                    ad.setImpBeanRequest(new AdxImpBean());
                }
                ad.getImpBeanRequest().offlineAd = true;
            }
            // Example: three stored ads with one valid gives "stored=3,valid=true"; a null read
            // gives "stored=0,valid=false" and a null ad.
            callback.onOfflineAdLoaded(ad, "stored=" + (stored != null ? stored.size() : 0) + ",valid=" + (ad != null));
        });
    }

    public interface OfflineAdCallback {
        void onOfflineAdLoaded(AdsDTO adsDTO, String offlineStatus);
    }
}
