/*
 * Robolectric calls onSetupApplicationState before each test's application is set up. The method
 * runs in a fixed order: destroy and unregister leftover activities, remove the previous test's
 * windows, wait for background threads, then reset the loopers. The reset comes last so messages
 * posted by the earlier steps and by the finishing threads are dropped. The static windows field
 * carries one test's window manager to the next call.
 */
package com.jalsarex.music;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManagerGlobal;

import com.jalsarex.music.application.AppManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Each test is a new start of the app, and nothing an earlier test left can reach it. Before
 * Robolectric sets up the next application: the screens the earlier test left open are destroyed
 * and the timers they and their fragments hold are cancelled (not every onDestroy does that); all
 * the earlier test's windows and dialogs are removed, so a view that a late callback changes lays
 * nothing out; the background work it started (API calls, image loads, the app's own threads) is
 * let end; and what all of that posted to the main looper is dropped.
 */
public final class StrayMessages implements TestEnvironmentLifecyclePlugin {
    /** How long the earlier test's background work may take to end. */
    private static final long BACKGROUND_MILLIS = 20000;
    /** Frames of a thread that is doing the app's work, or an API call or image load for it. */
    private static final String[] BUSY = {"com.jalsarex.", "okhttp3.RealCall$AsyncCall", "android.os.AsyncTask",
            "com.squareup.picasso.BitmapHunter"};
    /** The window manager of the test that runs next: Robolectric makes a new one for each test. */
    private static WindowManagerGlobal windows;

    @Override
    public void onSetupApplicationState() {
        // With no main looper there is nothing to tear down.
        if (Looper.getMainLooper() == null) {
            return;
        }
        Activity activity;
        // The loop ends only once finishActivity has taken each activity off AppManager's stack.
        while ((activity = AppManager.getInstance().currentActivity()) != null) {
            List<Object> holders = new ArrayList<Object>();
            holders.add(activity);
            if (activity instanceof FragmentActivity) {
                // Fragments are listed before onDestroy, while the fragment manager still holds
                // them.
                holders.addAll(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
            }
            try {
                // Runs onDestroy directly, without the normal lifecycle stepping through pause and
                // stop.
                new Instrumentation().callActivityOnDestroy(activity);
            } catch (RuntimeException e) {
                // a screen whose onDestroy needs the finished test's state is dropped as it is
            }
            for (Object holder : holders) {
                cancelTimers(holder);
            }
            // Removal from AppManager comes after the destroy and timer cancelling.
            AppManager.getInstance().finishActivity(activity);
        }
        if (windows != null) {
            // windows is null on the first call, and later holds the window manager saved by the
            // previous call.
            for (String name : windows.getViewRootNames()) {
                try {
                    windows.removeView(windows.getRootView(name), true);
                } catch (IllegalStateException e) {
                    // a window whose next frame the looper reset dropped is detached, then fails
                    // to take that frame off the main looper
                }
            }
        }
        // Kept for the next call, since Robolectric makes a new window manager for each test.
        windows = WindowManagerGlobal.getInstance();
        long end = System.currentTimeMillis() + BACKGROUND_MILLIS;
        // Polls every 10 ms and gives up after 20 seconds, so a thread that never ends delays
        // setup but does not block it.
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                break;
            }
        }
        ShadowPausedLooper.resetLoopers();
    }

    private static void cancelTimers(Object holder) {
        if (holder == null) {
            return;
        }
        // Scans the holder's own classes up to, but not including, Activity, Fragment or Object.
        // Timer fields of framework classes are therefore left alone.
        for (Class<?> type = holder.getClass(); type != Activity.class && type != Fragment.class && type != Object.class;
                type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Matches Timer fields and subclasses of Timer; null fields are skipped.
                if (Timer.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Timer timer = (Timer) field.get(holder);
                        if (timer != null) {
                            timer.cancel();
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The current thread is running this class, which matches the app prefix, so it must
            // be skipped.
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                for (String busy : BUSY) {
                    // Matches by prefix on any frame. A thread merely calling into an app class
                    // anywhere in its stack counts as busy.
                    if (frame.getClassName().startsWith(busy)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
