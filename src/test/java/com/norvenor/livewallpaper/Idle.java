/*
 * Helpers for Robolectric's paused main looper, which runs posted messages only when a test
 * advances its clock.
 */
package com.norvenor.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Glide and AsyncTask work on real threads: runs the main looper, its clock moving, until the
 * condition holds or about ten seconds have passed.
 */
class Idle {
    static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives worker threads time to post results, while looper time advances
            // 20 ms per round.
            Thread.sleep(10);
        }
        // Checks once more so that a success in the last round counts; callers assert on the
        // result or ignore it.
        return done.getAsBoolean();
    }

    /** Runs half a second of the main looper's clock: animations and layout passes end. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
