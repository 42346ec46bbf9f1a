/*
 * Checks the FM tab of NewMainActivity from start to end. Registered songs and a connected player
 * come first. The menu cell at index 2 then switches the main screen to the FM channel list, which
 * is compared with the backend's fmChannels. Pressing a row's play button loads that channel's
 * songs into the application's play list and shows the first song in the bottom bar. Clicking the
 * row itself opens FmMusicActivity for the channel.
 */
package com.jalsarex.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.FmMusicActivity;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** the FM tab lists the channels, plays one into the mini bar, and opens a channel's song list. */
@RunWith(RobolectricTestRunner.class)
public class FmRadioTest {

    @Test
    public void fmTabPlaysChannelAndOpensItsSongs() throws Exception {
        Backend b = Host.backend();
        Host.registerSongs(b);
        final JalsarexApplication app = Host.connectPlayer();
        // playerBinder is a static field that connectPlayer must have set before any playback
        // check, or the isPlaying calls below would throw.
        assertNotNull(JalsarexApplication.playerBinder);
        final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.grid_main_menu);
        // A GridView item click needs a view, so the cell at position 2 is inflated from the
        // adapter and passed with position and id 2.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        assertEquals("FM", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_bottom_layout).getVisibility());
        final ListView fm = (ListView) main.findViewById(R.id.recommend_fm_list);
        // Waits for at least two rows, so the list has been filled from the backend before row 0
        // is compared with the first fmChannels entry.
        assertTrue(Host.waitFor(10000, () -> fm.getAdapter() != null && fm.getAdapter().getCount() > 1));
        JSONObject channel = (JSONObject) b.read(() -> b.list("fmChannels").get(0));
        View row = fm.getAdapter().getView(0, null, fm);
        assertEquals(channel.getString("styleName"), ((TextView) row.findViewById(R.id.fm_name)).getText().toString());

        row.findViewById(R.id.ibtn_fm_music).performClick();
        final JSONObject first = Songs.song(b, channel.getJSONArray("songIds").getIntValue(0));
        final TextView barName = (TextView) main.findViewById(R.id.music_name);
        assertTrue(Host.waitFor(10000, () -> JalsarexApplication.playerBinder.isPlaying()
                && first.getString("songName").equals(barName.getText().toString())));
        // The whole channel becomes the play list, so a channel with 5 songIds gives a play list
        // of 5; after this one play the channel's playCount in the backend reads 1.
        assertEquals(channel.getJSONArray("songIds").size(), app.getPlayList().size());
        assertEquals(1, (int) b.read(() -> b.find("fmChannels", "styleId", channel.get("styleId")).getIntValue("playCount")));

        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FmMusicActivity.class.getName(), open.getComponent().getClassName());
        FmMusicActivity songs = Robolectric.buildActivity(FmMusicActivity.class, open).setup().get();
        final ListView list = (ListView) songs.findViewById(R.id.fm_music_list);
        // The song list has one row more than the channel has songIds: 5 songs give 6 rows.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null
                && list.getAdapter().getCount() == channel.getJSONArray("songIds").size() + 1));
        assertEquals(channel.getString("styleName"), ((TextView) songs.findViewById(R.id.user_name)).getText().toString());
    }
}
