/*
 * Opens the detail of song 2 while logged in, collects it, then follows its album label to the
 * older album detail screen. Success is checked twice: the on-screen collect count must rise by
 * one, and the backend's likes table must grow by one record. The older album screen must show the
 * album title, at least three songs and a subtitle with no space after its prefix.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.MusicDetailActivity;
import com.jalsarex.music.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** song detail, collecting the song; its album in the older album detail. */
@RunWith(RobolectricTestRunner.class)
public class SongDetailTest {

    static String text(android.app.Activity a, int id) {
        // A shorthand that hands off to the shared helper in MusicianProfileTest.
        return MusicianProfileTest.text(a, id);
    }

    @Test
    public void songDetailCollectAndItsAlbum() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        final MusicDetailActivity song = Robolectric.buildActivity(MusicDetailActivity.class,
                new Intent().putExtra("MusicId", "2")).setup().get();
        // The collect button itself shows the count, so the test waits for both the title and a
        // count made only of digits before parsing it.
        assertTrue(Host.waitFor(10000, () -> "城市灯火".equals(text(song, R.id.user_name))
                && text(song, R.id.music_collect_btn).matches("\\d+")));
        assertEquals("夜航", text(song, R.id.music_alb));
        final String collected = text(song, R.id.music_collect_btn);
        // The size of the likes table is the baseline for the collect.
        final int likes = b.read(() -> b.list("likes").size());
        song.findViewById(R.id.music_collect_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> !collected.equals(text(song, R.id.music_collect_btn))));
        // Collecting raises the shown count by exactly one, for example 7 to 8.
        assertEquals(Integer.parseInt(collected) + 1, Integer.parseInt(text(song, R.id.music_collect_btn)));
        assertEquals(likes + 1, (int) b.read(() -> b.list("likes").size()));

        // The album label opens AblumDetailsActivity with the recorded intent, which is built by
        // hand below.
        song.findViewById(R.id.music_alb).performClick();
        Intent next = shadowOf(song).getNextStartedActivity();
        final AblumDetailsActivity album = Robolectric.buildActivity(AblumDetailsActivity.class, next).setup().get();
        final ListView list = (ListView) album.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> "夜航".equals(text(album, R.id.user_name))
                && list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        // This older screen prints the subtitle without the space that the new album screen uses.
        assertEquals("来自夜航乐队", text(album, R.id.music_alb));
    }
}
