/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Initialisation completes at once; the listener hears it on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        FullScreenAd.post(() -> {
            if (listener != null) {
                // The status carries no adapter statuses, unlike the SDK's.
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }
}
