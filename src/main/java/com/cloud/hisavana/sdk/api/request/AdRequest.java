/*
 * Carries one load's caller-set options as a fluent builder: every setter returns this same
 * object, so calls chain, as in new AdRequest().setTriggerId(id).setScheduleTime(3000). The
 * setters store values unchecked, and the loader reads them back through the getters.
 */
package com.cloud.hisavana.sdk.api.request;

/**
 * A caller's settings for one load. Ids that start with "hisa-" are kept by the loader; a request type
 * of -1 keeps the loader's, and a schedule time or info of 0 is not applied.
 */
public class AdRequest {
    private String requestId;
    private String triggerId;
    private int scheduleTime;
    /**
     * An untouched request therefore reads back -1 from getRequestType.
     */
    private int requestType = -1;
    private double info;

    public String getRequestId() {
        return requestId;
    }

    public AdRequest setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public AdRequest setTriggerId(String triggerId) {
        this.triggerId = triggerId;
        return this;
    }

    /** The load's time-out in ms. */
    public int getScheduleTime() {
        return scheduleTime;
    }

    /**
     * For example, 3000 gives the load three seconds.
     */
    public AdRequest setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
        return this;
    }

    public int getRequestType() {
        return requestType;
    }

    public AdRequest setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    /** The second price of a won bid. */
    public double getInfo() {
        return info;
    }

    public AdRequest setInfo(double info) {
        this.info = info;
        return this;
    }
}
