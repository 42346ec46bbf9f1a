/*
 * Robolectric tests for the studio live pages: open and ended shows by city, a show's detail page,
 * and reminders for a band's next show. The main screen's menu item 3 opens the studio tab.
 * cityPage then polls the nested fragments until the TabFragment for a city has its ended list and
 * horizontal strip filled. The last test points the app at a local socket that closes every
 * connection. It checks that retries stay few, and that they stop once the detail screen is closed
 * even after ten seconds of main-looper time.
 */
package com.jalsarex.music.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.acitivtynew.StudioLiveDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.fragment.TabFragment;
import com.jalsarex.music.fragment.newfragment.StudioLiveFragment;
import com.jalsarex.music.widget.RemindMeNext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** studio live by city, a show's detail, remind me of the next show. */
@RunWith(RobolectricTestRunner.class)
public class StudioLiveTest {

    /** Logs user 1 in through the login screen. */
    static void login() throws Exception {
        // Used by SettingsTest too, so both classes log user 1 in the same way.
        Host.login("13800000001", "123456");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens tab 3 from the main menu and waits for the given city's page to fill. */
    static View cityPage(NewMainActivity main, final String city) throws Exception {
        // The array holds the page found inside the polling lambda, which cannot assign a local
        // variable.
        final View[] page = new View[1];
        assertTrue(Host.waitFor(15000, () -> {
            // City pages are children of StudioLiveFragment's own fragment manager, so both levels
            // are searched and the page is matched by its city argument.
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof StudioLiveFragment) {
                    for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                        if (f instanceof TabFragment && city.equals(f.getArguments().getString("city"))) {
                            page[0] = f.getView();
                        }
                    }
                }
            }
            // Ready only when the page exists, its ended list has an adapter and the horizontal
            // strip holds at least one show.
            return page[0] != null && ((ListView) page[0].findViewById(R.id.bottom_studio_live_list)).getAdapter() != null
                    && strip(page[0]).getChildCount() > 0;
        }));
        return page[0];
    }

    static ViewGroup strip(View page) {
        // The horizontal list's first child is the container whose children are the show cards.
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.studio_live_hor_list)).getChildAt(0);
    }

    static NewMainActivity openStudioTab() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        GridView menu = main.findViewById(R.id.grid_main_menu);
        // Item 3 of the main menu grid opens the studio tab.
        menu.performItemClick(null, 3, 3);
        return main;
    }

    @Test
    public void citiesShowOpenShowsAndEndedOnes() throws Exception {
        Host.backend();
        NewMainActivity main = openStudioTab();
        View chengdu = cityPage(main, "成都");
        TextView title = strip(chengdu).getChildAt(0).findViewById(R.id.studio_live_title);
        assertEquals("夜航乐队在武侯区的预演", title.getText().toString());
        ListView ended = chengdu.findViewById(R.id.bottom_studio_live_list);
        // Chengdu has exactly one ended show, listed at the bottom.
        assertEquals(1, ended.getAdapter().getCount());
        View row = ended.getAdapter().getView(0, null, ended);
        assertEquals("南山民谣", ((TextView) row.findViewById(R.id.studio_live_title)).getText().toString());

        main.findViewById(R.id.sl_beijing).performClick();
        View beijing = cityPage(main, "北京");
        TextView bj = strip(beijing).getChildAt(0).findViewById(R.id.studio_live_title);
        assertEquals("电波实验室在朝阳区的预演", bj.getText().toString());

        // The Chengdu page is still held after switching cities, and tapping its first card's
        // image opens the detail for show 1, passed as the string "1".
        strip(chengdu).getChildAt(0).findViewById(R.id.studio_live_bg_image).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StudioLiveDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("studio_id"));
    }

    @Test
    public void detailShowsPlacesAndEndedShowRefusesSupport() throws Exception {
        Host.backend();
        final StudioLiveDetailsActivity open = Robolectric.buildActivity(StudioLiveDetailsActivity.class,
                new Intent().putExtra("studio_id", "1")).setup().get();
        assertTrue(Host.waitFor(10000, () -> text(open, R.id.studio_live_title).length() > 0));
        assertEquals("夜航乐队在武侯区的预演", text(open, R.id.studio_live_title));
        assertEquals("玉林路 12 号", text(open, R.id.studio_live_address));
        // Show 1 has 50 places left.
        assertEquals("还剩50个名额", text(open, R.id.support_num));
        open.findViewById(R.id.studio_live_support_btn).performClick();
        Intent support = shadowOf(open).getNextStartedActivity();
        assertEquals("1", support.getStringExtra("StudioLiveId"));
        // The support screen gets the show id and a list of support types that includes ticket
        // support.
        assertTrue(support.getStringExtra("SupportTypes").contains("门票支持"));

        final StudioLiveDetailsActivity ended = Robolectric.buildActivity(StudioLiveDetailsActivity.class,
                new Intent().putExtra("studio_id", "2")).setup().get();
        // Show 2 has ended; the wait is for its support count text to start with the loaded
        // prefix.
        assertTrue(Host.waitFor(10000, () -> text(ended, R.id.studio_live_support_num).startsWith("已有")));
        assertEquals("已有1人支持", text(ended, R.id.studio_live_support_num));
        ended.findViewById(R.id.studio_live_support_btn).performClick();
        assertEquals("当前活动已结束", ShadowToast.getTextOfLatestToast());
        // Support on an ended show only shows a toast and starts nothing.
        assertEquals(null, shadowOf(ended).getNextStartedActivity());
    }

    @Test
    public void remindMeOfTheBandsNextShow() throws Exception {
        Backend b = Host.backend();
        login();
        NewMainActivity main = openStudioTab();
        ListView ended = cityPage(main, "成都").findViewById(R.id.bottom_studio_live_list);
        // The remind button sits in the ended row's view, built fresh from the adapter.
        ended.getAdapter().getView(0, null, ended).findViewById(R.id.remind_me_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RemindMeNext.class.getName(), intent.getComponent().getClassName());

        final RemindMeNext remind = Robolectric.buildActivity(RemindMeNext.class, intent).setup().get();
        assertEquals("设置提醒", text(remind, R.id.dialog_title));
        ((android.widget.CheckBox) remind.findViewById(R.id.check_musication_protocol)).setChecked(true);
        remind.findViewById(R.id.sub_mit_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(b.read(() -> b.list("studioReminds").isEmpty()));

        ((EditText) remind.findViewById(R.id.check_num)).setText("13912345678");
        remind.findViewById(R.id.sub_mit_btn).performClick();
        assertTrue(Host.waitFor(10000, remind::isFinishing));
        assertEquals("提醒设置成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = b.read(() -> b.list("studioReminds").getJSONObject(0));
        // The stored reminder names band 2, the phone typed and user 1.
        assertEquals("2", stored.getString("bandId"));
        assertEquals("13912345678", stored.getString("phone"));
        assertEquals(1, stored.getIntValue("userId"));
    }
    @Test
    public void aShowThatDidNotLoadOpensNothingWhenTapped() throws Exception {
        Host.backend();
        login();
        StudioLiveDetailsActivity detail = Robolectric.buildActivity(StudioLiveDetailsActivity.class,
                new Intent().putExtra("studio_id", "99")).setup().get();
        // Show 99 does not exist; one second passes for its empty answer, with the wait's result
        // ignored.
        Host.waitFor(1000, () -> false); // its answer has come: no such show
        // None of the three buttons may start an activity when no show was loaded.
        for (int button : new int[]{R.id.support_layout_btn, R.id.studio_live_support_btn, R.id.musician_layout}) {
            detail.findViewById(button).performClick();
        }
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServerIsAskedAgainCalmlyAndNoMoreOnceTheShowIsClosed() throws Exception {
        Host.backend();
        // A loopback socket on a free port, with a backlog of 50, accepts and at once closes each
        // connection, counting it; its loop ends when close() makes accept throw.
        final ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final AtomicInteger asked = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    dropping.accept().close();
                    asked.incrementAndGet();
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        // The API address property is pointed at the dropping socket and restored in the finally
        // block, so later tests reach the backend again.
        String api = System.getProperty("jalsarex.api_url");
        System.setProperty("jalsarex.api_url", "http://127.0.0.1:" + dropping.getLocalPort() + "/");
        try {
            ActivityController<StudioLiveDetailsActivity> detail = Robolectric.buildActivity(StudioLiveDetailsActivity.class,
                    new Intent().putExtra("studio_id", "1")).setup();
            Host.waitFor(1000, () -> false);
            // Within one second the app must have tried at least once but fewer than five times,
            // so retries are spaced out rather than a tight loop.
            assertTrue(asked.get() > 0 && asked.get() < 5);
            detail.get().finish(); // the user closes the show
            // Finishing and then pausing, stopping and destroying runs the screen through to its
            // end, as a user closing it would.
            detail.pause().stop().destroy();
            Host.waitFor(500, () -> false); // a call under way ends
            int atClose = asked.get();
            // Ten seconds of main-looper time run any retry scheduled on it; the count must still
            // match the one taken at close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Host.waitFor(500, () -> false);
            assertEquals(atClose, asked.get());
        } finally {
            System.setProperty("jalsarex.api_url", api);
            dropping.close();
        }
    }
}
