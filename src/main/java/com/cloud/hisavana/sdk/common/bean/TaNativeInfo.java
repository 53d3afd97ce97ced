/*
 * Pairs a native ad's icon image and main image, either of which may be null; NativeInfoUtil drops
 * infos where both are.
 */
package com.cloud.hisavana.sdk.common.bean;

/** A native ad's material as the app shows it. */
public class TaNativeInfo {
    private final AdImage iconImage;
    private final AdImage image;

    public TaNativeInfo(AdImage iconImage, AdImage image) {
        this.iconImage = iconImage;
        this.image = image;
    }

    public AdImage getIconImage() {
        return iconImage;
    }

    public AdImage getImage() {
        return image;
    }
}
