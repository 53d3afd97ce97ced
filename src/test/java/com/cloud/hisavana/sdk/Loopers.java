/*
 * Test helpers that advance the main looper while UrlReader answers reads on its own thread, for
 * tests that wait on loads.
 */
package com.cloud.hisavana.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloud.hisavana.sdk.common.http.UrlReader;

import org.junit.function.ThrowingRunnable;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the SDK's reads finish on their own thread. */
public final class Loopers {
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 2000 rounds of a 5 ms sleep plus a main-looper run, about ten seconds, then
        // fails the test if the condition is still false.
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
            // An empty read whose answer marks its round done. Three rounds let answers that start
            // new reads, and the reads those start, finish too.
            UrlReader.submit(() -> null, result -> done[0] = true);
            idleUntil(() -> done[0]);
        }
    }

    /**
     * Runs the checks while the reads queued after those started so far (the config's, whose answer
     * has come) wait behind a held one; then lets them go on and waits for their answers.
     */
    public static void whileReadsHeld(ThrowingRunnable checks) throws Throwable {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This read blocks its thread until release, so reads queued after it wait. held.await
        // makes sure it has started before the checks run.
        UrlReader.submit(() -> {
            held.countDown();
            release.await();
            return null;
        }, result -> { });
        try {
            held.await();
            shadowOf(Looper.getMainLooper()).idle();
            checks.run();
        } finally {
            release.countDown();
        }
        drainReads();
    }
}
