package com.jalsarex.music;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import backend.Backend;

import java.util.concurrent.Callable;

/** The host's part in tests: one backend stand-in per JVM, and waiting while the main looper runs. */
public final class Host {
    private static Backend backend;

    private Host() {
    }

    /** The running backend stand-in, its data reloaded from data.json for each test. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start();
        } else {
            backend.reset();
        }
        return backend;
    }

    /** Runs the main looper until the condition holds, for at most the given milliseconds. */
    public static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            SystemClock.sleep(20);
        }
    }
}
