package com.jalsarex.music.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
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

import backend.Backend;

/** J56: search by a word on the tabs, the word kept in the history, an empty or unknown word. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static void enter(MainSearchActivity search, String word) {
        EditText input = (EditText) search.findViewById(R.id.round);
        input.setText(word);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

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

        final ListAdapter musicians = results(search);
        search.findViewById(R.id.id_tab_music_ll).performClick();
        assertTrue(Host.waitFor(10000, () -> results(search) != musicians));
        int songs = b.read(() -> b.filter("songs", "owner", 1).size());
        assertEquals(songs + 1, results(search).getCount());
        assertEquals("夜航乐队", ((MusicDo) results(search).getItem(0)).getSinger());

        // The word went into the history; the history screen hands it back when tapped.
        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        ListView rows = (ListView) history.findViewById(R.id.last_search_list);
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
        Host.waitFor(500, () -> false);
        assertFalse(b.read(() -> b.requests.toString().contains("iosNew_getSearchs.do")));
        assertEquals(View.VISIBLE, search.findViewById(R.id.popup_search_layout).getVisibility());

        enter(search, "无此乐队");
        final TextView none = (TextView) search.findViewById(R.id.no_key_code);
        assertTrue(Host.waitFor(10000, () -> "抱歉，未找到“无此乐队”的相关结果。".equals(none.getText().toString())));
        assertTrue(none.isShown());
    }
}
