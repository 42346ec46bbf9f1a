/*
 * Opens the song menu from the song list of FM style 1 through menu(), which picks the first song
 * not yet liked and returns the started MusicMenuDialog. One test logs in and likes the song from
 * menu row 1. The like must then show in the menu's count, in the backend's likes with user and
 * song ids, and in MineFavoriteActivity. The other test stays logged out, registers one share
 * client with the package manager, and shares from menu row 0 through the share board.
 */
package com.jalsarex.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.FmMusicActivity;
import com.jalsarex.music.acitivtynew.MineFavoriteActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.ui.MusicMenuDialog;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** the song menu, favourites, sharing a song: liked from the menu, listed under favourites, shared to a client. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    /** Opens the menu of the first song of FM style 1 that the user has not liked yet. */
    static MusicMenuDialog menu(MusicDo[] picked) throws Exception {
        FmMusicActivity list = Robolectric.buildActivity(FmMusicActivity.class,
                new Intent().putExtra("FmStyleId", "1").putExtra("FmStyle", "x")).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.fm_music_list);
        // The scan below has a precondition: some row must hold a MusicDo not yet marked
        // favourite; it walks rows from 0 until it finds one.
        assertTrue(Host.waitFor(10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1));
        int pos = 0;
        while (((MusicDo) rows.getAdapter().getItem(pos)).isFavorite()) {
            pos++;
        }
        // The chosen song goes back through the one-element array, so the caller gets it alongside
        // the returned menu.
        picked[0] = (MusicDo) rows.getAdapter().getItem(pos);
        // The row's more button starts the menu as an activity; its intent is replayed to build
        // MusicMenuDialog.
        rows.getAdapter().getView(pos, null, rows).findViewById(R.id.music_more).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MusicMenuDialog.class.getName(), open.getComponent().getClassName());
        MusicMenuDialog menu = Robolectric.buildActivity(MusicMenuDialog.class, open).setup().get();
        final ListView items = (ListView) menu.findViewById(R.id.music_menu_list);
        assertTrue(Host.waitFor(10000, () -> items.getAdapter() != null));
        return menu;
    }

    /**
     * Returns the detail text of menu row 1, the like count in brackets: "(0)" before liking,
     * "(1)" after.
     */
    static String likes(MusicMenuDialog menu) {
        ListView items = (ListView) menu.findViewById(R.id.music_menu_list);
        return ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.menu_detail)).getText().toString();
    }

    @Test
    public void likeFromMenuIsStoredAndListedInFavourites() throws Exception {
        final Backend b = Host.backend();
        Songs.login("13800000001", "123456");
        MusicDo[] picked = new MusicDo[1];
        final MusicMenuDialog menu = menu(picked);
        final int id = picked[0].getId();
        assertEquals("(0)", likes(menu));
        ListView items = (ListView) menu.findViewById(R.id.music_menu_list);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertTrue(Host.waitFor(10000, () -> "(1)".equals(likes(menu))));
        // The newest row, the last of likes, must carry userId 1 for the logged-in account and
        // objectId equal to the picked song's id.
        JSONObject like = (JSONObject) b.read(() -> b.list("likes").get(b.list("likes").size() - 1));
        assertEquals(1, like.getIntValue("userId"));
        assertEquals(id, like.getIntValue("objectId"));

        MineFavoriteActivity fav = Robolectric.buildActivity(MineFavoriteActivity.class).setup().get();
        final ListView liked = (ListView) fav.findViewById(R.id.sub_musicer_list);
        // The favourites list may hold rows that are not songs, so only MusicDo items are
        // compared; any row with the picked id passes.
        assertTrue(Host.waitFor(10000, () -> {
            if (liked.getAdapter() == null) {
                return false;
            }
            for (int i = 0; i < liked.getAdapter().getCount(); i++) {
                Object o = liked.getAdapter().getItem(i);
                if (o instanceof MusicDo && ((MusicDo) o).getId() == id) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void shareFromMenuHandsTheSongToTheChosenClient() throws Exception {
        Host.backend();
        // An ACTION_SEND text intent aimed at one package is registered with a resolving activity,
        // so the share board has a client to offer.
        Intent qq = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq");
        ResolveInfo client = new ResolveInfo();
        client.activityInfo = new ActivityInfo();
        client.activityInfo.packageName = "com.tencent.mobileqq";
        client.activityInfo.name = "com.tencent.mobileqq.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(qq, client);
        MusicDo[] picked = new MusicDo[1];
        MusicMenuDialog menu = menu(picked);
        // a visitor's menu asks whether the song is liked and stays open: no login screen
        assertFalse(Host.waitFor(3000, () -> shadowOf(menu).peekNextStartedActivity() != null));
        ListView items = (ListView) menu.findViewById(R.id.music_menu_list);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 4 of the share board starts ACTION_SEND with the song name as subject and text that
        // begins with the singer.
        shadowOf(board).clickOnItem(4);
        Intent sent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(picked[0].getSongName(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(picked[0].getSinger()));
        // The wait's result is ignored; it only gives the toast time to appear before the assert.
        Host.waitFor(2000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());
    }
}
