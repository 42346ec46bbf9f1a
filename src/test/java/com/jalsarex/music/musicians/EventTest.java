/*
 * Checks the detail of event 1 and marking interest in it. open builds the page and waits until
 * both the title and a numeric interest count are shown. The test calls it twice, so the second
 * page reloads everything from the backend. After collect_btn is tapped the count rises by one,
 * the fresh page reports one interested person, and that person's list opens with them in it.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.ActDetailsActivity;
import com.jalsarex.music.activity.ActOtherLikesActivity;
import com.jalsarex.music.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** an event's detail; marking interest puts the user among its interested people. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    static ActDetailsActivity open() throws Exception {
        final ActDetailsActivity page = Robolectric.buildActivity(ActDetailsActivity.class,
                new Intent().putExtra("superId", "1")).setup().get();
        // Title and count can arrive separately, so both are awaited; the \d+ match makes sure the
        // later Integer.parseInt will not throw.
        assertTrue(Host.waitFor(10000, () -> "夜航乐队成都专场".equals(MusicianProfileTest.text(page, R.id.active_detils_title))
                && MusicianProfileTest.text(page, R.id.collect_num).matches("\\d+")));
        return page;
    }

    @Test
    public void interestShowsUpAmongInterestedPeople() throws Exception {
        Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        final ActDetailsActivity page = open();
        final String before = MusicianProfileTest.text(page, R.id.collect_num);
        page.findViewById(R.id.collect_btn).performClick();
        // The test waits for the count to change and only then asserts exactly +1, for example 4
        // to 5.
        assertTrue(Host.waitFor(10000, () -> !before.equals(MusicianProfileTest.text(page, R.id.collect_num))));
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(MusicianProfileTest.text(page, R.id.collect_num)));

        // A new activity is built instead of reusing page, so the interested-people summary comes
        // from a fresh load that includes the stored interest.
        final ActDetailsActivity again = open();
        assertTrue(Host.waitFor(10000, () -> "1人感兴趣".equals(MusicianProfileTest.text(again, R.id.other_likes_txt))));
        again.findViewById(R.id.other_likes_layout).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        // The recorded intent is used to build the people list, since Robolectric does not launch
        // it.
        ActOtherLikesActivity people = Robolectric.buildActivity(ActOtherLikesActivity.class, next).setup().get();
        ListView list = (ListView) people.findViewById(R.id.sub_musicer_list);
        // The first row shows the single interested user.
        assertEquals("阿雅", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.musicer_name)).getText().toString());
    }
}
