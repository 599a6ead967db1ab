/*
 * Polls a condition while pumping Robolectric's main looper, so background threads can finish and
 * the callbacks they post actually run; tests call waitFor after starting asynchronous work.
 */
package com.ixvivel.ec;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lets the network and worker threads answer while the main looper runs what they post, until done. */
public final class Idle {

    private Idle() {
    }

    public static void waitFor(BooleanSupplier done) {
        // A 15-second wall-clock limit applies. The condition is checked before each round, so one
        // that is already true returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper's clock by 50 ms and runs whatever falls due, while the
            // real sleep gives other threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
