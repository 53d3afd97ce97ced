/*
 * Builds named tracking events from ads and request data and writes each as one debug log line
 * under the tag "athena". The typed helpers pick an event name and its fields, and all of them
 * funnel into track. A null ad is tolerated and is logged as null for its fields.
 */
package com.cloud.hisavana.sdk.common.athena;

import com.cloud.hisavana.sdk.common.AdLogger;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

/**
 * Records the SDK's tracking events with their fields. The analytics service they would be reported
 * to is not part of this project, so each event goes to the SDK's log.
 */
public class AthenaTracker {
    public static void trackMediaCallRequest(int adType, String triggerId, String codeSeatId, int mediaCallType, int networkStatus) {
        track("media_call_request", "ad_type", adType, "trigger_id", triggerId, "code_seat_id", codeSeatId,
                "media_call_type", mediaCallType, "network_status", networkStatus);
    }

    public static void trackAdFillingResult(AdsDTO ad, String triggerId, int networkStatus) {
        // Same event with an empty offline status.
        trackAdFillingResult(ad, triggerId, networkStatus, "");
    }

    public static void trackAdFillingResult(AdsDTO ad, String triggerId, int networkStatus, String offlineStatus) {
        // A null ad logs filled=false with null ad_id and source.
        track("ad_filling_result", "filled", ad != null, "ad_id", ad != null ? ad.getId() : null, "source", ad != null ? ad.getSource() : null,
                "trigger_id", triggerId, "network_status", networkStatus, "offline_status", offlineStatus);
    }

    public static void trackSspCloseAd(AdsDTO ad) {
        track("ssp_close_ad", "ad_id", ad != null ? ad.getId() : null, "trigger_id", ad != null ? ad.getTriggerId() : null);
    }

    /** Records an event with its fields, given as name, value, name, value... */
    public static void track(String event, Object... fields) {
        // Example: track("x", "a", 1, "b") logs "x a=1"; a trailing name with no value is dropped
        // because the loop needs both i and i + 1 in range.
        StringBuilder line = new StringBuilder(event);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            line.append(' ').append(fields[i]).append('=').append(fields[i + 1]);
        }
        AdLogger.getInstance().d("athena", line.toString());
    }
}
