/*
 * Loads a code seat's config on UrlReader's background thread, preferring a fresh read from the ad
 * server and falling back to the last copy saved in AdCacheStore's preferences. A successful parse
 * saves the raw JSON there, so the fallback is whatever the server last sent that parsed.
 */
package com.cloud.hisavana.sdk.control;

import android.content.SharedPreferences;

import com.cloud.hisavana.sdk.common.AdLogger;
import com.cloud.hisavana.sdk.common.http.UrlReader;
import com.cloud.hisavana.sdk.data.bean.response.ConfigCodeSeatDTO;
import com.cloud.hisavana.sdk.data.cache.AdCacheStore;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.transsion.core.utils.NetUtil;

import java.nio.charset.StandardCharsets;

/**
 * A code seat's config: read from the ad server at config/CODE_SEAT_ID.json, with a copy kept in the
 * store for when there is no network or the read fails.
 */
public class ConfigCodeSeatLoader {
    private static final ConfigCodeSeatLoader INSTANCE = new ConfigCodeSeatLoader();

    public static ConfigCodeSeatLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Answers on the main looper with the config, or null when neither the server nor the store has
     * one. The splash flow passes true for isSplash; both flows share the config.
     */
    public void loadConfig(String codeSeatId, boolean isSplash, ConfigCallback callback) {
        UrlReader.submit(() -> {
            // The prefix keeps this key apart from a bare placement id, the key
            // SplashAdCache.cacheAds writes ad lists under through AdCacheStore.getPreferences.
            String key = "config:" + codeSeatId;
            SharedPreferences store = AdCacheStore.getPreferences();
            // With no network the server is not tried, and the stored copy answers directly.
            if (NetUtil.checkNetworkState()) {
                try {
                    String json = new String(UrlReader.read("config/" + codeSeatId + ".json"), StandardCharsets.UTF_8);
                    ConfigCodeSeatDTO config = GsonUtil.fromJson(json, ConfigCodeSeatDTO.class);
                    if (config != null) {
                        // apply writes in the background, so the call returns without waiting on
                        // the disk.
                        store.edit().putString(key, json).apply();
                        return config;
                    }
                } catch (Exception e) {
                    // A failed read or parse falls through to the stored copy, as does a parse
                    // that returns null.
                    AdLogger.getInstance().w("ssp", "config of " + codeSeatId + " not read, using the stored copy: " + e);
                }
            }
            return GsonUtil.fromJson(store.getString(key, null), ConfigCodeSeatDTO.class);
        }, callback::onConfigLoaded);
    }

    public interface ConfigCallback {
        void onConfigLoaded(ConfigCodeSeatDTO configCodeSeatDTO);
    }
}
