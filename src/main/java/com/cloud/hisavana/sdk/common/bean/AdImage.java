/*
 * An immutable pair of a decoded ad image and the mime type its bytes were decoded as.
 */
package com.cloud.hisavana.sdk.common.bean;

import android.graphics.drawable.Drawable;

/** A downloaded ad image: the drawable and its mime type. */
public class AdImage {
    private final Drawable drawable;
    /**
     * Filled from BitmapFactory's outMimeType when DownLoadRequest decodes the bytes.
     */
    private final String mime;

    public AdImage(Drawable drawable, String mime) {
        this.drawable = drawable;
        this.mime = mime;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getMime() {
        return mime;
    }
}
