/*
 * Smoke-tests several screens in a single Robolectric test. Three screens only have to build and
 * inflate, and two close themselves when a button is tapped. The lyric-copy screen is tried with a
 * path that has no file and with a real temporary .lrc file. In the second case, rows are selected
 * out of order and the clipboard must hold the chosen lines in list order, each followed by a
 * newline.
 */
package com.jalsarex.music.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewActDetailActivity;
import com.jalsarex.music.acitivtynew.NewMessageActivity;
import com.jalsarex.music.acitivtynew.NewPlayerActivity;
import com.jalsarex.music.activity.CopyLyricActivity;
import com.jalsarex.music.activity.LockActivity;
import com.jalsarex.music.activity.NationalActivity;
import com.jalsarex.music.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** the remaining screens open with their layouts and do what their code does. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

    @Test
    public void eachScreenOpensAndWorks() throws Exception {
        Host.backend();
        // For these two screens, only the presence of a content view is checked.
        assertNotNull(Robolectric.buildActivity(NewActDetailActivity.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(NationalActivity.class).setup().get().findViewById(android.R.id.content));
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        assertNotNull(player.findViewById(R.id.music_progress));

        NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        assertEquals("消息", ((TextView) messages.findViewById(R.id.user_name)).getText().toString());
        // On the message screen, search_btn closes the screen.
        messages.findViewById(R.id.search_btn).performClick();
        assertTrue(messages.isFinishing());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        lock.findViewById(R.id.play_btn).performClick();
        assertTrue(lock.isFinishing());

        // with no lyric file there is nothing to copy
        CopyLyricActivity none = Robolectric.buildActivity(CopyLyricActivity.class,
                new Intent().putExtra("Lyric_url", "/no/such/song.lrc")).setup().get();
        // The toast count is read before the tap, so equality afterwards proves the tap showed no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        none.findViewById(R.id.btn_send).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        File lrc = File.createTempFile("song", ".lrc");
        // Four lines are written: a title tag and three timed lines. The list must end up with
        // three rows, so the tag line does not become a row.
        Files.write(lrc.toPath(), "[ti:夜航]\n[00:01.00]第一句\n[00:05.00]第二句\n[00:09.00]第三句\n".getBytes(StandardCharsets.UTF_8));
        CopyLyricActivity copy = Robolectric.buildActivity(CopyLyricActivity.class,
                new Intent().putExtra("Lyric_url", lrc.getPath())).setup().get();
        final ListView lines = copy.findViewById(R.id.lyric_list);
        assertTrue(Host.waitFor(10000, () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 3));
        // Row 2 is tapped before row 0, yet the clipboard holds row 0's text first, so the copy
        // follows list order rather than tap order.
        lines.getAdapter().getView(2, null, lines).performClick();
        lines.getAdapter().getView(0, null, lines).performClick();
        copy.findViewById(R.id.btn_send).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一句\n第三句\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
