package com.evvetro.zzwz.bl.dkm;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device for background threads: Robolectric's clock only moves its own
 * time forward, so a worker's polling loop (the download's progress loop) would spin and flood the
 * main looper. The main thread keeps Robolectric's clock.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // The main thread keeps Robolectric's clock, which advances time so that scheduled
        // main-looper tasks run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the worker can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
