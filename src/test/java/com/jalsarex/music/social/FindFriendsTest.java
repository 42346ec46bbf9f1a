/*
 * Robolectric tests for finding other users: a nick name search and an unknown name, following
 * recommended musicians, and the nearby users list. A contacts provider that refuses every query
 * stands in for a device without contacts permission. Location tests share two helpers: one logs
 * user 1 in with GPS on and no fix, and the other sends a fix. The order of those two calls
 * against the building of NearbyActivity decides whether the first load has a place. Results are
 * compared with rows read from the Backend through b.read.
 */
package com.jalsarex.music.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.FindFriendActivity;
import com.jalsarex.music.activity.NearbyActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SingerActivity;
import com.jalsarex.music.activity.UnConcernMusicianActivity;
import com.jalsarex.music.entity.NearbyUser;
import com.jalsarex.music.entity.RmdSingerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** find users by nick name (and an unknown one), follow recommended musicians, users nearby. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    /**
     * Sets the word and dispatches only an ENTER key-down event, which is what makes the screen
     * run the search; no key-up follows.
     */
    static void search(FindFriendActivity find, String word) {
        EditText input = (EditText) find.findViewById(R.id.search_friend_edit);
        input.setText(word);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchFindsUserByNickAndReportsUnknownName() throws Exception {
        Host.backend();
        OlderMainTest.login("13800000001", "123456");
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        search(find, "阿雅");
        final ListView found = (ListView) find.findViewById(R.id.recommend_dynamic_list);
        // The results list can hold an adapter while it is hidden, so the wait also requires it to
        // be shown.
        assertTrue(Host.waitFor(10000, () -> found.getAdapter() != null && found.isShown()));
        // Searching by that nick name finds the user whose id is 2 as the first row.
        assertEquals(2, ((RmdSingerList) found.getAdapter().getItem(0)).getUdId());

        // The same screen is reused, so the second search must replace the found list with the
        // no-result text.
        search(find, "无此人");
        final TextView none = (TextView) find.findViewById(R.id.no_dynamic_txt);
        assertTrue(Host.waitFor(10000, () -> "没有搜索到“无此人”相关的用户".equals(none.getText().toString())));
        assertTrue(none.isShown());
    }

    @Test
    public void recommendedMusiciansAreFollowedInOneTap() throws Exception {
        Backend b = Host.backend();
        OlderMainTest.login("13800000002", "abcdef");
        UnConcernMusicianActivity recommend = Robolectric.buildActivity(UnConcernMusicianActivity.class).setup().get();
        final GridView grid = (GridView) recommend.findViewById(R.id.recommend_musicians);
        assertTrue(Host.waitFor(10000, () -> grid.getAdapter() != null));
        // The musician total is read from the backend inside b.read rather than fixed, so the
        // checks follow whatever the seed data holds.
        int musicians = b.read(() -> b.list("musicians").size());
        assertEquals(musicians - 1, grid.getAdapter().getCount()); // all but the one user 2 follows
        recommend.findViewById(R.id.one_key_concern).performClick();
        assertTrue(Host.waitFor(10000, () -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        // After the one-tap follow, user 2 has a like for every musician: for example, with 6
        // musicians the grid shows 5, and these 5 plus the one already followed give 6.
        assertEquals(musicians, (int) b.read(() -> b.filter("likes", "userId", 2).size()));
    }

    /** The contacts of a device that has not let the app read them. */
    public static class DeniedContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsNotAllowedAskTheUserToAllowThem() throws Exception {
        Host.backend();
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        // Creating the provider under the contacts authority makes the app's contact query reach
        // DeniedContacts instead of Robolectric's default.
        Robolectric.buildContentProvider(DeniedContacts.class).create(contacts);
        Robolectric.buildActivity(FindFriendActivity.class).setup();
        // The screen answers the refused query with an alert dialog, whose title is read through
        // its shadow.
        assertEquals("通讯录权限不可用", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    /** A logged-in user who allows location, with GPS on and no fix yet. */
    static LocationManager loggedInWithGpsOn() throws Exception {
        OlderMainTest.login("13800000001", "123456");
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted before GPS is enabled, and no location is simulated, so the app
        // sees a provider with no fix yet.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** GPS reports a place near the backend's other users. */
    static void fixNearTheOthers(LocationManager lm) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The latitude set here is the value later expected back as userX in the backend's
        // userLocations row.
        here.setLatitude(30.65);
        here.setLongitude(104.05);
        // simulateLocation delivers the fix to listeners on the manager and records it as the last
        // known location.
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void nearbySendsThePlaceOnlyOnceAFixHasCome() throws Exception {
        Backend b = Host.backend();
        LocationManager lm = loggedInWithGpsOn();

        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        // Waits one second only to let time pass; the result is ignored. Without a fix, no request
        // to the location-saving endpoint may appear in the backend's request log.
        Host.waitFor(1000, () -> false);
        assertFalse(b.read(() -> b.requests.toString().contains("findAction_doEditeAdd.do")));
        fixNearTheOthers(lm);
        // The fix comes after the screen was built, so the reset button is tapped to make it look
        // for the place again and send it.
        nearby.findViewById(R.id.reset_location).performClick();
        final ListView users = (ListView) nearby.findViewById(R.id.nearby_users_list);
        assertTrue(Host.waitFor(10000, () -> users.getAdapter() != null));
        // The stored userX matches the simulated latitude to within 1e-6.
        assertEquals(30.65, b.read(() -> b.find("userLocations", "userId", 1)).getDoubleValue("userX"), 1e-6);
    }

    @Test
    public void nearbyListsOthersNearestFirstAndKeepsThePlace() throws Exception {
        Backend b = Host.backend();
        LocationManager lm = loggedInWithGpsOn();
        // Here the fix exists before the screen is built, so its first load already has a place.
        fixNearTheOthers(lm);

        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        final ListView users = (ListView) nearby.findViewById(R.id.nearby_users_list);
        assertTrue(Host.waitFor(10000, () -> users.getAdapter() != null));
        // Two nearby users plus one footer item make three adapter items.
        assertEquals(2 + 1, users.getAdapter().getCount()); // and the footer
        // User 3 is the nearest to the simulated place, so it is listed first.
        assertEquals(3, ((NearbyUser) users.getAdapter().getItem(0)).getUdId());
        JSONObject mine = b.read(() -> b.find("userLocations", "userId", 1));
        assertEquals(30.65, mine.getDoubleValue("userX"), 1e-6);

        // Musicians from find friends: nearest first, then by heat in another order.
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        find.findViewById(R.id.jalsarex_layout).performClick();
        // SingerActivity is built from the intent FindFriendActivity started, so any extras it
        // passes are kept.
        SingerActivity singers = Robolectric.buildActivity(SingerActivity.class,
                shadowOf(find).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) singers.findViewById(R.id.singer_list);
        // A count above one waits past a list holding only a single item.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        final String nearest = names(list);
        assertTrue(nearest.indexOf("小河") < nearest.indexOf("石头乐队")); // 成都 before 北京
        singers.findViewById(R.id.btn_heat).performClick();
        // The heat order is loaded after the tap, so the check polls until the joined names differ
        // from the nearest-first string.
        assertTrue(Host.waitFor(10000, () -> !nearest.equals(names(list))));
        assertTrue(names(list).indexOf("石头乐队") < names(list).indexOf("小河")); // more played
    }

    /**
     * Joins nicknames with a space after each; items that are not RmdSingerList, such as a footer,
     * add an empty name, so indexOf on the result tells which of two names comes first.
     */
    static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            out.append(o instanceof RmdSingerList ? ((RmdSingerList) o).getUdNickname() : "").append(' ');
        }
        return out.toString();
    }
}
