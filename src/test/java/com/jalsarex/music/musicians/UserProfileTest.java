package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.FollowsActivity;
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** J24: another user's profile, following them (J25) and the list of their followers. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void followUserThenSeeSelfAmongTheirFollowers() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        final NewUserDetailActivity page = Robolectric.buildActivity(NewUserDetailActivity.class,
                new Intent().putExtra("superId", "1")).setup().get();
        assertTrue(Host.waitFor(10000, () -> "小林(四川成都)".equals(MusicianProfileTest.text(page, R.id.user_name))
                && MusicianProfileTest.text(page, R.id.concerner_num).matches("\\d+")));
        int fans = Integer.parseInt(MusicianProfileTest.text(page, R.id.concerner_num));
        final int likes = b.list("likes").size();
        page.findViewById(R.id.edit_personal_page_btn).performClick();
        assertEquals("已关注", MusicianProfileTest.text(page, R.id.edit_personal_page_btn));
        assertEquals(fans + 1, Integer.parseInt(MusicianProfileTest.text(page, R.id.concerner_num)));
        assertTrue(Host.waitFor(10000, () -> b.list("likes").size() == likes + 1));

        page.findViewById(R.id.concerner_btn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        FollowsActivity follows = Robolectric.buildActivity(FollowsActivity.class, next).setup().get();
        assertEquals("关注TA的", MusicianProfileTest.text(follows, R.id.user_name));
        final ListView list = (ListView) follows.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals("阿雅", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.musicer_name)).getText().toString());
    }
}
