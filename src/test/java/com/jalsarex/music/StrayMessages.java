package com.jalsarex.music;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Each test is a new start of the app: what an earlier test's timers posted to the main looper
 * after that test ended is dropped before Robolectric sets up the next application.
 */
public final class StrayMessages implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() != null) {
            ShadowPausedLooper.resetLoopers();
        }
    }
}
