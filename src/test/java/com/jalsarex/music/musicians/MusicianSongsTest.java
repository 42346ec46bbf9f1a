/*
 * Robolectric tests of a musician's song list, seen from two sides. A listener taps a song on
 * MusicianMusicActivity, and the player binder must then play it. The owner reaches the edit
 * screen through ownSongs(), which logs in, waits for the admin centre to show the musician,
 * clicks row 10 and builds the next screen from the captured intent. ownSongs() returns the
 * controller so that a test can drive the rest of the lifecycle. The drag test depends on the new
 * order being written to the backend when the screen is torn down.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewMusicianMusicActivity;
import com.jalsarex.music.activity.MusicianAdminActivity;
import com.jalsarex.music.activity.MusicianMusicActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/** a listener plays a musician's song; the musician drags a song and the order is saved. */
@RunWith(RobolectricTestRunner.class)
public class MusicianSongsTest {

    /**
     * Builds the extras MusicianMusicActivity reads: Code selects the list mode, and musicianId
     * "1" picks the musician whose three songs the tests expect.
     */
    static Intent songs(String code) {
        return new Intent().putExtra("Code", code).putExtra("musicianId", "1")
                .putExtra("nowImg", "").putExtra("musician_Name", "夜航乐队");
    }

    @Test
    public void tappedSongPlays() throws Exception {
        Backend b = Host.backend();
        Host.registerSongs(b);
        JalsarexApplication app = Host.connectPlayer();
        // Runs the work queued on the main looper by connecting the player before the page is
        // built.
        shadowOf(Looper.getMainLooper()).idle();

        MusicianMusicActivity page = Robolectric.buildActivity(MusicianMusicActivity.class, songs("0")).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.musician_music_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        // The caption shows how many songs the musician has, three here.
        assertEquals("(3首)", ((TextView) page.findViewById(R.id.list_layout_txt)).getText().toString());
        // Row 1's view is inflated and clicked directly; the binder must then play the song with
        // id 2.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(Host.waitFor(10000, () -> JalsarexApplication.playerBinder.isPlaying()));
        assertEquals(2, JalsarexApplication.playerBinder.getMusicId());
    }

    /** The owner of 夜航乐队 logs in and opens its songs from 管理音乐 (row 10) of the admin centre. */
    static ActivityController<NewMusicianMusicActivity> ownSongs() throws Exception {
        MusicianProfileTest.login("13800000001", "123456");
        final MusicianAdminActivity admin = Robolectric.buildActivity(MusicianAdminActivity.class).setup().get();
        assertTrue(Host.waitFor(10000, () -> "管理夜航乐队的主页".equals(MusicianProfileTest.text(admin, R.id.musician_name))));
        ListView rows = (ListView) admin.findViewById(R.id.musician_setting_list);
        // Clicks row 10 with its own view, position and id all set to 10; this starts the song
        // management screen, whose intent is captured next.
        rows.performItemClick(rows.getAdapter().getView(10, null, rows), 10, 10);
        return Robolectric.buildActivity(NewMusicianMusicActivity.class, shadowOf(admin).getNextStartedActivity()).setup();
    }

    @Test
    public void ownerDeletesASongFromItsEditMenu() throws Exception {
        final Backend b = Host.backend();
        NewMusicianMusicActivity page = ownSongs().get();
        final ListView list = (ListView) page.findViewById(R.id.musician_music_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        // Edit mode is switched on before a row's music_more menu is used.
        page.findViewById(R.id.musician_setting_music_btn).performClick();
        // Adapter positions include header views, so the first song sits at index
        // getHeaderViewsCount().
        int first = list.getHeaderViewsCount();
        final int songId = ((MusicDo) list.getAdapter().getItem(first)).getId();
        list.getAdapter().getView(first, null, list).findViewById(R.id.music_more).performClick();
        // Choosing delete opens a second, confirming dialog, so getLatestDialog is read again to
        // reach its ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_music_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // After the success toast, looking up the deleted id in the store must return null.
        assertEquals(null, b.read(() -> b.find("songs", "id", songId)));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void draggedOrderIsSavedWhenLeaving() throws Exception {
        final Backend b = Host.backend();
        ActivityController<NewMusicianMusicActivity> controller = ownSongs();
        NewMusicianMusicActivity page = controller.get();
        final ListView list = (ListView) page.findViewById(R.id.musician_music_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        // the first song's handle is held and dragged down to the third row
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, so the first song's child index is the
        // header count minus the first visible position. With one header and no scrolling, that
        // index is 1.
        int first = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        View handle = list.getChildAt(first).findViewById(R.id.iv_move_music);
        // The down event goes to the row's handle so that the drag starts there; the move and up
        // events go to the list, which tracks the drag.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        View third = list.getChildAt(first + 2);
        // The drop point is one pixel inside the third song's left edge, at half its height, so
        // the drop lands on that row.
        float x = third.getLeft() + 1, y = third.getTop() + third.getHeight() / 2f;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The order is saved only when the screen is torn down, so the toast and store checks come
        // after destroy.
        controller.pause().stop().destroy();
        assertTrue(Host.waitFor(10000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // Song 1, dragged from the top to third place, ends with sortNum 2, and song 2, which was
        // second, moves up to sortNum 0.
        assertEquals(2, (int) b.read(() -> b.find("songs", "id", 1).getIntValue("sortNum")));
        assertEquals(0, (int) b.read(() -> b.find("songs", "id", 2).getIntValue("sortNum")));
    }
}
