/*
 * A mutable record of one ad request with public fields, attached to each ad it brought so
 * tracking can report its ids and flags.
 */
package com.cloud.hisavana.sdk.data.bean.request;

/** One ad request, kept with the ads it brought. */
public class AdxImpBean {
    public String requestId;
    public int adt;
    public long requestTs;
    public String pmid;
    public int requestType;
    public String triggerId;
    public int isTimeOut;
    public boolean offlineAd;
}
