/*
 * Shared string constants grouped in nested classes; CURRENCY holds currency codes.
 */
package com.cloud.hisavana.sdk.common.constant;

public class Constants {
    public static class CURRENCY {
        public static final String USD = "USD";
    }
}
