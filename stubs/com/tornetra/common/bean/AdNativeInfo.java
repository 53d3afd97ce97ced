/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.bean;

/** A native ad as the host shows it. */
public class AdNativeInfo {
    public String title;
    public String description;
    public String callToAction;
    public String iconUrl;
    public String imageUrl;

    /** Drops the ad's material once the host no longer needs it. */
    public void release() {
        title = null;
        description = null;
        callToAction = null;
        iconUrl = null;
        imageUrl = null;
    }
}
