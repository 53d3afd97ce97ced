package com.cloud.hisavana.sdk.common.bean;

import android.graphics.drawable.Drawable;

/** A downloaded ad image: the drawable, its mime type, and whether it came from the disk cache. */
public class AdImage {
    private final Drawable drawable;
    private final String mime;
    private final boolean cached;

    public AdImage(Drawable drawable, String mime, boolean cached) {
        this.drawable = drawable;
        this.mime = mime;
        this.cached = cached;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getMime() {
        return mime;
    }

    public boolean isCached() {
        return cached;
    }
}
