/*
 * Defines the SDK's fixed errors, numbered 1001 to 1007, as shared instances of an immutable
 * code-and-message pair that callbacks such as onError receive.
 */
package com.cloud.hisavana.sdk.common.constant;

/** An error the SDK reports: a code of its own and a message. */
public class TaErrorCode {
    /**
     * No equals is defined, so two instances with the same code are unequal; compare getErrorCode,
     * or compare these shared constants by reference.
     */
    public static final TaErrorCode NETWORK_ERROR = new TaErrorCode(1001, "network error");
    public static final TaErrorCode AD_NO_CACHED = new TaErrorCode(1002, "no cached ad");
    public static final TaErrorCode LOAD_AD_TIMEOUT_ERROR = new TaErrorCode(1003, "load ad timeout");
    public static final TaErrorCode CONFIG_IS_NOT_EXIT_ERROR = new TaErrorCode(1004, "code seat config does not exist");
    public static final TaErrorCode CONFIG_SHOW_COUNT_LIMIT_ERROR = new TaErrorCode(1005, "code seat show count limit reached");
    public static final TaErrorCode AD_FILL_FAILED = new TaErrorCode(1006, "the ad server returned no ad");
    public static final TaErrorCode IMAGE_ERROR = new TaErrorCode(1007, "the ad image can not be read or decoded");

    /**
     * Final fields keep each instance immutable, so a receiver can't alter the shared constants.
     */
    private final int errorCode;
    private final String errorMessage;

    public TaErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
