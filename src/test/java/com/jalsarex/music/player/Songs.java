/*
 * Gathers the steps player tests share: logging in, starting album 1's queue through its play-all
 * control, opening the full player from a screen's bottom bar, and reading a song row from the
 * backend. Every step drives real activities under Robolectric and polls with Host.waitFor until
 * the app's asynchronous work shows up. Callers therefore receive screens that are already loaded
 * or already playing. The class holds no state of its own; what it reads lives in Host, the
 * backend and JalsarexApplication.
 */
package com.jalsarex.music.player;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.service.PlayerService;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test side of playback: the media the player asks for, and the player bound as the app binds it. */
final class Songs {
    static final int DURATION = Host.SONG_DURATION;

    /**
     * Private, so the class only serves as a holder of static steps.
     */
    private Songs() {
    }

    /** Logs a stored user in through the login screen. */
    static void login(String phone, String password) throws Exception {
        Host.login(phone, password);
    }

    /** Opens album 1 and presses "play all", as a user starts a queue; returns once it plays. */
    static NewAlbumActivity playAlbum() throws Exception {
        NewAlbumActivity album = Robolectric.buildActivity(NewAlbumActivity.class,
                new Intent().putExtra("AblumId", "1")).setup().get();
        final ListView songs = (ListView) album.findViewById(R.id.sub_musicer_list);
        // Waits for more than two rows, so play all is pressed only once the album's songs are
        // listed.
        assertTrue(Host.waitFor(10000, () -> songs.getAdapter() != null && songs.getAdapter().getCount() > 2));
        album.findViewById(R.id.play_all_layout).performClick();
        // The step returns only after the player binder kept on the application reports playing,
        // and fails after ten seconds.
        assertTrue(Host.waitFor(10000, () -> JalsarexApplication.playerBinder.isPlaying()));
        return album;
    }

    /** Opens the full player from the bottom bar of a screen that shows it. */
    static PlayerActivity openPlayer(Activity from) {
        from.findViewById(R.id.music_layout).performClick();
        // Under Robolectric the click launches nothing; the shadow records the intent, and the
        // player screen is built from it by hand.
        Intent open = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
    }

    /**
     * Runs the lookup inside b.read, the way every backend query in these tests is made.
     */
    static JSONObject song(Backend b, int id) throws Exception {
        return b.read(() -> b.find("songs", "id", id));
    }
}
