/*
 * Checks that each of the main screen's four menu items opens its tab and that each tab shows an
 * expected value from the backend, and that the last tab chosen is remembered. shows() searches a
 * page's view tree, including the first row of any adapter it holds, for an exact text collected
 * by Host.texts. A second NewMainActivity then starts on the saved tab with the menu hidden.
 */
package com.jalsarex.music.acitivtynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** the main screen's menu switches among the four tabs, each showing the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    /** The page shows the text, in its views or in the first row of a list it holds. */
    static boolean shows(View view, String text) {
        // For an adapter view, only row 0 is built here via getView(0, null, parent). The text can
        // thus be found before the list has laid out any rows, but later rows are never searched.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null
                && ((AdapterView<?>) view).getAdapter().getCount() > 0
                && Host.texts(((AdapterView<?>) view).getAdapter().getView(0, null, (ViewGroup) view)).contains(text)) {
            return true;
        }
        // Children are searched depth-first and the first match returns true. The view's own texts
        // are the last fallback.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return Host.texts(view).contains(text);
    }

    @Test
    public void menuSwitchesTabsThatShowBackendDataAndRemembersTheTab() throws Exception {
        Host.backend();
        final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fact_main_menu).getVisibility());
        String[] shown = {"南山民谣", "声场排练室A", "摇滚", "夜航乐队"};
        GridView menu = (GridView) main.findViewById(R.id.grid_main_menu);
        // Tab i is clicked and checked against shown[i] on fragments3.get(i), so both arrays share
        // the tab order.
        for (int tab = 0; tab < 4; tab++) {
            menu.performItemClick(null, tab, tab);
            final String text = shown[tab];
            final Fragment page = main.fragments3.get(tab);
            assertTrue(text, Host.waitFor(8000, () -> page.getView() != null && shows(page.getView(), text)));
        }
        assertEquals("门内现场", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // Tab 3 was clicked last, so "3" is stored under MainChoose. A new main screen then opens
        // its pager on item 3 and hides the menu.
        assertEquals("3", ((JalsarexApplication) main.getApplication()).getPreference("MainChoose"));

        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals(3, ((ViewPager) again.findViewById(R.id.new_main_pager)).getCurrentItem());
        assertEquals(View.GONE, again.findViewById(R.id.fact_main_menu).getVisibility());
    }
}
