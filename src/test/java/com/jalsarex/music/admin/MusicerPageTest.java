/*
 * Tests the musician page for musician id 3 through Robolectric against the test backend. page()
 * opens the page and waits for the profile name to load. follow() clicks a button, checks which
 * screen was started and builds that screen from the captured intent. One test checks that
 * following first sends the user to a login screen and, after Login.as, stores a like record. The
 * other opens the songs, members and topics screens and counts their list rows.
 */
package com.jalsarex.music.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.MusicerDetailsActivity;
import com.jalsarex.music.activity.MusicerMainActivity;
import com.jalsarex.music.activity.MusicerMusicActivity;
import com.jalsarex.music.activity.MusicerTopicActivity;
import com.jalsarex.music.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** the older musician page: profile, follow, its songs, members and topics. */
@RunWith(RobolectricTestRunner.class)
public class MusicerPageTest {

    /**
     * superId is passed as a string extra. The wait on the name means the page's asynchronous load
     * is finished before callers click anything on it.
     */
    static MusicerMainActivity page() throws Exception {
        final MusicerMainActivity page = Robolectric.buildActivity(MusicerMainActivity.class,
                new Intent().putExtra("superId", "3")).setup().get();
        final TextView name = page.findViewById(R.id.user_name);
        assertTrue(Host.waitFor(10000, () -> name.getText().toString().equals("电波实验室")));
        return page;
    }

    /**
     * If the click starts no activity, next is null and the test fails. The new screen is built
     * from the captured intent so its extras carry over.
     */
    static <T extends Activity> T follow(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void followingNeedsLoginThenIsStored() throws Exception {
        final Backend b = Host.backend();
        MusicerMainActivity page = page();
        page.findViewById(R.id.follow_up_btn).performClick();
        String login = shadowOf(page).getNextStartedActivity().getComponent().getClassName();
        // Either of two login screens is accepted. The class name is the assertion message, so a
        // failure shows which screen actually started.
        assertTrue(login, login.endsWith("WelcomeBackActivity") || login.endsWith("WeChatLoginActivity"));

        Login.as(b, 1);
        // page() is called again so the page is built with the login state already in place.
        page = page();
        Button follow = page.findViewById(R.id.follow_up_btn);
        follow.performClick();
        assertTrue(Host.waitFor(10000, () -> {
            for (Object o : b.list("likes")) {
                JSONObject like = (JSONObject) o;
                // A follow is stored as a like with objectType 1, where objectId is the musician
                // id 3 and userId is the logged-in user 1.
                if (like.getIntValue("userId") == 1 && like.getIntValue("objectType") == 1 && like.getIntValue("objectId") == 3) {
                    return true;
                }
            }
            return false;
        }));
        // The button text is checked only after the stored record appears.
        assertEquals("已关注", follow.getText().toString());
    }

    @Test
    public void songsMembersAndTopicsOfTheMusician() throws Exception {
        Host.backend();
        MusicerMainActivity page = page();
        MusicerMusicActivity music = follow(page, R.id.music_layout, MusicerMusicActivity.class);
        final ListView songs = music.findViewById(R.id.sub_musicer_list);
        // The adapter stays null until the songs arrive, so the wait checks for null before
        // counting the two expected rows.
        assertTrue(Host.waitFor(10000, () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2));

        MusicerDetailsActivity details = follow(page, R.id.musicer_show_details, MusicerDetailsActivity.class);
        final ListView crew = details.findViewById(R.id.musicer_crew_list);
        assertTrue(Host.waitFor(10000, () -> crew.getAdapter() != null && crew.getAdapter().getCount() == 2));
        assertEquals("电波实验室", ((TextView) details.findViewById(R.id.musicer_name)).getText().toString());

        MusicerTopicActivity topics = follow(page, R.id.topic_layout, MusicerTopicActivity.class);
        final ListView topicList = topics.findViewById(R.id.topic_list);
        assertTrue(Host.waitFor(10000, () -> topicList.getAdapter() != null && topicList.getAdapter().getCount() == 1));
        assertEquals("电波实验室的专题", ((TextView) topics.findViewById(R.id.user_name)).getText().toString());
    }
}
