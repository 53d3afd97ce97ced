/*
 * An immutable record of one tap's touch-down and touch-up coordinates, reported with a click
 * through onAdClicked.
 */
package com.cloud.hisavana.sdk.common.tracking;

/** Where a tap on an ad went down and came up, in the view's pixels. */
public class DownUpPointBean {
    private final float downX;
    private final float downY;
    private final float upX;
    private final float upY;

    /**
     * Down and up are kept apart, so a tap that moved, say down at (10, 20) and up at (14, 22),
     * keeps both points.
     */
    public DownUpPointBean(float downX, float downY, float upX, float upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }

    public float getUpX() {
        return upX;
    }

    public float getUpY() {
        return upY;
    }
}
