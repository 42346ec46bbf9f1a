package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

/** J41: my orders by state, one tab per state (and the plan screen); a card order opens its details (J39). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    static ListView list(Fragment tab, int listId) {
        View page = tab.getView();
        return page == null ? null : (ListView) page.findViewById(listId);
    }

    static int rows(Fragment tab, int listId) {
        ListView list = list(tab, listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void tabsListTheOrdersOfTheirState() throws Exception {
        Host.backend();
        RoomsTest.login();
        final RehOrderFromActivity orders = Robolectric.buildActivity(RehOrderFromActivity.class).setup().get();
        final Fragment all = RehOrderFromActivity.fragments9.get(0), done = RehOrderFromActivity.fragments9.get(1);
        assertTrue(Host.waitFor(10000, () -> rows(all, R.id.reh_order_list) == 3));
        assertTrue(Host.waitFor(10000, () -> rows(done, R.id.all_order_list) == 3));
        assertTrue(Host.waitFor(10000, () -> rows(RehOrderFromActivity.fragments9.get(2), R.id.all_order_list) == 1));
        View refunds = RehOrderFromActivity.fragments9.get(3).getView();
        assertTrue(Host.waitFor(10000, () -> refunds.findViewById(R.id.no_detail_layout).getVisibility() == View.VISIBLE));
        assertTrue(Host.waitFor(10000, () -> orders.findViewById(R.id.ic_red_dot).getVisibility() == View.VISIBLE));

        ListView finished = list(done, R.id.all_order_list);
        for (int i = 0; i < 3; i++) {
            if (((Orderfrom) finished.getAdapter().getItem(i)).getOrderType() == 2) {
                finished.getAdapter().getView(i, null, finished).performClick();
            }
        }
        Intent open = RoomsTest.next();
        assertEquals(RehCardOrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        RehCardOrderDetailsActivity card = Robolectric.buildActivity(RehCardOrderDetailsActivity.class, open).setup().get();
        final TextView times = card.findViewById(R.id.card_times_num);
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
        assertTrue(Host.waitFor(10000, () -> rows(tabs[0], R.id.reh_order_list) == 3));
        assertTrue(Host.waitFor(10000, () -> rows(tabs[1], R.id.reh_order_list) == 0));
    }
}
