/*
 * Robolectric tests for the main search screen: a word searched on the musician and music tabs,
 * its song menu, the history screen returning the word, and an empty and an unknown word. A helper
 * types a word and sends ENTER; another returns the results adapter only when it holds more than
 * one row. The tests always expect one row more than the results. Paging is tested by adding 25
 * matching musicians to the backend, loading a second page with a drag, then searching a new word.
 * Each test reads the backend's lists and request log through b.read to compare with the screen.
 */
package com.jalsarex.music.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.MainSearchActivity;
import com.jalsarex.music.acitivtynew.SearchHistoryActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.RmdSingerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;

/** search by a word on the tabs, the word kept in the history, an empty or unknown word. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Sets the word in the search box and dispatches only an ENTER key-down, which starts the
     * search.
     */
    static void enter(MainSearchActivity search, String word) {
        EditText input = (EditText) search.findViewById(R.id.round);
        input.setText(word);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Gives null while there is no adapter or at most one row; since every expected count is the
     * results plus one, a count of 1 means no results have arrived.
     */
    static ListAdapter results(MainSearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.list_serach_details);
        return list.getAdapter() == null || list.getAdapter().getCount() <= 1 ? null : list.getAdapter();
    }

    @Test
    public void searchesTabsAndKeepsTheWordInHistory() throws Exception {
        Backend b = Host.backend();
        final MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        enter(search, "夜航");
        assertTrue(Host.waitFor(10000, () -> results(search) != null));
        assertEquals("夜航乐队", ((RmdSingerList) results(search).getItem(0)).getUdNickname());
        assertEquals(View.VISIBLE, search.findViewById(R.id.popup_details).getVisibility());

        // The musician adapter is kept so the tab switch can be detected by a new adapter instance
        // rather than by a count.
        final ListAdapter musicians = results(search);
        search.findViewById(R.id.id_tab_music_ll).performClick();
        assertTrue(Host.waitFor(10000, () -> results(search) != musicians));
        // Songs owned by musician 1 are counted in the backend, and the list holds that many plus
        // the extra row.
        int songs = b.read(() -> b.filter("songs", "owner", 1).size());
        assertEquals(songs + 1, results(search).getCount());
        assertEquals("夜航乐队", ((MusicDo) results(search).getItem(0)).getSinger());
        // a song's "more" button opens its menu with its five rows
        ListView list = (ListView) search.findViewById(R.id.list_serach_details);
        // A fresh view for row 0 is built from the adapter and its more button clicked; the menu
        // appears in a dialog, whose list is filled asynchronously.
        results(search).getView(0, null, list).findViewById(R.id.music_more).performClick();
        final ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.musician_menu_list);
        assertTrue(Host.waitFor(10000, () -> menu.getAdapter() != null));
        assertEquals(5, menu.getAdapter().getCount());

        // The word went into the history; the history screen hands it back when tapped.
        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        ListView rows = (ListView) history.findViewById(R.id.last_search_list);
        // Row 0 of the history is the word just searched, and tapping it finishes the screen with
        // RESULT_OK and the word under the History extra.
        rows.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        Intent back = shadowOf(history).getResultIntent();
        assertEquals("夜航", back.getStringExtra("History"));
    }

    @Test
    public void emptyWordSendsNothingAndUnknownWordIsReported() throws Exception {
        Backend b = Host.backend();
        final MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        enter(search, "");
        // Half a second passes with no condition to meet; then the request log must not name the
        // search endpoint, since an empty word sends nothing.
        Host.waitFor(500, () -> false);
        assertFalse(b.read(() -> b.requests.toString().contains("iosNew_getSearchs.do")));
        // The search pop-up stays visible after an empty word.
        assertEquals(View.VISIBLE, search.findViewById(R.id.popup_search_layout).getVisibility());

        enter(search, "无此乐队");
        final TextView none = (TextView) search.findViewById(R.id.no_key_code);
        assertTrue(Host.waitFor(10000, () -> "抱歉，未找到“无此乐队”的相关结果。".equals(none.getText().toString())));
        assertTrue(none.isShown());
    }

    @Test
    public void newWordAfterLoadMoreStartsAtItsFirstPageAndDeleteRemovesOneCharacter() throws Exception {
        Backend b = Host.backend();
        // Twenty-five copies of musician 1 are added with fresh ids and names 新声0 to 新声24; the
        // copy keeps the original row unchanged, and 25 exceeds one page of 20.
        b.read(() -> { // more musicians named 新声 than one page of 20
            for (int i = 0; i < 25; i++) {
                JSONObject m = (JSONObject) b.find("musicians", "id", 1).clone();
                m.put("id", b.nextId("musicians"));
                m.put("musicianName", "新声" + i);
                b.list("musicians").add(m);
            }
            return null;
        });
        final MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        enter(search, "新声");
        // The first page shows 20 musicians plus the extra row.
        assertTrue(Host.waitFor(10000, () -> results(search) != null && results(search).getCount() == 20 + 1));
        ListView list = (ListView) search.findViewById(R.id.list_serach_details);
        // The last loaded row is selected so the list sits at its end before the drag.
        list.setSelection(19);
        Host.waitFor(200, () -> false);
        View frame = search.findViewById(R.id.refresh_view);
        // A drag from y 400 up to y 200 on the refresh frame pulls up for more; the second page
        // adds the remaining 5, for 25 plus the extra row.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 200, 0));
        assertTrue(Host.waitFor(10000, () -> results(search).getCount() == 25 + 1));

        // A new word shows only its own first page.
        enter(search, "夜航");
        // The wait's result is ignored; the assertion that follows checks that the new word shows
        // one musician plus the extra row, not the 26 rows of the old word.
        Host.waitFor(10000, () -> results(search) != null && results(search).getCount() != 25 + 1);
        assertEquals(1 + 1, results(search).getCount());
        assertEquals("夜航乐队", ((RmdSingerList) results(search).getItem(0)).getUdNickname());

        // One press of Delete removes one character.
        EditText input = (EditText) search.findViewById(R.id.round);
        // The text is four characters with the cursor after the last, so one DEL key-down leaves
        // three.
        input.setText("夜航乐队");
        input.setSelection(4);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("夜航乐", input.getText().toString());
    }
}
