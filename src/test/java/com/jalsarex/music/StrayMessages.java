package com.jalsarex.music;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import com.jalsarex.music.application.AppManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Each test is a new start of the app. Before Robolectric sets up the next application, the
 * screens an earlier test left open are destroyed (which stops their timers, such as the code
 * button's countdown) and what those timers posted to the main looper is dropped.
 */
public final class StrayMessages implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() == null) {
            return;
        }
        Activity activity;
        while ((activity = AppManager.getInstance().currentActivity()) != null) {
            try {
                new Instrumentation().callActivityOnDestroy(activity);
            } catch (RuntimeException e) {
                // a screen whose onDestroy needs the finished test's state is dropped as it is
            }
            AppManager.getInstance().finishActivity(activity);
        }
        ShadowPausedLooper.resetLoopers();
    }
}
