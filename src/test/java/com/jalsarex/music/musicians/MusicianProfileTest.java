/*
 * Covers musician 1's profile and introduction, the style, city and similar-musician lists, and
 * following musician 3. Other test classes also use the helpers here: login hands off to
 * Host.login, text reads a TextView's string, open builds a profile and waits until the name
 * shows, and names collects the names from a musician list. The follow test checks that the fan
 * count and the backend's likes table go up by one and then return to where they started.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.MusicianIntrodutionActivity;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.activity.MusicianLocationActivity;
import com.jalsarex.music.activity.MusicianResembleActivity;
import com.jalsarex.music.activity.MusicianStyleActivity;
import com.jalsarex.music.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * a musician's profile and introduction; musicians of its style and city; following
 * the musician flips the stored like.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicianProfileTest {

    /** Logs the user in through the login screen. */
    static void login(String phone, String password) throws Exception {
        // Other test classes log in through this method, so it stays a thin hand-off to
        // Host.login.
        Host.login(phone, password);
    }

    static String text(android.app.Activity a, int id) {
        // The id must name a TextView (or subclass) in the activity; a missing view or another
        // widget type throws, which fails the test.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static NewMusicianActivity open(String musicianId) throws Exception {
        Intent intent = new Intent().putExtra("musicianId", musicianId);
        final NewMusicianActivity page = Robolectric.buildActivity(NewMusicianActivity.class, intent).setup().get();
        // A non-empty name is the signal that the profile has loaded.
        assertTrue(Host.waitFor(10000, () -> text(page, R.id.musician_name).length() > 0));
        return page;
    }

    @Test
    public void profileShowsMusicianAndItsIntroduction() throws Exception {
        Host.backend();
        NewMusicianActivity page = open("1");
        assertEquals("夜航乐队", text(page, R.id.musician_name));
        // The member count is compared as the displayed string.
        assertEquals("3", text(page, R.id.tv_menber_count));
        assertEquals("四川成都地区", text(page, R.id.musician_areas_txt));
        page.findViewById(R.id.musician_introduction_check_all_btn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        MusicianIntrodutionActivity intro = Robolectric.buildActivity(MusicianIntrodutionActivity.class, next).setup().get();
        assertEquals("夜航乐队的简介", text(intro, R.id.musician_name));
        assertEquals("成都的独立摇滚乐队，2019 年组建。", text(intro, R.id.musician_introduction_txt));
    }

    @Test
    public void followFlipsTheStoredLikeAndFanCount() throws Exception {
        Backend b = Host.backend();
        login("13800000002", "abcdef");
        // The test follows musician 3, as the logged-in user.
        final NewMusicianActivity page = open("3");
        // The fan count is kept as text and parsed later, so the label must hold digits only.
        final String fans = text(page, R.id.musician_fans_num);
        // The current size of the likes table is the baseline; follow and unfollow are checked
        // against it.
        int before = b.read(() -> b.list("likes").size());
        page.findViewById(R.id.follow_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> !fans.equals(text(page, R.id.musician_fans_num))));
        assertEquals(Integer.parseInt(fans) + 1, Integer.parseInt(text(page, R.id.musician_fans_num)));
        assertEquals(before + 1, (int) b.read(() -> b.list("likes").size()));
        // Unfollowing uses a separate button, follow_up_btn.
        page.findViewById(R.id.follow_up_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> fans.equals(text(page, R.id.musician_fans_num))));
        // After unfollowing, both counts return to the baseline, for example 5 to 6 and back to 5
        // fans.
        assertEquals(before, (int) b.read(() -> b.list("likes").size()));
    }

    static List<String> names(Activity page) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.musician_fans_list);
        // Only the adapter's presence is awaited; every row is then built through getView, so the
        // result does not depend on what is laid out.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        List<String> names = new ArrayList<String>();
        // The loop runs over the adapter's full count, so the exact list comparisons in the tests
        // also fix how many rows there are.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.musicer_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void similarStyleAndSameCityLists() throws Exception {
        Host.backend();
        NewMusicianActivity page = open("1");
        page.findViewById(R.id.musician_style_check_all_btn).performClick();
        Intent style = shadowOf(page).getNextStartedActivity();
        // The style list includes musician 1 itself, next to the other musician of its style.
        assertEquals(Arrays.asList("夜航乐队", "石头乐队"),
                names(Robolectric.buildActivity(MusicianStyleActivity.class, style).setup().get()));
        page.findViewById(R.id.musician_areas_check_all_btn).performClick();
        Intent city = shadowOf(page).getNextStartedActivity();
        MusicianLocationActivity local = Robolectric.buildActivity(MusicianLocationActivity.class, city).setup().get();
        // The city list is compared in order, so the order the screen shows is part of what is
        // checked.
        assertEquals(Arrays.asList("夜航乐队", "南山民谣", "小河"), names(local));
        assertEquals("成都的音乐人", text(local, R.id.user_name));
        // The similar-musician screen is opened directly with superId 1, and unlike the style list
        // it does not include musician 1.
        assertEquals(Arrays.asList("石头乐队"), names(Robolectric.buildActivity(MusicianResembleActivity.class,
                new Intent().putExtra("superId", "1")).setup().get()));
    }
}
