/*
 * Covers three parts: the notice list reached from the main screen's message button, push messages
 * whose topic starts or stops NotificationService, and the bands the logged-in user belongs to.
 * Screens are built with Robolectric and read through their adapters' getView. The push test
 * builds MyPushIntentService directly and watches the application shadow's queues of started and
 * stopped services. StudioLiveTest.login supplies user 1 where a user is needed.
 */
package com.jalsarex.music.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.MyBandActivity;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.activity.NoticeActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.service.MyPushIntentService;
import com.jalsarex.music.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

/** notices, push messages starting and stopping NotificationService, my band. */
@RunWith(RobolectricTestRunner.class)
public class NoticePushBandTest {

    @Test
    public void noticesShowTheBroadcastAndTheUsersOwn() throws Exception {
        Host.backend();
        StudioLiveTest.login();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.ibtn_main_message).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent the click started, so NoticeActivity gets the same extras.
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        final ListView list = notices.findViewById(R.id.notice_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        // Two rows: the notice for everyone first, then the user's own; the order is part of the
        // expectation.
        assertEquals(2, list.getAdapter().getCount());
        // getView with no recycled view builds a fresh row, so its text can be read without laying
        // out the list.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("排练室预约上线了，快去看看附近的排练室吧", ((TextView) first.findViewById(R.id.center_txt)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("您在声场排练室A的预约已完成，欢迎评价", ((TextView) second.findViewById(R.id.center_txt)).getText().toString());
    }

    static void push(MyPushIntentService service, String topic) {
        // The message is JSON whose body.custom is itself a JSON string holding the topic, hence
        // the doubly escaped quotes; topic "appName:stopService" ends up as
        // {\"topic\":\"appName:stopService\"} inside custom.
        String body = "{\"msg_id\":\"m1\",\"display_type\":\"custom\",\"body\":{\"custom\":\"{\\\"topic\\\":\\\"" + topic + "\\\"}\"}}";
        // onMessage is called directly with the service as its own context, so no push delivery is
        // involved.
        service.onMessage(service, new Intent().putExtra("body", body));
    }

    @Test
    public void pushTopicsStartAndStopTheNotificationService() throws Exception {
        Host.backend();
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        push(service, "appName:startService");
        Intent started = shadow.getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The caught intent is used to create the service and run startCommand with flags 0 and
        // start id 1; afterwards it must have put up a foreground notification.
        NotificationService notifying = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(notifying).getLastForegroundNotification());

        // Lists NotificationService as running in the shadow ActivityManager, so the next start
        // topic finds it already running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        push(service, "appName:startService");
        // Because it is running, no second start is queued.
        assertNull(shadow.getNextStartedService());
        push(service, "appName:stopService");
        // The stop topic must queue a stop of the same service.
        assertEquals(NotificationService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void myBandListsTheBandsTheUserIsIn() throws Exception {
        Host.backend();
        StudioLiveTest.login();
        MyBandActivity band = Robolectric.buildActivity(MyBandActivity.class).setup().get();
        final ListView list = band.findViewById(R.id.my_band_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        // User 1 is in exactly one band; its row shows the band's page name and the user's roles.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("夜航乐队的主页", ((TextView) row.findViewById(R.id.item_my_band_name)).getText().toString());
        assertEquals("管理员/鼓手", ((TextView) row.findViewById(R.id.item_my_band_remark)).getText().toString());
    }
}
