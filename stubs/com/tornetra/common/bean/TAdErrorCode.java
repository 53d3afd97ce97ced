/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.bean;

public class TAdErrorCode {
    public static final TAdErrorCode AD_FILL_FAILED = new TAdErrorCode(2, "ad fill failed");
    private final int errorCode;
    private final String errorMessage;

    public TAdErrorCode(int errorCode, String errorMessage) {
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
