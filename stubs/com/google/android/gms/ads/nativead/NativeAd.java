/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/** A native ad's assets; destroy releases them. */
public class NativeAd {
    private String headline;
    private String body;
    private String callToAction;
    private Image icon;
    private List<Image> images;

    public NativeAd(String headline, String body, String callToAction, Image icon, List<Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.images = images;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public void destroy() {
        headline = null;
        body = null;
        callToAction = null;
        icon = null;
        images = Collections.emptyList();
    }

    /**
     * Only a Uri is kept; the SDK's Image also has a drawable and a scale.
     */
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
