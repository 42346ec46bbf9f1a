/*
 * Tests comments and the message centre against the Backend. User 2 comments on post 1, and user 1
 * then finds that comment under the fourth entry of the message centre. Screens that have no
 * button leading to them are built straight from intents. An empty comment is shown to send
 * nothing. Comment reminders load 20 per page, a pull-up brings the second page, and a screen
 * restored from saved state lists the first page only once. comment fills in and submits the
 * comment screen for the other tests.
 */
package com.jalsarex.music.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.CommentAndMessageActivity;
import com.jalsarex.music.activity.MessageBoxActivity;
import com.jalsarex.music.activity.MsgCategoryActivity;
import com.jalsarex.music.activity.NoticePictureActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SendComentActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MessageRemind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** a comment on a post reaches its author's message centre under comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Type 0 and superType 7 with the post id as superId comment on a post; the text is set before
     * the send click so the screen checks it.
     */
    static SendComentActivity comment(String shareId, String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SendComentActivity.class)
                .putExtra("Type", "0").putExtra("superId", shareId).putExtra("superType", "7");
        SendComentActivity send = Robolectric.buildActivity(SendComentActivity.class, i).setup().get();
        ((EditText) send.findViewById(R.id.edit_letter)).setText(text);
        send.findViewById(R.id.btn_send).performClick();
        return send;
    }

    @Test
    public void commentOnAPostShowsInTheAuthorsMessages() throws Exception {
        Backend b = Host.backend();
        OlderMainTest.login("13800000002", "abcdef");
        final SendComentActivity send = comment("1", "周六见");
        assertTrue(Host.waitFor(10000, send::isFinishing));
        JSONArray comments = b.read(() -> b.list("comments"));
        // The newest stored comment holds the text under detail.
        assertEquals("周六见", comments.getJSONObject(comments.size() - 1).getString("detail"));

        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        app.logout(app);
        OlderMainTest.login("13800000001", "123456");
        MsgCategoryActivity centre = Robolectric.buildActivity(MsgCategoryActivity.class).setup().get();
        final ListView menu = (ListView) centre.findViewById(R.id.setting_list);
        assertTrue(Host.waitFor(10000, () -> menu.getAdapter() != null));
        // Position 3 is the fourth entry, which must open the comments and replies list.
        menu.performItemClick(null, 3, 0);
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(CommentAndMessageActivity.class.getName(), next.getComponent().getClassName());

        CommentAndMessageActivity list = Robolectric.buildActivity(CommentAndMessageActivity.class, next).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.comment_message_list);
        assertTrue(Host.waitFor(10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        MessageRemind first = (MessageRemind) rows.getAdapter().getItem(0);
        // The first row must be the new comment.
        assertEquals("周六见", first.getRemind().getRemindContent());

        // Screens Android starts without a button: a notice's pictures, the message box and its back.
        NoticePictureActivity pictures = Robolectric.buildActivity(NoticePictureActivity.class, new Intent()
                .putExtra("noticeImgs", "[{\"imgUrl\":\"img/notice/1.jpg\"}]")).setup().get();
        Host.waitFor(200, () -> false);
        assertEquals(1, ((ListView) pictures.findViewById(R.id.notice_picture_list)).getChildCount());
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class,
                new Intent().putExtra("Type", "1")).setup().get();
        // With Type 1 the search button must finish the box.
        box.findViewById(R.id.search_btn).performClick();
        assertTrue(box.isFinishing());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        Backend b = Host.backend();
        OlderMainTest.login("13800000002", "abcdef");
        SendComentActivity send = comment("1", "");
        // The toast is already shown when the click returns, so no wait is needed.
        assertEquals("您还未输入任何内容", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertFalse(b.read(() -> b.requests.toString().contains("doIosInsertComment")));
    }

    @Test
    public void pullingUpShowsTheSecondPageAndARestoreShowsTheFirstOnce() throws Exception {
        Backend b = Host.backend();
        // User 1 has one stored comment remind; 25 older ones make 26, two pages of 20.
        for (int i = 1; i <= 25; i++) {
            // Each copy of remind 2 gets an id from 101 to 125 and a creation time one ms older
            // per step, so with the stored one that makes 26 reminds: a page of 20 and a page of
            // 6, with copy 25 oldest.
            JSONObject r = b.read(() -> b.find("reminds", "id", "2")).clone();
            r.put("id", 100 + i);
            r.put("content", "旧评论" + i);
            r.put("createTime", 1600000000000L - i);
            b.read(() -> b.list("reminds").add(r));
        }
        OlderMainTest.login("13800000001", "123456");
        ActivityController<CommentAndMessageActivity> screen = Robolectric.buildActivity(
                CommentAndMessageActivity.class, new Intent().putExtra("Type", "7")).setup();
        CommentAndMessageActivity list = screen.get();
        final ListView rows = (ListView) list.findViewById(R.id.comment_message_list);
        // Type 7 opens the comment reminders, whose first page must be exactly 20.
        assertTrue(Host.waitFor(10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 20));
        // Selecting row 19 puts the list at its end, so the pull-up asks for more.
        rows.setSelection(19);
        Host.waitFor(200, () -> false);
        View frame = list.findViewById(R.id.refresh_view);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // The first move past the slop takes the gesture from the row under the finger.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 0, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, 0, 0));
        // This wait's result is not asserted; the next line reports the real count if it timed
        // out.
        Host.waitFor(10000, () -> rows.getAdapter().getCount() == 26);
        assertEquals(26, rows.getAdapter().getCount());
        // The request log must show page 2 was requested.
        assertTrue(b.read(() -> b.requests.toString().contains("getPersonReplay.do {page=2,")));
        // Row 25, the last, must be the oldest seeded remind.
        assertEquals("旧评论25", ((MessageRemind) rows.getAdapter().getItem(25)).getRemind().getRemindContent());

        // The screen restored from its saved state shows the first page once, not twice.
        Bundle state = new Bundle();
        // State saved from the live screen, then passed to a new one with the same intent, stands
        // for a restore.
        screen.saveInstanceState(state);
        CommentAndMessageActivity again = Robolectric.buildActivity(CommentAndMessageActivity.class,
                list.getIntent()).setup(state).get();
        final ListView restored = (ListView) again.findViewById(R.id.comment_message_list);
        assertTrue(Host.waitFor(10000, () -> restored.getAdapter() != null));
        // Waits up to a second for a count above 20, so a first page loaded twice has time to show
        // before the exact check.
        Host.waitFor(1000, () -> restored.getAdapter().getCount() > 20);
        assertEquals(20, restored.getAdapter().getCount());
    }
}
