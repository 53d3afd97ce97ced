/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.bean;

/** A loaded native ad, with the ad type and time to live it was loaded for. */
public class TAdNativeInfo extends AdNativeInfo {
    public int adt;
    public long ttl;
}
