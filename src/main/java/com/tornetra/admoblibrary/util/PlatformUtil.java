/*
 * Builds a default ad request, and copies a loaded native ad's texts and image addresses into the
 * host's TAdNativeInfo. Fields the ad lacks are left unset.
 */
package com.tornetra.admoblibrary.util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.TAdNativeInfo;

import java.util.List;

public class PlatformUtil {
    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Makes the host's native info from the ad's title, text, call to action, icon and first image.
     */
    public static TAdNativeInfo toNativeInfo(NativeAd nativeAd, int adt, long ttl, BaseNative adapter) {
        TAdNativeInfo info = new TAdNativeInfo();
        info.adt = adt;
        info.ttl = ttl;
        info.title = nativeAd.getHeadline();
        info.description = nativeAd.getBody();
        info.callToAction = nativeAd.getCallToAction();
        // Both the icon and its URI must be present; a missing one leaves iconUrl at its initial
        // value instead of throwing.
        if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
            info.iconUrl = nativeAd.getIcon().getUri().toString();
        }
        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is taken; any further images are ignored.
        if (images != null && !images.isEmpty() && images.get(0).getUri() != null) {
            info.imageUrl = images.get(0).getUri().toString();
        }
        return info;
    }
}
