/*
 * Tests the older rehearsal-room screens against the test backend. roomIds reads room ids from any
 * list, and pickNext moves the booking screen's picker with synthetic touch events. The first test
 * books room 1 for a picked day by adding an order straight into the backend, then checks that the
 * date search leaves it out. The second test walks through favourites, keyword search, comments,
 * and the rules and device screens, which only show the text they are given.
 */
package com.jalsarex.music.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehBespeakNowActivity;
import com.jalsarex.music.activity.RehCommentActivity;
import com.jalsarex.music.activity.RehFavoriteActivity;
import com.jalsarex.music.activity.RehMineSettingActivity;
import com.jalsarex.music.activity.RehRoomDetailRulesActivity;
import com.jalsarex.music.activity.RehRoomDeviceDetailActivity;
import com.jalsarex.music.activity.RehRoomListActivity;
import com.jalsarex.music.entity.OrderComment;
import com.jalsarex.music.entity.RehearsalRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** the older rehearsal screens: free rooms by date, favourites, room search, evaluations, rules. */
@RunWith(RobolectricTestRunner.class)
public class RehearsalScreensTest {

    /**
     * An absent adapter gives an empty list. Every item is cast to RehearsalRoom, so an adapter
     * holding any other type fails the test.
     */
    static List<Integer> roomIds(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((RehearsalRoom) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** Drags the picker up by one row, as a finger would, and confirms it. */
    static void pickNext(RehBespeakNowActivity screen) throws Exception {
        final View picker = screen.findViewById(R.id.pickerscrlllview);
        // The height is zero until layout has run. The result is ignored, so if layout never runs,
        // dy below is 0.
        Host.waitFor(1000, () -> picker.getHeight() > 0);
        // dy is a fifth of the picker height. For example, a height of 500 gives dy 100, so the
        // finger moves from y 100 to y 0.
        float dy = picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // All three events share the same down time and event time t. Only the y coordinate
        // changes between them.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - dy, 0));
        // This pause lets the picker settle on its new row before the choice is confirmed.
        Host.waitFor(500, () -> false);
        screen.findViewById(R.id.picker_yes).performClick();
    }

    @Test
    public void freeRoomsByDateLeaveOutBookedOnes() throws Exception {
        final Backend b = Host.backend();
        final RehBespeakNowActivity screen = Robolectric.buildActivity(RehBespeakNowActivity.class).setup().get();
        final TextView title = screen.findViewById(R.id.reh_list_text);
        final ListView list = screen.findViewById(R.id.reh_bespeak_list);
        assertTrue(Host.waitFor(10000, () -> title.getText().toString().equals("推荐排练室")));
        // Before any search, the recommended list shows rooms 1 to 4 in that order.
        assertEquals("[1, 2, 3, 4]", roomIds(list).toString());

        screen.findViewById(R.id.bespeak_seek_btn).performClick();
        // Searching without a date only shows a toast.
        assertTrue(Host.waitFor(10000, () -> "请选择日期".equals(ShadowToast.getTextOfLatestToast())));

        screen.findViewById(R.id.bespeak_seek_date_layout).performClick();
        pickNext(screen);
        String date = ((TextView) screen.findViewById(R.id.bespeak_seek_date)).getText().toString();
        // The shown date is parsed in the default time zone, giving the start of the picked day in
        // milliseconds.
        long day = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        assertTrue(day > System.currentTimeMillis());
        // This order holds room 1 for the whole picked day: 86400000 ms is 24 hours, from day to
        // day + 86400000. The search must therefore treat room 1 as taken. The expected absence of
        // room 4 does not come from this order.
        JSONObject order = JSON.parseObject("{\"orderType\":1,\"orderStatus\":200,\"roomId\":1,\"endTime\":"
                + (day + 86400000L) + ",\"timesDOList\":[{\"startTime\":" + day + ",\"endTime\":" + (day + 86400000L) + "}]}");
        b.read(() -> b.list("orders").add(order));
        screen.findViewById(R.id.bespeak_seek_time_layout).performClick();
        // The time picker is confirmed without being moved, and its default is one hour.
        screen.findViewById(R.id.picker_yes).performClick();
        assertEquals("1小时", ((TextView) screen.findViewById(R.id.pick_times)).getText().toString());
        screen.findViewById(R.id.bespeak_seek_btn).performClick();
        // The wait ends only when the list uses RehearsalRoomAdapter3. This tells the search
        // result apart from the initial recommended list.
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().equals("RehearsalRoomAdapter3")));
        List<Integer> free = roomIds(list);
        assertEquals("匹配结果", title.getText().toString());
        assertTrue(free.contains(3));
        assertTrue(!free.contains(1) && !free.contains(4));
    }

    @Test
    public void favouritesSearchEvaluationsAndRules() throws Exception {
        Backend b = Host.backend();
        Login.as(b, 1);
        RehMineSettingActivity mine = Robolectric.buildActivity(RehMineSettingActivity.class).setup().get();
        ListView rows = mine.findViewById(R.id.mine_setting_list);
        // Row 4 of the mine-settings list opens favourites. User 1 is expected to have exactly one
        // favourite room.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(RehFavoriteActivity.class.getName(), next.getComponent().getClassName());
        RehFavoriteActivity favourites = Robolectric.buildActivity(RehFavoriteActivity.class, next).setup().get();
        final ListView favouriteList = favourites.findViewById(R.id.reh_list);
        assertTrue(Host.waitFor(10000, () -> roomIds(favouriteList).size() == 1));
        assertEquals("声场排练室A", ((RehearsalRoom) favouriteList.getAdapter().getItem(0)).getRoomName());

        RehRoomListActivity search = Robolectric.buildActivity(RehRoomListActivity.class,
                new Intent().putExtra("keyCode", "回声")).setup().get();
        final ListView found = search.findViewById(R.id.reh_list);
        assertTrue(Host.waitFor(10000, () -> roomIds(found).size() == 1));
        assertEquals("[3]", roomIds(found).toString());

        RehCommentActivity comments = Robolectric.buildActivity(RehCommentActivity.class,
                new Intent().putExtra("SuperId", "1")).setup().get();
        final ListView commentList = comments.findViewById(R.id.reh_comment_list);
        assertTrue(Host.waitFor(10000, () -> commentList.getAdapter() != null));
        assertEquals("隔音很好，设备也新", ((OrderComment) commentList.getAdapter().getItem(0)).getContent());

        RehRoomDetailRulesActivity rules = Robolectric.buildActivity(RehRoomDetailRulesActivity.class,
                new Intent().putExtra("roomRules", "请爱护设备")).setup().get();
        assertEquals("请爱护设备", ((TextView) rules.findViewById(R.id.reh_detail_rules)).getText().toString());
        RehRoomDeviceDetailActivity devices = Robolectric.buildActivity(RehRoomDeviceDetailActivity.class,
                new Intent().putExtra("roomLists", "鼓组,调音台")).setup().get();
        assertEquals("鼓组,调音台", ((TextView) devices.findViewById(R.id.reh_detail_device)).getText().toString());
    }
}
