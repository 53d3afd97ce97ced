/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The full width given, at a height of about a sixth of it, from 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 6)));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
