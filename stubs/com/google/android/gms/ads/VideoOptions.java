/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

/** Video settings of native ads; the stand-in's ads have no video, so it keeps none. */
public final class VideoOptions {
    public static final class Builder {
        /**
         * Both settings are dropped; the SDK keeps them.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public Builder setClickToExpandRequested(boolean clickToExpandRequested) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
