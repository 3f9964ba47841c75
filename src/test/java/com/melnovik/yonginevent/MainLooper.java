/*
 * Runs Robolectric's main looper in real-time steps until a condition holds, failing after 20
 * seconds, so background threads can finish and post their results back to the main thread.
 */
package com.melnovik.yonginevent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run, as the device would, while the app's background threads work. */
final class MainLooper {
    static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // One more idle after the condition holds runs anything posted while it became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time for the background threads (SystemClock.sleep only moves Robolectric's clock). */
    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupted wait ends the test as a failure rather than going on early.
            throw new AssertionError(e);
        }
    }
}
