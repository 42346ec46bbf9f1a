/*
 * Robolectric tests that open the chart, topic, event and style screens against the in-process
 * Backend and check what they list. Each test gets the store from Host.backend() and in some cases
 * seeds or empties its lists through b.read. It then builds a screen with start(), passing string
 * extras, and uses Host.waitFor until rows() reports the expected count. The song chart test also
 * connects the player through Host.connectPlayer, so that tapping play-all can be checked against
 * the binder's current song id.
 */
package com.jalsarex.music.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.MusActActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SearchStyleActivity;
import com.jalsarex.music.activity.SearchStyleMusicerActivity;
import com.jalsarex.music.activity.SubMusicActivity;
import com.jalsarex.music.activity.SubMusicerActivity;
import com.jalsarex.music.activity.TopicActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** charts counted from stored plays (the song chart lists and plays its songs), topics, events and the style catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /** Rows of a list less its footers, -1 while it has no adapter. */
    static int rows(ListView list) {
        // The adapter a ListView returns counts its footer views too, so they are subtracted: with
        // two songs and one footer the adapter reports 3 and this returns 2. Returning -1 before
        // an adapter is set keeps a waiting check from mistaking an unloaded list for an empty
        // one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Builds an activity through its whole start-up lifecycle. The extras are alternating key and
     * value strings, so start(X.class, "TopicType", "topic") puts the single extra
     * TopicType=topic. An odd number of strings makes extras[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static <T extends android.app.Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Stores three plays by user 2 before the musician chart opens: song 6 twice and song 7 once.
     * The chart is then expected to show six musicians under a TOP 6 caption, with a given
     * musician first.
     */
    @Test
    public void weeklyChartsCountStoredPlays() throws Exception {
        Backend b = Host.backend();
        for (int songId : new int[] {6, 7, 6}) {
            JSONObject play = new JSONObject();
            play.put("songId", songId);
            play.put("userId", 2);
            play.put("time", System.currentTimeMillis());
            // The play is appended through b.read, the same call these tests use for every change
            // to the store.
            b.read(() -> b.list("plays").add(play));
        }
        SubMusicerActivity musicians = start(SubMusicerActivity.class);
        final ListView list = musicians.findViewById(R.id.sub_musicer_list);
        // Six data rows are awaited rather than checked once, because the list fills after the
        // activity has started.
        assertTrue(Host.waitFor(10000, () -> rows(list) == 6));
        assertEquals("电波实验室", ((RmdSingerList) list.getAdapter().getItem(0)).getUdRealname());
        assertEquals("音乐人排行(TOP 6)", ((TextView) musicians.findViewById(R.id.list_layout_txt)).getText().toString());
        // new_btn switches the chart to another ordering. The check reads item 0 on each try,
        // because the first musician only changes once the new results are shown.
        musicians.findViewById(R.id.new_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> "小河".equals(((RmdSingerList) list.getAdapter().getItem(0)).getUdRealname())));

        // Songs are registered and the player is connected before the song chart opens, so that a
        // click on list_layout can start playback.
        Host.registerSongs(b);
        JalsarexApplication app = Host.connectPlayer();
        SubMusicActivity songs = start(SubMusicActivity.class);
        final TextView playAll = songs.findViewById(R.id.list_layout_txt);
        final ListView songList = songs.findViewById(R.id.sub_musicer_list);
        // The caption, with its leading space, and the row count are awaited together: both must
        // reflect the same 14 songs.
        assertTrue(Host.waitFor(10000, () -> playAll.getText().toString().equals(" 播放全部(TOP 14)") && rows(songList) == 14));
        songs.findViewById(R.id.list_layout).performClick();
        assertTrue(Host.waitFor(10000, () -> JalsarexApplication.playerBinder.isPlaying()));
        // Play-all must start from the chart's first row, so the binder's current id has to equal
        // row 0's id.
        assertEquals(((MusicDo) songList.getAdapter().getItem(0)).getId(), JalsarexApplication.playerBinder.getMusicId());
    }

    /**
     * With the song store emptied, the chart hides its list. After the songs are put back, new_btn
     * must list every stored song and show the list again, so this ordering does not depend on
     * stored plays.
     */
    @Test
    public void anEmptyWeekStillShowsTheNewestSongs() throws Exception {
        Backend b = Host.backend();
        // The songs array is cloned before it is cleared so that it can be restored; fastjson's
        // clone copies the backing list, so clear() leaves this copy intact.
        JSONArray songs = b.read(() -> (JSONArray) b.list("songs").clone());
        // clear() returns nothing, so the block returns null to give b.read a result.
        b.read(() -> { b.list("songs").clear(); return null; });
        SubMusicActivity chart = start(SubMusicActivity.class);
        final ListView list = chart.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> list.getVisibility() == View.GONE));
        b.read(() -> b.list("songs").addAll(songs));
        chart.findViewById(R.id.new_btn).performClick();
        // rows() equals songs.size() only when every restored song is listed.
        assertTrue(Host.waitFor(10000, () -> rows(list) == songs.size()));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * The TopicType extra selects the topic or radio mode of TopicActivity, and the events screen
     * is opened with ExtraType "0".
     */
    @Test
    public void topicsAndEventsAreListed() throws Exception {
        Host.backend();
        TopicActivity topics = start(TopicActivity.class, "TopicType", "topic");
        final ListView topicList = topics.findViewById(R.id.topic_list);
        assertTrue(Host.waitFor(10000, () -> rows(topicList) == 3));
        assertEquals("电子实验夜", ((BroadCastSubject) topicList.getAdapter().getItem(0)).getTitle());
        TopicActivity radio = start(TopicActivity.class, "TopicType", "radio");
        final ListView radioList = radio.findViewById(R.id.topic_list);
        assertTrue(Host.waitFor(10000, () -> rows(radioList) == 1));

        MusActActivity events = start(MusActActivity.class, "ExtraType", "0");
        final ListView eventList = events.findViewById(R.id.mus_actives_list);
        assertTrue(Host.waitFor(10000, () -> rows(eventList) == 3));
        // For the events, only a non-empty name on the first one is checked.
        assertTrue(((ActiveList) eventList.getAdapter().getItem(0)).getAtiveName().length() > 0);
    }

    @Test
    public void styleLeadsToItsMusiciansAndUnknownStyleIsNotFound() throws Exception {
        Host.backend();
        SearchStyleActivity styles = start(SearchStyleActivity.class);
        final ExpandableListView tree = styles.findViewById(R.id.expandableListView);
        // The expandable adapter stays null until the style catalogue has loaded.
        assertTrue(Host.waitFor(10000, () -> tree.getExpandableListAdapter() != null));
        assertEquals(4, tree.getExpandableListAdapter().getGroupCount());
        tree.expandGroup(0);
        // Idling the main looper lets the expanded group lay out its children before a flat
        // position is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // In the flat positions of the tree, group 0 is at 0, its first child at 1 and its second
        // child at 2, so this clicks the second style. That click starts the musician search with
        // the style as keyCode.
        tree.performItemClick(null, 2, tree.getItemIdAtPosition(2));
        Intent next = shadowOf(styles).getNextStartedActivity();
        assertEquals("后摇", next.getStringExtra("keyCode"));
        // Robolectric records the started intent instead of launching the screen, so the next
        // screen is built from it here.
        SearchStyleMusicerActivity found = Robolectric.buildActivity(SearchStyleMusicerActivity.class, next).setup().get();
        final ListView musicians = found.findViewById(R.id.sub_musicer_list);
        assertTrue(Host.waitFor(10000, () -> rows(musicians) == 1));
        assertEquals("夜航乐队", ((RmdSingerList) musicians.getAdapter().getItem(0)).getUdRealname());

        // Typing a style with no entry and sending an Enter key-down must show the not-found
        // message with the typed term quoted.
        EditText input = styles.findViewById(R.id.round);
        input.setText("古典");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final TextView empty = styles.findViewById(R.id.no_dynamic_txt);
        assertTrue(Host.waitFor(10000, () -> empty.getText().toString().equals("抱歉,未找到“古典”相关结果")));
    }
}
