/*
 * Robolectric tests of the full player screen and of the player service behind
 * JalsarexApplication.playerBinder. Most tests register songs, connect the player, start an album
 * with Songs.playAlbum and open PlayerActivity with Songs.openPlayer. They then drive the screen
 * by clicks and by advancing the main looper. The checks cover the binder, the queue in
 * app.getPlayList(), stored plays, notifications, call state and the lyric view. On this screen
 * next_btn opens the queue dialog, last_btn switches the play mode and cycle_mode_btn toggles the
 * lyric layout.
 */
package com.jalsarex.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.AppConstants;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.utils.Utils;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;


/** the full player shows the playing song, plays another one picked from its queue, pauses, changes the play mode, opens lyrics. */
@RunWith(RobolectricTestRunner.class)
public class FullPlayerTest {

    @Test
    public void playerPicksFromQueuePausesAndTogglesMode() throws Exception {
        Backend b = Host.backend();
        Host.registerSongs(b);
        // Plays already stored are counted first, so that only the plays this test causes are
        // compared.
        final int seeded = b.read(() -> b.list("plays").size());
        final JalsarexApplication app = Host.connectPlayer();
        final PlayerActivity player = Songs.openPlayer(Songs.playAlbum());
        final TextView name = (TextView) player.findViewById(R.id.music_name);
        // The screen opens on the first song of the queue.
        assertEquals(app.getPlayList().get(0).getMusicname(), name.getText().toString());

        player.findViewById(R.id.next_btn).performClick();
        Dialog queue = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) queue.findViewById(R.id.music_notes);
        // The queue dialog lists every song in the play list.
        assertEquals(app.getPlayList().size(), rows.getAdapter().getCount());
        // Picking row 2 must make it the current song at index 2 and start it; the title is
        // awaited because it changes after the switch.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        final String third = app.getPlayList().get(2).getMusicname();
        assertTrue(Host.waitFor(10000, () -> third.equals(name.getText().toString())
                && JalsarexApplication.playerBinder.getCurrentIndex() == 2 && JalsarexApplication.playerBinder.isPlaying()));
        // The title shown must match the stored songName for that song's id.
        assertEquals(b.read(() -> b.find("songs", "id", app.getPlayList().get(2).getMusicid()).getString("songName")), third);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification with id 1 must name a channel that exists on the notification
        // manager.
        assertNotNull(notices.getNotificationChannel(shadowOf(notices).getNotification(1).getChannelId()));
        // two songs ending on their own (the third, then the first) start the next once each: two plays
        assertTrue(Host.waitFor(10000, () -> b.list("plays").size() == seeded + 2));
        // Each idleFor moves the clock past one song's length plus a second, so one more song ends
        // and stores a play. After the two calls the second song is playing, with four new plays
        // in all.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Songs.DURATION + 1000));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Songs.DURATION + 1000));
        final String second = app.getPlayList().get(1).getMusicname();
        assertTrue(Host.waitFor(10000, () -> second.equals(name.getText().toString()) && b.list("plays").size() >= seeded + 4));
        // A check that is never true only lets two seconds pass, so a late extra play would be
        // included before the exact total is asserted.
        Host.waitFor(2000, () -> false);
        assertEquals(seeded + 4, (int) b.read(() -> b.list("plays").size()));

        // play_btn toggles playback: the first click pauses and the second resumes, and both take
        // effect at once without a wait.
        player.findViewById(R.id.play_btn).performClick();
        assertFalse(JalsarexApplication.playerBinder.isPlaying());
        player.findViewById(R.id.play_btn).performClick();
        assertTrue(JalsarexApplication.playerBinder.isPlaying());

