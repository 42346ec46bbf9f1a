/*
 * Robolectric tests that drive the rehearsal booking screens against the local backend from
 * Host.backend(), after logging in through RoomsTest. The first test checks that the booking hub,
 * with no bookings, shows its empty layout and that its book button starts RehChooseRoomActivity.
 * The second loads the favourites tab, then the nearby tab, sorts it, and picks a city in
 * NewLocationCitiesActivity. It then hands that screen's result back by hand and checks that the
 * city is saved and used again on a new visit. The helper rows polls the static
 * RehChooseRoomActivity.fragments5 list, so each check waits on the tab's own list.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewLocationCitiesActivity;
import com.jalsarex.music.acitivtynew.RehBespeakActivity;
import com.jalsarex.music.acitivtynew.RehChooseRoomActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** the booking hub with no current booking; choose a room among favourites or nearby, sorted, by city. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRoomTest {

    /**
     * Returns -1 while the tab's view, its list or the list's adapter is still missing, so callers
     * can poll it with Host.waitFor until a real count appears. The tests use index 0 for the
     * favourites tab and index 1 for the nearby tab.
     */
    static int rows(int tab) {
        View page = RehChooseRoomActivity.fragments5.get(tab).getView();
        ListView list = page == null ? null : (ListView) page.findViewById(R.id.reh_list);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void hubWithoutBookingsOffersToBook() throws Exception {
        Host.backend();
        RoomsTest.login();
        final RehBespeakActivity hub = Robolectric.buildActivity(RehBespeakActivity.class).setup().get();
        final ListView list = hub.findViewById(R.id.reh_bespeak_list);
        // The list gets its adapter only once the backend has answered, so the count is read after
        // this wait and never before.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.no_detail_layout).getVisibility());
        hub.findViewById(R.id.bespeak_now_btn).performClick();
        assertEquals(RehChooseRoomActivity.class.getName(), RoomsTest.next().getComponent().getClassName());
    }

    @Test
    public void favouritesThenNearbyRoomsOfAChosenCity() throws Exception {
        Host.backend();
        RoomsTest.login();
        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        // GPS is switched on before the screen is built, because setup() runs the activity's
        // create and resume steps, where it can first look at the providers.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RehChooseRoomActivity choose = Robolectric.buildActivity(RehChooseRoomActivity.class).setup().get();
        // For this login the backend's data yields exactly one favourite room.
        assertTrue(Host.waitFor(10000, () -> rows(0) == 1));
        choose.findViewById(R.id.nearby_layout).performClick();
        // The nearby tab's list fills only after its header is tapped; four rooms are expected
        // before any city is chosen.
        assertTrue(Host.waitFor(10000, () -> rows(1) == 4));
        View nearby = RehChooseRoomActivity.fragments5.get(1).getView();
        nearby.findViewById(R.id.btn_isnew).performClick();
        final ListView sorts = nearby.findViewById(R.id.isnew_list);
        // The sort menu is filled after the tap, so the wait is for its three rows to be laid out
        // before a child can be clicked.
        assertTrue(Host.waitFor(5000, () -> sorts.getChildCount() == 3));
        // Child 1 is the second sort row, whose label must then appear on the sort button.
        sorts.getChildAt(1).performClick();
        assertEquals("价格最低", ((TextView) nearby.findViewById(R.id.btn_isnew_txt)).getText().toString());
        final ListView rooms = nearby.findViewById(R.id.reh_list);
        // The list is loaded again in the new order, so the check polls until the named room heads
        // it, building a fresh row view each time.
        assertTrue(Host.waitFor(10000, () -> "声场排练室B".equals(((TextView) rooms.getAdapter().getView(0, null, rooms)
                .findViewById(R.id.rehearsal_room_name)).getText().toString())));

        choose.findViewById(R.id.btn_location).performClick();
        Intent pick = RoomsTest.next();
        assertEquals(NewLocationCitiesActivity.class.getName(), pick.getComponent().getClassName());
        NewLocationCitiesActivity cities = Robolectric.buildActivity(NewLocationCitiesActivity.class, pick).setup().get();
        ListView cityList = cities.findViewById(R.id.total_city_lv);
        assertEquals("北京", ((TextView) cityList.getAdapter().getView(2, null, cityList)
                .findViewById(R.id.city_name_tv)).getText().toString());
        // Position 2 is the row whose name was just checked; the pick only takes effect after the
        // confirm dialog's positive button is pressed.
        cityList.performItemClick(null, 2, 2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(5000, cities::isFinishing));
        assertEquals("北京", app.getPreference("City"));

        // Robolectric does not pass a result between activities built on their own, so the
        // picker's result code and intent are given to the choosing screen as the answer to the
        // original pick intent.
        shadowOf(choose).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("北京", ((TextView) choose.findViewById(R.id.location_txt)).getText().toString());
        // With the city applied, the nearby tab reloads to the two rooms of that city, down from
        // the four it showed before.
        assertTrue(Host.waitFor(10000, () -> rows(1) == 2));

        // a later visit lists the saved city's rooms from its first load
        RehChooseRoomActivity again = Robolectric.buildActivity(RehChooseRoomActivity.class).setup().get();
        again.findViewById(R.id.nearby_layout).performClick();
        // Waiting only for any rows, then requiring exactly two, makes the check fail if the first
        // load showed the four rooms shown before the city was picked.
        assertTrue(Host.waitFor(10000, () -> rows(1) > 0));
        assertEquals(2, rows(1));
    }
}
