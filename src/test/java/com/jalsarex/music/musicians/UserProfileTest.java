/*
 * Robolectric tests of user profile screens backed by the in-process Backend. The first test logs
 * in as another user and follows user 1 from NewUserDetailActivity. It checks the follower count
 * and the stored likes, then opens the followers, followees and followed-pages screens, each built
 * from the intent the profile started. The two tests of the older UserDetailActivity open user 2's
 * profile and check the liked-musicians list and the play history. name() reads a row's musician
 * name by inflating that row through the adapter.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.ConcernActivity;
import com.jalsarex.music.activity.FollowsActivity;
import com.jalsarex.music.activity.MineConcernMusicianActivity;
import com.jalsarex.music.activity.MineLikeDetilsActivity;
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** another user's profile, following them and the list of their followers. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void followUserThenSeeSelfAmongTheirFollowers() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        final NewUserDetailActivity page = Robolectric.buildActivity(NewUserDetailActivity.class,
                new Intent().putExtra("superId", "1")).setup().get();
        // Waits for the title and for a purely numeric follower count together, because the count
        // is parsed right after.
        assertTrue(Host.waitFor(10000, () -> "小林(四川成都)".equals(MusicianProfileTest.text(page, R.id.user_name))
                && MusicianProfileTest.text(page, R.id.concerner_num).matches("\\d+")));
        int fans = Integer.parseInt(MusicianProfileTest.text(page, R.id.concerner_num));
        // The number of likes is read before following so that the new stored entry can be
        // detected.
        final int likes = b.read(() -> b.list("likes").size());
        page.findViewById(R.id.edit_personal_page_btn).performClick();
        // The button text and the follower count change straight after the tap and are checked
        // without waiting; only the stored like is awaited.
        assertEquals("已关注", MusicianProfileTest.text(page, R.id.edit_personal_page_btn));
        assertEquals(fans + 1, Integer.parseInt(MusicianProfileTest.text(page, R.id.concerner_num)));
        assertTrue(Host.waitFor(10000, () -> b.list("likes").size() == likes + 1));

        page.findViewById(R.id.concerner_btn).performClick();
        // Robolectric records the started intent instead of launching the screen, so each
        // following screen is built from it.
        Intent next = shadowOf(page).getNextStartedActivity();
        FollowsActivity follows = Robolectric.buildActivity(FollowsActivity.class, next).setup().get();
        assertEquals("关注TA的", MusicianProfileTest.text(follows, R.id.user_name));
        final ListView list = (ListView) follows.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals("阿雅", name(list, 0));

        // whom 小林 follows: the 音乐人 tab, the 用户 tab, and back
        page.findViewById(R.id.concern_btn).performClick();
        ConcernActivity concern = Robolectric.buildActivity(ConcernActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView followed = (ListView) concern.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> followed.getAdapter() != null));
        assertEquals("南山民谣", name(followed, 0));
        // new_btn switches to the other tab, where the list is hidden; hot_btn brings back the
        // first tab with the same first musician.
        concern.findViewById(R.id.new_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> followed.getVisibility() == View.GONE));
        concern.findViewById(R.id.hot_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> followed.getVisibility() == View.VISIBLE));
        assertEquals("南山民谣", name(followed, 0));

        // the musicians' pages 小林 follows, from the profile's list
        ((ListView) page.findViewById(R.id.mine_details_list)).performItemClick(null, 3, 3);
        MineConcernMusicianActivity pages = Robolectric.buildActivity(MineConcernMusicianActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView pageList = (ListView) pages.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> pageList.getAdapter() != null));
        assertEquals("南山民谣", name(pageList, 0));
    }

    /** The older profile screen: 喜欢 → 关注的音乐人主页 lists the musicians the user follows. */
    @Test
    public void olderProfileListsFollowedMusicians() throws Exception {
        Host.backend();
        final UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("superId", "2")).setup().get();
        assertTrue(Host.waitFor(10000, () -> MusicianProfileTest.text(page, R.id.user_name).startsWith("阿雅")));
        // Tapping mine_like_layout brings up the likes list, whose row 0 opens the liked musicians
        // screen.
        page.findViewById(R.id.mine_like_layout).performClick();
        ((ListView) page.findViewById(R.id.mine_likes_list)).performItemClick(null, 0, 0);
        MineLikeDetilsActivity liked = Robolectric.buildActivity(MineLikeDetilsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) liked.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        assertEquals("夜航乐队", name(list, 0));
    }

    @Test
    public void olderProfileShowsThePlayHistory() throws Exception {
        final Backend b = Host.backend();
        final UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("superId", "2")).setup().get();
        assertTrue(Host.waitFor(10000, () -> MusicianProfileTest.text(page, R.id.user_name).startsWith("阿雅")));
        page.findViewById(R.id.player_notes_layout).performClick();
        final ListView history = (ListView) page.findViewById(R.id.mine_history_list);
        assertTrue(Host.waitFor(10000, () -> history.getAdapter() != null));
        // User 2's history holds exactly one play, and its row must show the stored name of song
        // 1.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(b.read(() -> b.find("songs", "id", 1).getString("songName")), ((TextView) history.getAdapter()
                .getView(0, null, history).findViewById(R.id.music_name)).getText().toString());
    }

    /**
     * Inflates the row through getView with no recycled view, so it need not be on screen.
     */
    static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.musicer_name)).getText().toString();
    }
}
