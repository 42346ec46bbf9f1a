/*
 * Drives the album screens through Robolectric against the Backend that Host.backend() returns.
 * The tests cover three flows: the new album detail lists its songs and links to its musician, the
 * owner's album list refuses to delete an album that still has songs and renames one through the
 * editor, and "play all" fills the player's queue. Each test builds activities from intents that
 * carry string ids. It polls with Host.waitFor until the asynchronous loads land, then checks the
 * views and also the records read back through Backend.read. playAll is the shared step that opens
 * album 1 and starts playback.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.activity.EditAlbumActivity;
import com.jalsarex.music.activity.MusicianAlbumActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** album detail with its songs and the link to its musician; the owner renames an album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Test
    public void albumShowsItsSongsAndOpensItsMusician() throws Exception {
        // The backend must be set up before any activity is built, because the screens load from
        // it during setup; the returned Backend is not needed in this test.
        Host.backend();
        // The extra key is spelled "AblumId", exactly as the screen reads it, and the id is passed
        // as a string.
        NewAlbumActivity album = Robolectric.buildActivity(NewAlbumActivity.class,
                new Intent().putExtra("AblumId", "1")).setup().get();
        final ListView songs = (ListView) album.findViewById(R.id.sub_musicer_list);
        // The adapter is attached only after the songs arrive, so its absence means the load has
        // not finished; the wait gives up after 10000 ms.
        assertTrue(Host.waitFor(10000, () -> songs.getAdapter() != null));
        // getCount includes footer views, so three songs with one footer give 4.
        assertEquals(3 + songs.getFooterViewsCount(), songs.getAdapter().getCount());
        assertEquals("夜航", MusicianProfileTest.text(album, R.id.album_name));
        assertEquals("来自 夜航乐队", MusicianProfileTest.text(album, R.id.musician_name));
        album.findViewById(R.id.musician_name).performClick();
        // getNextStartedActivity only returns the recorded intent; nothing is launched, so the
        // intent's target class and extras are checked directly.
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(NewMusicianActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("musicianId"));
    }

    @Test
    public void ownerRenamesAnAlbumButCannotDeleteOneWithSongs() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000001", "123456");
        // superId, Code and musician_Name are the extras this list screen expects; superId names
        // musician 1.
        MusicianAlbumActivity albums = Robolectric.buildActivity(MusicianAlbumActivity.class, new Intent()
                .putExtra("superId", "1").putExtra("Code", "1").putExtra("musician_Name", "夜航乐队")).setup().get();
        final ListView list = (ListView) albums.findViewById(R.id.musician_album_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        // Row 0 is built straight from the adapter, so the test does not depend on which children
        // are laid out; its "more" button opens the action sheet.
        list.getAdapter().getView(0, null, list).findViewById(R.id.music_more).performClick();
        // Deleting an album that still has songs only shows a notice dialog; the album count of 6
        // checked at the end confirms nothing was removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_album_layout).performClick();
        assertEquals("请删除当前专辑内的所有音乐\n再进行专辑删除", ((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(R.id.no_music_text)).getText().toString());
        // The row is rebuilt and the sheet reopened, because the notice dialog is now the latest
        // dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.music_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_album_layout).performClick();
        // The editor is started for a result, and Robolectric only records it, so the recorded
        // intent is used to build EditAlbumActivity by hand.
        Intent edit = shadowOf(albums).getNextStartedActivityForResult().intent;
        EditAlbumActivity editor = Robolectric.buildActivity(EditAlbumActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.album_name)).setText("夜航（重制）");
        editor.findViewById(R.id.btn_send).performClick();
        // The save is asynchronous; the success toast is the signal that it finished before the
        // stored record is read.
        assertTrue(Host.waitFor(10000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("夜航（重制）", b.read(() -> b.find("albums", "id", 1).getString("albumName")));
        // Still 6 albums: the rename changed a record in place and the blocked delete removed
        // none.
        assertEquals(6, (int) b.read(() -> b.list("albums").size()));
    }

    @Test
    public void playAllAgainQueuesTheWholeAlbumWhenSomeOfItIsQueued() throws Exception {
        final Backend b = Host.backend();
        // Song files are registered and the player is connected before playAll, which waits for
        // isPlaying.
        Host.registerSongs(b);
        JalsarexApplication app = Host.connectPlayer();
        playAll();
        assertEquals(3, app.getPlayList().size());
        // A fourth song joins the album after the three already queued; play all queues it too.
        b.read(() -> b.find("songs", "id", 14).put("albumId", 1));
        playAll();
        // With three of the album's songs already queued, the second "play all" gives 4 entries
        // rather than 3 + 4 = 7, so songs already in the queue are not added twice.
        assertEquals(4, app.getPlayList().size());
        // The new song is appended after the existing three, at index 3.
        assertEquals(14, app.getPlayList().get(3).getMusicid());
        // Playback is on music id 1, the album's first song, not on the song just added.
        assertEquals(1, JalsarexApplication.playerBinder.getMusicId());
    }

    /** Opens album 1, waits for its songs and presses "play all"; returns once the player plays. */
    private static void playAll() throws Exception {
        NewAlbumActivity album = Robolectric.buildActivity(NewAlbumActivity.class,
                new Intent().putExtra("AblumId", "1")).setup().get();
        final ListView songs = (ListView) album.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> songs.getAdapter() != null));
        // Play all is pressed only after the adapter exists, so the album's songs have loaded.
        album.findViewById(R.id.play_all_layout).performClick();
        assertTrue(Host.waitFor(10000, () -> JalsarexApplication.playerBinder.isPlaying()));
    }
}
