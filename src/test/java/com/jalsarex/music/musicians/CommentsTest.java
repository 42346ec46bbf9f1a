/*
 * Exercises the comment list for superId 1 with superType 4, and the standalone comment screen for
 * a post. open builds the list page and waits for an exact row count. waitRows finds the list
 * again and polls until its count matches; it is called after every post or delete because the
 * list reloads asynchronously. row and content render rows from the adapter, send fills the input
 * and taps send, and act taps a row and then the single action of the sheet that opens. Each test
 * logs in as the same user and checks both the list and the backend's comments and commentAgrees
 * records.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.MusicerCommentActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SendComentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** a song's comments are read, posted (not when empty), deleted, replied to and liked; a post's comment screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * The page is returned only once the list shows exactly count rows, so callers can read rows
     * right away.
     */
    static MusicerCommentActivity open(final int count) throws Exception {
        MusicerCommentActivity page = Robolectric.buildActivity(MusicerCommentActivity.class,
                new Intent().putExtra("superId", "1").putExtra("superType", "4")).setup().get();
        waitRows(page, count);
        return page;
    }

    static ListView waitRows(MusicerCommentActivity page, final int count) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.comment_list);
        // The count must be equal, not at least: a list that still shows its previous size keeps
        // the wait going, so callers pass the size they expect after their change, and a size
        // never reached fails after 10 s.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    static View row(ListView list, int i) {
        // Passing a null convertView makes the adapter build a fresh row, so the row reflects the
        // current data whatever is laid out on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static String content(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.comment_txt)).getText().toString();
    }

    static void send(MusicerCommentActivity page, String text) {
        ((EditText) page.findViewById(R.id.keyboard_edit)).setText(text);
        page.findViewById(R.id.send_btn).performClick();
    }

    /** Taps a row, then the one action of the sheet that opens (delete on own comments, else reply). */
    static void act(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
        // The sheet's action button carries the id ll_sex_woman; what that action does depends on
        // whose comment was tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_sex_woman).performClick();
    }

    @Test
    public void postEmptyThenTextThenDeleteOwnComment() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        MusicerCommentActivity page = open(2);
        // Replies are shown as "回复@" followed by the name, a colon and the text, which is why the
        // reply check later expects that prefix.
        assertEquals("回复@阿雅:谢谢支持", content(waitRows(page, 2), 0));
        // Empty input is rejected with a toast and nothing is posted; the list size checks that
        // follow confirm the count moves only after real text.
        send(page, "");
        assertEquals("您还未输入任何内容", ShadowToast.getTextOfLatestToast());
        send(page, "副歌很燃");
        ListView list = waitRows(page, 3);
        // The new comment is listed first, so row 0 is the comment just posted.
        assertEquals("副歌很燃", content(list, 0));
        // The backend holds 4 comments while this list shows 3, so the table also contains
        // comments that are not listed on this page.
        assertEquals(4, (int) b.read(() -> b.list("comments").size()));
        // Row 0 is the user's own comment, so the sheet action deletes it.
        act(list, 0);
        assertTrue(Host.waitFor(10000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, (int) b.read(() -> b.list("comments").size()));
        // The list reloads back to its two starting rows.
        assertEquals(2, waitRows(page, 2).getAdapter().getCount());
    }

    @Test
    public void replyToOthersCommentAndLikeIt() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        MusicerCommentActivity page = open(2);
        ListView list = waitRows(page, 2);
        // Row 0 belongs to another user, so the sheet action starts a reply; the input's hint
        // names whoever is being answered.
        act(list, 0);
        assertEquals("回复：小林", ((EditText) page.findViewById(R.id.keyboard_edit)).getHint().toString());
        send(page, "收到");
        list = waitRows(page, 3);
        assertEquals("回复@小林:收到", content(list, 0));
        // The stored reply carries superId 3, not the page's superId 1.
        assertEquals(3, (int) b.read(() -> b.find("comments", "detail", "收到").getIntValue("superId")));
        // The reply now takes row 0, so the comment that was just answered has moved to row 1; its
        // like button shows the count as digits.
        final Button agree = (Button) row(list, 1).findViewById(R.id.agree_btn_num);
        final String before = agree.getText().toString();
        agree.performClick();
        // The test waits for the label to change before parsing it, then requires exactly one more
        // like, for example 0 to 1.
        assertTrue(Host.waitFor(10000, () -> !before.equals(agree.getText().toString())));
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(agree.getText().toString()));
        assertEquals(2, (int) b.read(() -> b.list("commentAgrees").size()));
    }

    @Test
    public void commentScreenOfAPostSendsAndCloses() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        // This screen takes Type, superId and superType extras; the superType of 7 is what the
        // stored comment's type is later checked against.
        final SendComentActivity page = Robolectric.buildActivity(SendComentActivity.class, new Intent()
                .putExtra("Type", "0").putExtra("superId", "1").putExtra("superType", "7")).setup().get();
        assertEquals("发送评论", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
        ((EditText) page.findViewById(R.id.edit_letter)).setText("恭喜新歌");
        page.findViewById(R.id.btn_send).performClick();
        // The screen finishes itself once the comment is sent, so isFinishing is the completion
        // signal polled here.
        assertTrue(Host.waitFor(10000, page::isFinishing));
        assertEquals(7, (int) b.read(() -> b.find("comments", "detail", "恭喜新歌").getIntValue("type")));
    }
}
