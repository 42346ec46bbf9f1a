/*
 * Robolectric tests for the Launcher splash screen. launch() grants storage permissions, checks
 * that Launcher asks PermissionsActivity for a result, and answers PERMISSIONS_GRANTED. The tests
 * then cover the countdown and skip button opening NewMainActivity, a single main screen when the
 * countdown ends while stopped, and the started AppService's foreground notification channel.
 */
package com.jalsarex.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.application.AppService;
import com.jalsarex.music.ui.camera.PermissionsActivity;
import com.jalsarex.music.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** the splash screen asks for storage, counts down, caches the ad and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    static ActivityController<Launcher> launch() throws Exception {
        Host.backend();
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        // The permission screen is the first thing requested for a result.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Drops the same intent from the plain started list so later checks see only what follows.
        shadow.getNextStartedActivity();
        shadow.receiveResult(asked.intent, PermissionsActivity.PERMISSIONS_GRANTED, null);
        return controller;
    }

    @Test
    public void countdownOpensMainScreenAndCachesTheAd() throws Exception {
        final Launcher launcher = launch().get();
        final ShadowActivity shadow = shadowOf(launcher);
        final Intent[] next = new Intent[1];
        // Polls for up to 15 s, keeping the first started intent in the array for the asserts
        // below.
        assertTrue(Host.waitFor(15000, () -> (next[0] = shadow.getNextStartedActivity()) != null));
        assertEquals(NewMainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The advert list cached under "AllAdvise" has at least one entry.
        assertTrue(CacheUtils.readJson(launcher, "AllAdvise").size() > 0);
    }

    @Test
    public void skipButtonOpensMainScreenAtOnce() throws Exception {
        Launcher launcher = launch().get();
        ((Button) launcher.findViewById(R.id.jump_btn)).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void comingBackAfterTheCountdownOpensOneMainScreen() throws Exception {
        ActivityController<Launcher> controller = launch();
        final Launcher launcher = controller.get();
        controller.pause().stop(); // the user is away while the countdown ends
        // The countdown field reaches zero while the activity is stopped.
        assertTrue(Host.waitFor(15000, () -> launcher.countdown <= 0));
        controller.restart().resume();
        int opened = 0;
        // Drains every started intent and counts those aimed at NewMainActivity.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            opened += NewMainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, opened);
    }

    @Test
    public void theServiceItStartsStaysInTheForegroundInTheAppsChannel() throws Exception {
        Launcher launcher = launch().get();
        ServiceController<AppService> service = Robolectric.buildService(AppService.class,
                shadowOf(launcher).getNextStartedService()).create();
        String channel = shadowOf(service.get()).getLastForegroundNotification().getChannelId();
        NotificationManager notices = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel named on the foreground notification must be registered with
        // NotificationManager.
        assertNotNull(notices.getNotificationChannel(channel));
        // Runs pending main-looper tasks before the service is unbound.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        service.unbind();
    }
}
