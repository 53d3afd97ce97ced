/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.base;

import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;

import java.util.List;

/** Hears everything an adapter reports to the host; each method is empty for the host to override. */
public interface TAdListener {
    default void onLoad() {
    }

    default void onLoad(List<TAdNativeInfo> natives) {
    }

    default void onError(TAdErrorCode errorCode) {
    }

    default void onShow() {
    }

    default void onShowError(TAdErrorCode errorCode) {
    }

    default void onClicked() {
    }

    default void onClosed() {
    }

    default void onRewarded() {
    }

    default void onTimeReach() {
    }

    default void onSkip() {
    }
}
