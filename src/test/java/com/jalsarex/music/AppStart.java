/*
 * Runs the app's launch the way the device would. It grants storage permissions, builds Launcher,
 * plays the permission screen Launcher asks for and hands back its result, then waits for
 * Launcher's next launch and builds that screen. Host.backend() runs first so data and AppManager
 * start fresh. The output is the shown activity's class name and its visible texts.
 */
package com.jalsarex.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.jalsarex.music.activity.Launcher;
import com.jalsarex.music.ui.camera.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does the host's part (Android's) for the app. Starts the backend stand-in, launches
 * Launcher, answers its permission request, lets its countdown run to the main screen and prints
 * the activity shown and its visible texts. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + Host.backend().baseUrl());
        // Granted before Launcher is created, so its permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        // Pops the plain started-activity entry as well, so the later wait sees only a newer
        // launch.
        shadow.getNextStartedActivity();
        Activity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
        // The result code is whatever PermissionsActivity set during setup.
        shadow.receiveResult(asked.intent, shadowOf(permissions).getResultCode(), null);
        final Intent[] next = new Intent[1];
        // Returns after at most 15 seconds, even when no launch was seen.
        Host.waitFor(15000, () -> (next[0] = shadow.getNextStartedActivity()) != null);
        Activity main = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        // The condition never holds, so this runs the main looper for the full three seconds
        // before the texts are read.
        Host.waitFor(3000, () -> false);
        System.out.println("shown: " + main.getClass().getName());
        System.out.print(Host.texts(main.getWindow().getDecorView()));
    }
}
