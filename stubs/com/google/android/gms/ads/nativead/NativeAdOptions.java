/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Native ad settings, kept as given; the stand-in draws no ad views, so it acts on none. */
public final class NativeAdOptions {
    private final VideoOptions videoOptions;
    private final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        videoOptions = builder.videoOptions;
        adChoicesPlacement = builder.adChoicesPlacement;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    public static final class Builder {
        private VideoOptions videoOptions;
        private int adChoicesPlacement;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