        // One click on last_btn from the starting mode gives single-song loop; the new icon is
        // checked by its resource id.
        player.findViewById(R.id.last_btn).performClick();
        assertEquals(PlayerService.MODE_ONE_LOOP, JalsarexApplication.playerBinder.getPlayMode());
        assertEquals(R.drawable.icon_cycle_mode_new_one,
                shadowOf(((android.widget.ImageButton) player.findViewById(R.id.last_btn)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Ringing and then off-hook pauses playback. When the call goes idle, playback resumes and the
     * position must move past where it stood during the call after one second.
     */
    @Test
    public void musicPausedByAPhoneCallPlaysAgainWhenTheCallEnds() throws Exception {
        Host.registerSongs(Host.backend());
        JalsarexApplication app = Host.connectPlayer();
        Songs.openPlayer(Songs.playAlbum());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(JalsarexApplication.playerBinder.isPlaying());
        int atCall = JalsarexApplication.playerBinder.getCurrentPosition();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(JalsarexApplication.playerBinder.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(JalsarexApplication.playerBinder.getCurrentPosition() > atCall);
    }

    /**
     * Pausing and resuming twice must leave exactly one progress receiver for the screen, not one
     * per resume, and destroying the screen must leave none.
     */
    @Test
    public void thePlayerListensOnceHoweverOftenItResumesAndNotAfterClosing() throws Exception {
        Host.registerSongs(Host.backend());
        JalsarexApplication app = Host.connectPlayer();
        NewAlbumActivity album = Songs.playAlbum();
        album.findViewById(R.id.music_layout).performClick();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        player.pause().resume().pause().resume();
        assertEquals(1, playerReceivers(app));
        player.pause().stop().destroy();
        assertEquals(0, playerReceivers(app));
    }

    /** The player screen's receivers of progress broadcasts on the application. */
    static long playerReceivers(JalsarexApplication app) {
        // Receivers are filtered by their enclosing class, so only receivers declared inside
        // PlayerActivity are counted among all those listening for the progress action.
        return shadowOf(app).getReceiversForIntent(new Intent("com.jalsarex.music.UPDATE_PROGRESS")).stream()
                .filter(r -> r.getClass().getEnclosingClass() == PlayerActivity.class).count();
    }

    @Test
    public void lyricButtonOpensTheCachedLyricsOfThePickedSong() throws Exception {
        Host.registerSongs(Host.backend());
        JalsarexApplication app = Host.connectPlayer();
        PlayerActivity player = Songs.openPlayer(Songs.playAlbum());
        TMusic third = app.getPlayList().get(2);
        // The lyric file is written where the screen looks for it, under the lyric directory and
        // named by the md5 of the host prefix joined with the song's lyric path, so no download is
        // needed.
        File lrc = new File(AppConstants.LYRIC_DIR + Utils.md5("https://www.music-host.example/" + third.getLyricUrl()));
        lrc.getParentFile().mkdirs();
        Files.write(lrc.toPath(), ("[00:00.10]" + third.getMusicname() + "\n").getBytes("utf-8"));
        // Tapped while the first song plays, the lyric button leaves the lyric layout invisible.
        player.findViewById(R.id.cycle_mode_btn).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.lyric_layout).getVisibility());

        player.findViewById(R.id.next_btn).performClick();
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.music_notes);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        // After the third song is picked, the same button shows the lyric layout, and the cached
        // line, which is the song's own name, must appear in the lyric view.
        player.findViewById(R.id.cycle_mode_btn).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.lyric_layout).getVisibility());
        assertTrue(Host.waitFor(5000, () -> Host.texts(player.findViewById(R.id.lyric_view)).contains(third.getMusicname())));
    }

    @Test
    public void aSongWithoutLyricsKeepsTheCoverWhenTheLyricButtonIsTapped() throws Exception {
        Backend b = Host.backend();
        Host.registerSongs(b);
        // Removing song 1's lyricUrl leaves the lyric button nothing to show, so the layout stays
        // invisible.
        b.read(() -> b.find("songs", "id", 1).remove("lyricUrl"));
        Host.connectPlayer();
        PlayerActivity player = Songs.openPlayer(Songs.playAlbum());
        player.findViewById(R.id.cycle_mode_btn).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.lyric_layout).getVisibility());
    }

    @Test
    public void aSongPickedBeforeThePlayerServiceIsBoundIsShownAndItsDurationTaken() throws Exception {
        Host.registerSongs(Host.backend());
        JalsarexApplication app = Host.connectPlayer();
        Songs.playAlbum();
        // the saved queue is there, the service not bound yet
        JalsarexApplication.playerBinder = null;
        TMusic second = app.getPlayList().get(1);
        // PLAYER_CODE "1" with a musicId opens the screen on that queued song; its title has to
        // come from the saved queue while no binder exists.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent()
                .putExtra("PLAYER_CODE", "1").putExtra("musicId", "" + second.getMusicid())).setup().get();
        assertEquals(second.getMusicname(), ((TextView) player.findViewById(R.id.music_name)).getText().toString());
        // A duration broadcast that arrives while the binder is unset must be handled without
        // closing the screen.
        app.sendBroadcast(new Intent("com.jalsarex.music.UPDATE_DURATION").putExtra("com.jalsarex.music.UPDATE_DURATION", 200000));
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isFinishing());
    }

    @Test
    public void playerWithEmptyQueueSaysThereIsNoMusicAndCloses() throws Exception {
        Host.backend();
        JalsarexApplication app = Host.connectPlayer();
        // PLAYER_CODE "2" with nothing queued makes the screen show its no-music dialog.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("PLAYER_CODE", "2")).setup().get();
        Dialog none = ShadowDialog.getLatestDialog();
        assertTrue(none.isShowing());
        // the screen is unlocked while the dialog shows
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling delivers the unlock broadcast; the dialog's button must still work afterwards and
        // close the screen.
        shadowOf(getMainLooper()).idle();
        none.findViewById(R.id.no_music_btn).performClick();
        assertTrue(player.isFinishing());
    }
}
