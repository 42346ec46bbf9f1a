/*
 * Tests sharing to the feed against the Backend. User 1 shares a song ten times; user 2 then sees
 * the newest share first, both in the feed of musicians they follow and in the musician's own
 * posts. User 2 pulls up to load the rest of the feed and likes the post; the like is stored and
 * listed on the like screen. shareSong fills in and submits the share screen, and top waits for a
 * list to fill before returning its first item. A second test shows that an empty comment is
 * refused and no request is sent.
 */
package com.jalsarex.music.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.AgreeListActivity;
import com.jalsarex.music.activity.ConcernMusicianActivity;
import com.jalsarex.music.activity.MusicerDynamicActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.ShareDynamicActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.entity.RmdSingerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** share a song as a post; it tops a follower's feed and the musician's posts; a like. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Type 0 with the song id as Dynamic_ID shares a song; asComment sets the comment box, which
     * the empty-comment test ticks.
     */
    static ShareDynamicActivity shareSong(String songId, String text, boolean asComment) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareDynamicActivity.class)
                .putExtra("Dynamic_Type", "0").putExtra("Dynamic_ID", songId);
        ShareDynamicActivity share = Robolectric.buildActivity(ShareDynamicActivity.class, i).setup().get();
        ((CheckBox) share.findViewById(R.id.is_comment)).setChecked(asComment);
        ((EditText) share.findViewById(R.id.edit_letter)).setText(text);
        share.findViewById(R.id.btn_send).performClick();
        return share;
    }

    static Dynamics top(final ListView list) throws Exception {
        // Waits for more than one row before reading row 0.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter().getCount() > 1));
        return (Dynamics) list.getAdapter().getItem(0);
    }

    @Test
    public void sharedSongTopsFollowerFeedAndMusicianPosts() throws Exception {
        Backend b = Host.backend();
        OlderMainTest.login("13800000001", "123456");
        ShareDynamicActivity share = null;
        // Ten shares make more than one page of the feed, which the pull-up below needs.
        for (int n = 0; n < 10; n++) { // more than a page of the feed
            final ShareDynamicActivity s = share = shareSong("2", "循环中", false);
            // Each share must finish before the next one is started.
            assertTrue(Host.waitFor(10000, s::isFinishing));
        }
        // share is the last screen, whose result must be RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // The last stored share is the newest, so it is the one the loop added.
        JSONObject added = b.read(() -> b.list("shares").getJSONObject(b.list("shares").size() - 1));
        assertEquals("循环中", added.getString("content"));
        assertEquals(1, added.getIntValue("userId"));
        String song = b.read(() -> b.find("songs", "id", 2).getString("songName"));

        // User 2 follows musician 1, whose account is user 1.
        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        app.logout(app);
        OlderMainTest.login("13800000002", "abcdef");
        ConcernMusicianActivity feed = Robolectric.buildActivity(ConcernMusicianActivity.class).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.musician_dynamic_list);
        Dynamics first = top(list);
        assertEquals(added.getIntValue("id"), first.getShareInfo().getShareId());
        assertEquals(song, first.getShareInfo().getShareTitle());
        assertEquals("小林", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        // A pull-up at the end of the first page loads the next: all own and followed posts.
        assertEquals(10 + 1, list.getAdapter().getCount());
        // After scrolling to row 10 and a short pause, a 200-pixel upward drag on the refresh
        // frame asks for the next page.
        list.setSelection(10);
        Host.waitFor(200, () -> false);
        View frame = feed.findViewById(R.id.refresh_view);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 200, 0));
        // The list then holds every stored share plus the extra row.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter().getCount() == b.list("shares").size() + 1));

        // Opens musician 1's posts directly; the title is built from the musicer_name extra.
        Intent i = new Intent(feed, MusicerDynamicActivity.class)
                .putExtra("superId", "1").putExtra("musicer_name", "夜航乐队");
        MusicerDynamicActivity posts = Robolectric.buildActivity(MusicerDynamicActivity.class, i).setup().get();
        assertEquals("夜航乐队的动态", OlderMainTest.text(posts, R.id.user_name));
        ListView postList = (ListView) posts.findViewById(R.id.dynamic_list);
        first = top(postList);
        assertEquals(added.getIntValue("id"), first.getShareInfo().getShareId());
        assertEquals("小林", ((TextView) postList.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        // User 2 likes the post; its like list then names user 2.
        View row = postList.getChildAt(0);
        row.findViewById(R.id.agree_img_btn).performClick();
        // The row's like count changes at once, while the stored like, filtered by objectType 10,
        // is polled.
        assertEquals("1次点赞", ((TextView) row.findViewById(R.id.agree_text)).getText().toString());
        assertTrue(Host.waitFor(10000, () -> b.filter("likes", "objectType", 10).size() > 0));
        row.findViewById(R.id.agree_text).performClick();
        // Tapping the like count queues the like list, which is built from that intent.
        AgreeListActivity agree = Robolectric.buildActivity(AgreeListActivity.class,
                shadowOf(posts).getNextStartedActivity()).setup().get();
        final ListView likers = (ListView) agree.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> likers.getAdapter() != null));
        assertEquals(1, likers.getAdapter().getCount());
        // The only liker must be user 2.
        assertEquals(2, ((RmdSingerList) likers.getAdapter().getItem(0)).getUdId());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        Backend b = Host.backend();
        OlderMainTest.login("13800000001", "123456");
        ShareDynamicActivity share = shareSong("2", "", true);
        // A 500 ms pause gives any send that runs in the background time to start before checking
        // that nothing was sent.
        Host.waitFor(500, () -> false);
        assertEquals("发表的评论不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
        // The backend's request log must not contain the share insert call.
        assertFalse(b.read(() -> b.requests.toString().contains("shareAction_doInsertShare")));
    }
}
