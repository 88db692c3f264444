/*
 * Polls a condition for up to 15 seconds, idling the main looper between checks, and fails with
 * the given label on timeout.
 */
package com.cloudtest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background HTTP/MQTT work finishes. */
final class Wait {
    static void until(String what, BooleanSupplier ok) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A RuntimeException from the condition, such as a view that is not ready yet, counts
            // as not met.
            try { if (ok.getAsBoolean()) return; } catch (RuntimeException e) { /* state still changing */ }
            // An interrupt ends the wait and falls through to the failure.
            try { Thread.sleep(30); } catch (InterruptedException e) { break; }
        }
        fail("timed out waiting for " + what);
    }
}
