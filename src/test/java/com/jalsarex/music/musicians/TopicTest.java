/*
 * Covers the topic list with its search, and the article page of topic 1. The list test submits a
 * search with no results and one with a single hit through the activity's onKey handler, then taps
 * the hit and checks the intent opens topic 1's details. The article test waits for the page to
 * load, reads fixed rows from its song and musician lists, collects the topic, and checks that the
 * comment button opens the comment list with superType "12".
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.MusicerCommentActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicActivity;
import com.jalsarex.music.activity.TopicDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** the topic list, searching it, a topic's article; collecting the topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Test
    public void listSearchAndOpenTopic() throws Exception {
        Host.backend();
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class,
                new Intent().putExtra("TopicType", "topic")).setup().get();
        final ListView list = (ListView) topics.findViewById(R.id.topic_list);
        // More than one row (the count may include footers) shows that the full list has loaded
        // before searching.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        EditText search = (EditText) topics.findViewById(R.id.round);
        search.setText("没有这个");
        // The search is submitted by calling the activity's key handler directly with an ENTER
        // key-down event, the way the keyboard would.
        topics.onKey(search, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // With no match, a message quoting the query between curly quotes replaces the list.
        assertTrue(Host.waitFor(10000, () -> "抱歉,未找到\u201C没有这个\u201D相关专题".equals(MusicianProfileTest.text(topics, R.id.no_detail_txt))));
        search.setText("摇滚");
        topics.onKey(search, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Footers are subtracted, so exactly one topic matches the search.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1));
        // Only position 0 is used by the item click, so no row view is passed.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Topic details are keyed by the commId extra, passed as a string.
        assertEquals("1", next.getStringExtra("commId"));
    }

    @Test
    public void topicArticleCollectAndComments() throws Exception {
        final Backend b = Host.backend();
        MusicianProfileTest.login("13800000002", "abcdef");
        final TopicDetailsActivity page = Robolectric.buildActivity(TopicDetailsActivity.class,
                new Intent().putExtra("commId", "1")).setup().get();
        // The test waits until the title and a numeric collect count are both shown, so the count
        // can be parsed later.
        assertTrue(Host.waitFor(10000, () -> "夏日摇滚专题".equals(MusicianProfileTest.text(page, R.id.topic_detils_title))
                && MusicianProfileTest.text(page, R.id.collect_num).matches("\\d+")));
        assertEquals("文：编辑部", MusicianProfileTest.text(page, R.id.text_author_txt));
        assertEquals("夏日摇滚专题", MusicianProfileTest.text(page, R.id.text_content));
        ListView songs = (ListView) page.findViewById(R.id.sub_music_list);
        // Rows are read at a fixed index: row 1 of each list must hold the expected song and
        // musician.
        assertEquals("石头", ((TextView) songs.getAdapter().getView(1, null, songs).findViewById(R.id.music_name)).getText().toString());
        ListView musicians = (ListView) page.findViewById(R.id.sub_musicer_list);
        assertEquals("石头乐队", ((TextView) musicians.getAdapter().getView(1, null, musicians).findViewById(R.id.musicer_name)).getText().toString());
        final String collected = MusicianProfileTest.text(page, R.id.collect_num);
        final int likes = b.read(() -> b.list("likes").size());
        page.findViewById(R.id.collect_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> !collected.equals(MusicianProfileTest.text(page, R.id.collect_num))));
        // Collecting raises the shown count by one and adds one record to likes.
        assertEquals(Integer.parseInt(collected) + 1, Integer.parseInt(MusicianProfileTest.text(page, R.id.collect_num)));
        assertEquals(likes + 1, (int) b.read(() -> b.list("likes").size()));
        page.findViewById(R.id.comment_btn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MusicerCommentActivity.class.getName(), next.getComponent().getClassName());
        // Comments on a topic are opened with superType "12", unlike the "4" used for song
        // comments.
        assertEquals("12", next.getStringExtra("superType"));
    }
}
