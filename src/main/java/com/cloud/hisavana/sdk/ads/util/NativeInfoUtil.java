/*
 * Filters native infos down to those with something to draw, returning a fresh list and leaving
 * the caller's list as it was.
 */
package com.cloud.hisavana.sdk.ads.util;

import com.cloud.hisavana.sdk.common.bean.TaNativeInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeInfoUtil {
    /** Keeps the infos that are there and carry an icon or an image. */
    public static List<TaNativeInfo> filterNativeInfos(List<TaNativeInfo> infos) {
        // The order is kept: [a (icon only), null, c (neither)] gives [a].
        List<TaNativeInfo> kept = new ArrayList<>();
        for (TaNativeInfo info : infos) {
            if (info != null && (info.getIconImage() != null || info.getImage() != null)) {
                kept.add(info);
            }
        }
        return kept;
    }
}
