/*
 * Callbacks of the splash's skip control, whether tapped or run out.
 */
package com.cloud.hisavana.sdk.api.listener;

/** The splash's skip button: tapped, or its countdown ended. */
public interface OnSkipListener {
    void onClick();

    void onTimeEnd();
}
