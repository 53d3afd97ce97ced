/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size; the stand-in keeps only its width in dp. */
public final class AdSize {
    /**
     * Widths only; each SDK AdSize also has a height.
     */
    public static final AdSize BANNER = new AdSize(320);
    public static final AdSize LARGE_BANNER = new AdSize(320);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300);
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** The full width given. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
