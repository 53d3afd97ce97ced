package com.cloud.hisavana.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloud.hisavana.sdk.common.http.UrlReader;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the SDK's reads finish on their own thread. */
public final class Loopers {
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Until every read started so far, and the reads their answers start, has answered. */
    public static void drainReads() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            boolean[] done = {false};
            UrlReader.submit(() -> null, result -> done[0] = true);
            idleUntil(() -> done[0]);
        }
    }
}
