/*
 * Tests room browsing: the main screen's second menu entry shows recommended rooms with prices and
 * cities, and a row opens the room detail. The detail shows location, prices and remaining card
 * uses, opens a photo gallery, removes a favourite and hands the room on to booking. The helpers
 * login, next and openRoom are also used by the other rehearsal tests to sign user 1 in, to take
 * the activity most recently started, and to open a room once its data has loaded.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.activity.CoverDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.activity.RehearseRoomDetailActivity;
import com.jalsarex.music.application.JalsarexApplication;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** browse rooms on the main screen's tab 1; room detail, photos and favouriting. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /** Logs user 1 in through the login screen, as a user does. */
    static void login() throws Exception {
        Host.login("13800000001", "123456");
    }

    /** The next activity any screen started. */
    static Intent next() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
        // the following one, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static RehearseRoomDetailActivity openRoom(String id) throws Exception {
        // The room id is passed as the string extra superId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RehearseRoomDetailActivity.class)
                .putExtra("superId", id);
        final RehearseRoomDetailActivity detail = Robolectric.buildActivity(RehearseRoomDetailActivity.class, intent)
                .setup().get();
        final TextView name = detail.findViewById(R.id.rehearsal_name);
        // The name fills in only when the room's data arrives, so callers can read the other
        // fields right after this returns.
        assertTrue(Host.waitFor(10000, () -> name.getText().length() > 0));
        return detail;
    }

    @Test
    public void tabOneListsRoomsWithPricesAndOpensOne() throws Exception {
        Host.backend();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        GridView menu = main.findViewById(R.id.grid_main_menu);
        // Position 1 is the second menu entry, which must switch the pager to page 1.
        menu.performItemClick(null, 1, 1);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.new_main_pager)).getCurrentItem());
        final ListView rooms = main.findViewById(R.id.recommend_reh_list);
        // The adapter stays null until the rooms load, so it is checked before its count of 4.
        assertTrue(Host.waitFor(10000, () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 4));
        View row = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("声场排练室A", ((TextView) row.findViewById(R.id.item_reh_room_name)).getText().toString());
        assertEquals("¥60.00/80.00", ((TextView) row.findViewById(R.id.item_reh_money)).getText().toString());
        assertEquals("成都", ((TextView) row.findViewById(R.id.item_reh_cities)).getText().toString());
        row.performClick();
        Intent open = next();
        assertEquals(RehearseRoomDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("superId"));
    }

    @Test
    public void detailShowsRoomPhotosFavouriteAndBooking() throws Exception {
        Backend b = Host.backend();
        login();
        final RehearseRoomDetailActivity detail = openRoom("1");
        assertEquals("四川 成都 武侯区", ((TextView) detail.findViewById(R.id.location_txt)).getText().toString());
        // Unlike the list row, the detail shows the prices with a trailing slash and no currency
        // sign.
        assertEquals("60.00/80.00/", ((TextView) detail.findViewById(R.id.room_money_txt)).getText().toString());
        final TextView left = detail.findViewById(R.id.times_card_left_num);
        assertTrue(Host.waitFor(5000, () -> "剩余3次".equals(left.getText().toString())));

        detail.findViewById(R.id.reh_room_img).performClick();
        Intent photos = next();
        assertEquals(CoverDetailActivity.class.getName(), photos.getComponent().getClassName());
        Activity cover = Robolectric.buildActivity(CoverDetailActivity.class, photos).setup().get();
        assertEquals(1, ((ViewPager) cover.findViewById(R.id.viewpager)).getAdapter().getCount());

        // user 1 keeps room 1 among the favourites: the star shows it, a tap takes it away
        final View collect = detail.findViewById(R.id.collect_btn_of_title);
        // The star's tag holds the favourite state as the string 1 or 0, set when the favourite
        // lookup finishes.
        assertTrue(Host.waitFor(5000, () -> "1".equals(collect.getTag())));
        collect.performClick();
        assertTrue(Host.waitFor(10000, () -> "0".equals(collect.getTag())));
        // After the tap no favourite is left at all, so the stored data held only this one.
        assertEquals(0, (int) b.read(() -> b.list("favorites").size()));

        detail.findViewById(R.id.go_buy_reh_room).performClick();
        Intent book = next();
        assertEquals(RehSelectionActivity.class.getName(), book.getComponent().getClassName());
        // The booking screen gets the room id and the remaining card uses as strings under keys
        // starting with a capital S and T, unlike superId.
        assertEquals("1", book.getStringExtra("SuperId"));
        assertEquals("3", book.getStringExtra("TimesCard"));
    }
}
