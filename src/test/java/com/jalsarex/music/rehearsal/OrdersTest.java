/*
 * Drives the order screens under Robolectric against the in-process Backend. Each test logs user 1
 * in, sometimes seeds extra orders, builds an activity and then polls with Host.waitFor until the
 * lists that load in the background reach an expected row count or label. The helpers list, rows
 * and status read a tab's ListView without failing before its view or adapter exists, so the
 * polling lambdas can call them from the first moment. The order tabs are reached through the
 * static RehOrderFromActivity.fragments9 list, so a test must build that activity before it reads
 * the list.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewRehOrderActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehCardOrderDetailsActivity;
import com.jalsarex.music.activity.RehOrderFromActivity;
import com.jalsarex.music.entity.Orderfrom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** my orders by state, one tab per state (and the plan screen); a card order opens its details. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Returns null while the fragment has no view yet, so a poll keeps waiting instead of
     * throwing.
     */
    static ListView list(Fragment tab, int listId) {
        View page = tab.getView();
        return page == null ? null : (ListView) page.findViewById(listId);
    }

    /**
     * Gives -1 rather than 0 when the list or its adapter is missing, so a wait for 0 rows, as on
     * the plan screen's second tab, cannot pass before the data has loaded.
     */
    static int rows(Fragment tab, int listId) {
        ListView list = list(tab, listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Stores count more orders of the logged-in user like order 1, with the given status, creation and start. */
    static void seed(Backend b, int count, int status, long created, long start) throws Exception {
        // Every copy starts from order 1, so it belongs to the same user; if order 1 is not found,
        // the clone below fails.
        JSONObject first = b.read(() -> b.find("orders", "id", 1));
        for (int i = 0; i < count; i++) {
            // clone gives each copy its own map before the overrides, so the loop never stores one
            // object twice.
            JSONObject order = (JSONObject) first.clone();
            order.put("orderStatus", status);
            order.put("isEvaluated", false);
            order.put("createTime", created);
            order.put("startTime", start);
            // The new id is taken and the order appended in the same b.read call, and every copy
            // gets its own id.
            b.read(() -> {
                order.put("id", b.nextId("orders"));
                return b.list("orders").add(order);
            });
        }
    }

    /**
     * Returns an empty string while the row is not yet a laid-out child, so the startsWith checks
     * simply fail until it is; getChildAt only reaches rows on screen.
     */
    static String status(ListView list, int row) {
        return list.getChildCount() <= row ? "" : ((TextView) list.getChildAt(row).findViewById(R.id.order_top_status)).getText().toString();
    }

    @Test
    public void tabsListTheOrdersOfTheirState() throws Exception {
        Host.backend();
        RoomsTest.login();
        final RehOrderFromActivity orders = Robolectric.buildActivity(RehOrderFromActivity.class).setup().get();
        // Tab 0 uses the list id reh_order_list while tabs 1 to 3 use all_order_list.
        final Fragment all = RehOrderFromActivity.fragments9.get(0), done = RehOrderFromActivity.fragments9.get(1);
        // With the stored data the all and finished tabs show 3 orders, tab 2 shows 1, tab 3 shows
        // its empty layout, and the red dot must appear.
        assertTrue(Host.waitFor(10000, () -> rows(all, R.id.reh_order_list) == 3));
        assertTrue(Host.waitFor(10000, () -> rows(done, R.id.all_order_list) == 3));
        assertTrue(Host.waitFor(10000, () -> rows(RehOrderFromActivity.fragments9.get(2), R.id.all_order_list) == 1));
        View refunds = RehOrderFromActivity.fragments9.get(3).getView();
        assertTrue(Host.waitFor(10000, () -> refunds.findViewById(R.id.no_detail_layout).getVisibility() == View.VISIBLE));
        assertTrue(Host.waitFor(10000, () -> orders.findViewById(R.id.ic_red_dot).getVisibility() == View.VISIBLE));

        ListView finished = list(done, R.id.all_order_list);
        // Only rows whose order type is 2 are clicked, and the check that follows expects the card
        // order details, so at least one finished order must be of that type.
        for (int i = 0; i < 3; i++) {
            if (((Orderfrom) finished.getAdapter().getItem(i)).getOrderType() == 2) {
                // getView builds a fresh row for position i, and clicking it runs the row's
                // handler without the row being on screen.
                finished.getAdapter().getView(i, null, finished).performClick();
            }
        }
        Intent open = RoomsTest.next();
        assertEquals(RehCardOrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        RehCardOrderDetailsActivity card = Robolectric.buildActivity(RehCardOrderDetailsActivity.class, open).setup().get();
        final TextView times = card.findViewById(R.id.card_times_num);
        // The used-times count is polled because it fills in later than the fields checked once
        // below.
        assertTrue(Host.waitFor(10000, () -> "5".equals(times.getText().toString())));
        assertEquals("¥250.00", ((TextView) card.findViewById(R.id.reh_order_money)).getText().toString());
        assertEquals("C202404200002", ((TextView) card.findViewById(R.id.order_no)).getText().toString());
    }

    @Test
    public void planScreenSeparatesCancelledAndRefundedOrders() throws Exception {
        Host.backend();
        RoomsTest.login();
        NewRehOrderActivity plan = Robolectric.buildActivity(NewRehOrderActivity.class).setup().get();
        final Fragment[] tabs = new Fragment[2];
        for (Fragment f : plan.getSupportFragmentManager().getFragments()) {
            tabs[f.getArguments().getInt("index")] = f;
        }
        // Tabs were placed by their index argument, not by the fragment manager's order; rows
        // gives -1 until an adapter exists, so the wait for 0 only passes after loading.
        assertTrue(Host.waitFor(10000, () -> rows(tabs[0], R.id.reh_order_list) == 3));
        assertTrue(Host.waitFor(10000, () -> rows(tabs[1], R.id.reh_order_list) == 0));
    }

    @Test
    public void pendingOrdersWhosePayWindowRunsOutReadCancelled() throws Exception {
        Backend b = Host.backend();
        RoomsTest.login();
        long now = System.currentTimeMillis();
        // Created 15 minutes less 8 seconds ago (900000 - 8000 = 892000 ms), so the orders first
        // read as pending and then run out within the 15 s wait below; a start one day ahead stays
        // in the future.
        seed(b, 1, 100, now - 15 * 60000L + 8000, now + 86400000L);
        seed(b, 1, 102, now - 15 * 60000L + 8000, now + 86400000L);
        Robolectric.buildActivity(RehOrderFromActivity.class).setup();
        final ListView all = list(RehOrderFromActivity.fragments9.get(0), R.id.reh_order_list);
        // Rows 0 and 1 are checked, so the test relies on the two seeded orders being listed first
        // in the all tab.
        assertTrue(Host.waitFor(10000, () -> status(all, 0).startsWith("待付款") && status(all, 1).startsWith("待付款")));
        // the rows redraw every second; the first drawing after the window ran out reads cancelled
        assertTrue(Host.waitFor(15000, () -> !status(all, 0).startsWith("待付款") && !status(all, 1).startsWith("待付款")));
        for (int row = 0; row < 2; row++) {
            assertEquals("已取消", status(all, row));
            // Once an order reads cancelled, its pay button must be gone, not just disabled.
            assertEquals(View.GONE, all.getChildAt(row).findViewById(R.id.to_pay_btn).getVisibility());
        }
    }

    @Test
    public void comingBackAfterLoadingMoreListsNoOrderTwice() throws Exception {
        Backend b = Host.backend();
        RoomsTest.login();
        seed(b, 11, 300, 0, 0);
        seed(b, 11, 204, 0, 0);
        // Expected totals per tab after seeding: tab 1 goes from 3 to 14, tab 2 from 1 to 12 and
        // tab 3 from 0 to 11; index 0 is unused.
        int[] stored = {0, 14, 12, 11};
        ActivityController<RehOrderFromActivity> orders = Robolectric.buildActivity(RehOrderFromActivity.class).setup();
        Object[] shown = new Object[4];
        for (int tab = 1; tab < 4; tab++) {
            final Fragment page = RehOrderFromActivity.fragments9.get(tab);
            final ListView list = list(page, R.id.all_order_list);
            // Each tab first shows a page of 10 even though it holds more.
            assertTrue(Host.waitFor(10000, () -> rows(page, R.id.all_order_list) == 10));
            // Selecting row 9 and waiting until the list cannot scroll down puts it at its end,
            // where the pull-up asks for more.
            list.setSelection(9);
            assertTrue(Host.waitFor(10000, () -> !list.canScrollVertically(1)));
            View pull = page.getView().findViewById(R.id.refresh_view);
            long t = System.currentTimeMillis();
            // A press at y 400, moves to 300 and then 0, and a release drag the frame 400 pixels
            // upward; the first move gets the gesture past the slop.
            int[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}};
            for (int[] m : moves) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
            }
            final int all = stored[tab];
            assertTrue(Host.waitFor(10000, () -> rows(page, R.id.all_order_list) == all));
            // The adapter object is kept so that a later rebuild can be detected by identity.
            shown[tab] = list.getAdapter();
        }
        // After pause and resume, waiting for a new adapter on every tab shows the tab has loaded
        // again before its rows are counted.
        orders.pause().resume();
        for (int tab = 1; tab < 4; tab++) {
            final ListView list = list(RehOrderFromActivity.fragments9.get(tab), R.id.all_order_list);
            final Object before = shown[tab];
            assertTrue(Host.waitFor(10000, () -> list.getAdapter() != before));
            // A reload that kept the pages already loaded and added the first page again would
            // list more rows than there are stored orders.
            assertTrue("tab " + tab + " lists " + list.getAdapter().getCount() + " rows for " + stored[tab] + " orders",
                    list.getAdapter().getCount() <= stored[tab]);
        }
    }
}
