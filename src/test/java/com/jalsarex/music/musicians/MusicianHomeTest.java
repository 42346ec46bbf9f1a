/*
 * Builds the main screen with no extras and checks its first tab. The hot-musician list must load
 * and a tapped musician must open NewMusicianActivity. The topic and banner strips are
 * MyHorizontalScrollView instances whose first child holds the item views; these fill in
 * asynchronously, and tapping the first topic must open TopicDetailsActivity.
 */
package com.jalsarex.music.musicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.widget.MyHorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** tab 0 of the main screen shows banners, topics and hot musicians; a musician opens. */
@RunWith(RobolectricTestRunner.class)
public class MusicianHomeTest {

    @Test
    public void homeShowsHotMusiciansAndOpensOne() throws Exception {
        Host.backend();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.musician_main_list);
        final MyHorizontalScrollView topics = (MyHorizontalScrollView) main.findViewById(R.id.musician_topic_list);
        final MyHorizontalScrollView banners = (MyHorizontalScrollView) main.findViewById(R.id.musician_hor_list);
        // The test waits for more than one row, so the list is past any placeholder state before
        // row 0 is read.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.musician_name)).getText().toString();
        assertTrue(name.length() > 0);
        // Only the position 0 matters for the click; the started intent is then checked for
        // NewMusicianActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMusicianActivity.class.getName(), next.getComponent().getClassName());
        // The first child of the topic strip is the container the topic items are added to; it
        // exists before any items do.
        final ViewGroup topicRow = (ViewGroup) topics.getChildAt(0);
        // Topics and banners fill in separately, so both containers must have children; 5000 ms is
        // enough because the musician list has already loaded.
        assertTrue(Host.waitFor(5000, () -> topicRow.getChildCount() > 0
                && ((ViewGroup) banners.getChildAt(0)).getChildCount() > 0));
        topicRow.getChildAt(0).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}
