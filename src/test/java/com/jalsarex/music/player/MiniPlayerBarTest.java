/*
 * Follows one album from Songs.playAlbum() through the bottom bar of NewAlbumActivity. The first
 * song plays and is recorded in the backend's plays with its songId. A notification titled with
 * the song is posted, and a transient loss of audio focus pauses playback. The bar's next and play
 * buttons then skip and toggle, clicking the bar opens PlayerActivity, and sending the
 * notification's delete intent stops playback. Play counts are compared with seeded, the number of
 * plays present before the test.
 */
package com.jalsarex.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.service.AudioFocusService;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** an album plays into the bottom bar, in the background with its notification, and each play is counted. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerBarTest {

    @Test
    public void albumPlaysInBarSkipsPausesAndCountsPlays() throws Exception {
        final Backend b = Host.backend();
        Host.registerSongs(b);
        final int seeded = b.read(() -> b.list("plays").size());
        final JalsarexApplication app = Host.connectPlayer();
        NewAlbumActivity album = Songs.playAlbum();

        View bar = album.findViewById(R.id.music_layout);
        final TextView name = (TextView) bar.findViewById(R.id.music_name);
        final String first = app.getPlayList().get(0).getMusicname();
        final int firstId = app.getPlayList().get(0).getMusicid();
        assertTrue(Host.waitFor(10000, () -> JalsarexApplication.playerBinder.isPlaying() && first.equals(name.getText().toString())));
        // the prepared song is counted for nobody logged in
        assertTrue(Host.waitFor(10000, () -> b.list("plays").size() == seeded + 1));
        // The new play is the row at index seeded, the first after the existing ones: with 3
        // seeded rows it is getJSONObject(3).
        assertEquals(firstId, (int) b.read(() -> b.list("plays").getJSONObject(seeded).getIntValue("songId")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(first, shadowOf(shown).getContentTitle().toString());
        Intent focus = null;
        // Keeps the last started Intent whose component is AudioFocusService; focus stays null if
        // no such start was made.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            focus = AudioFocusService.class.getName().equals(started.getComponent().getClassName()) ? started : focus;
        }
        // another app taking the audio focus for a while pauses the song
        Robolectric.buildService(AudioFocusService.class, focus).create().startCommand(0, 1);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(JalsarexApplication.playerBinder.isPlaying());

        // Skipping works while paused, and the new song is counted too, taking plays to seeded +
        // 2.
        album.findViewById(R.id.player_bottom_next).performClick();
        final String second = app.getPlayList().get(1).getMusicname();
        assertTrue(Host.waitFor(10000, () -> second.equals(name.getText().toString())));
        assertTrue(Host.waitFor(10000, () -> b.list("plays").size() == seeded + 2));

        album.findViewById(R.id.player_bottom_play).performClick();
        assertFalse(JalsarexApplication.playerBinder.isPlaying());
        // The bar still opens the full player while playback is paused, passing PLAYER_CODE "2".
        bar.performClick();
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("2", player.getStringExtra("PLAYER_CODE"));

        // swiping the notification away stops the background playback
        album.findViewById(R.id.player_bottom_play).performClick();
        assertTrue(JalsarexApplication.playerBinder.isPlaying());
        shadowOf(nm).getAllNotifications().get(0).deleteIntent.send();
        assertTrue(Host.waitFor(5000, () -> !JalsarexApplication.playerBinder.isPlaying()));
    }
}
