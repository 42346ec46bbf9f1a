/*
 * Covers rehearsal times cards: the user's one card with its times left, its use history and
 * purchases, a booking paid with the card instead of money, and buying ten more times through
 * Pingpp. myCard opens the card list and returns its row, whose buttons lead to the other screens.
 * BookingTest.confirm and submit supply the booking path. Card and order rows are read back from
 * the backend to check that each screen's action was stored. Pingpp's static pay result is reset
 * after each test.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.RehCardHistoryActivity;
import com.jalsarex.music.acitivtynew.RehOrderPayActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehBuyTimeCardActivity;
import com.jalsarex.music.activity.RehCardOrderDetailsActivity;
import com.jalsarex.music.activity.RehCardUseDetailActivity;
import com.jalsarex.music.activity.RehOrderDetailActivity;
import com.jalsarex.music.activity.RehPaySuccessActivity;
import com.jalsarex.music.activity.RehearseCardActivity;
import com.pingplusplus.android.Pingpp;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** my cards, their use and purchases, a booking using up card times; buy a times card. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @After
    public void unpaid() {
        Pingpp.setPayResult("fail");
    }

    static View myCard() throws Exception {
        RoomsTest.login();
        RehearseCardActivity cards = Robolectric.buildActivity(RehearseCardActivity.class).setup().get();
        final ListView list = cards.findViewById(R.id.rehearse_card_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The row is built from the adapter, so its buttons are clicked outside any laid-out list;
        // the card starts with 3 times left.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3次", ((TextView) row.findViewById(R.id.left_num)).getText().toString());
        // Checks that btn_send opens the card history, taking that intent before callers look for
        // the one their own click starts.
        cards.findViewById(R.id.btn_send).performClick();
        assertEquals(RehCardHistoryActivity.class.getName(), RoomsTest.next().getComponent().getClassName());
        return row;
    }

    /**
     * Gives -1 while no adapter is set, so a wait for a row count cannot pass before the list has
     * loaded; a loaded empty list gives 0.
     */
    static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void cardsShowTimesLeftTheirUseAndPurchases() throws Exception {
        Host.backend();
        myCard().findViewById(R.id.detail_card_btn).performClick();
        Intent use = RoomsTest.next();
        // The use screen is told which card to show through SuperId.
        assertEquals("1", use.getStringExtra("SuperId"));
        RehCardUseDetailActivity detail = Robolectric.buildActivity(RehCardUseDetailActivity.class, use).setup().get();
        final ListView uses = detail.findViewById(R.id.reh_comment_list);
        assertTrue(Host.waitFor(10000, () -> rows(uses) == 2));

        RehCardHistoryActivity history = Robolectric.buildActivity(RehCardHistoryActivity.class).setup().get();
        final ListView bought = history.findViewById(R.id.reh_comment_list);
        assertTrue(Host.waitFor(10000, () -> rows(bought) == 1));
    }

    @Test
    public void bookingPaidWithTheCardUsesUpItsTimes() throws Exception {
        Backend b = Host.backend();
        RehOrderDetailActivity confirm = BookingTest.confirm();
        confirm.findViewById(R.id.order_detail_card_layout).performClick();
        // one card takes off one booked slot's price, not the dropped 09:00 slot's
        final View picker = confirm.findViewById(R.id.pickerscrlllview);
        // The picker's height is zero until layout, and the touch offsets are computed from it, so
        // the test waits for it first.
        assertTrue(Host.waitFor(5000, () -> picker.getHeight() > 0));
        // The picker is treated as five rows tall; on a 500-pixel picker each row is 100 pixels.
        float row = picker.getHeight() / 5f;
        // Dragging down by one row, from the first row to the second, leaves one card use, so
        // ¥80.00 of the ¥160.00 remains.
        RemindersTest.touch(picker, MotionEvent.ACTION_DOWN, row);
        RemindersTest.touch(picker, MotionEvent.ACTION_MOVE, 2 * row);
        RemindersTest.touch(picker, MotionEvent.ACTION_UP, 2 * row);
        // The condition never holds, so this only lets the picker's scroll settle for half a
        // second before the price is read.
        Host.waitFor(500, () -> false);
        assertEquals("¥80.00", ((TextView) confirm.findViewById(R.id.reh_order_money)).getText().toString());
        // Dragging back up one row gives two uses; confirming takes both slots off, 160 − 2×80 =
        // 0, and the card's 3 times drop to 1.
        RemindersTest.touch(picker, MotionEvent.ACTION_DOWN, 2 * row);
        RemindersTest.touch(picker, MotionEvent.ACTION_MOVE, row);
        RemindersTest.touch(picker, MotionEvent.ACTION_UP, row);
        Host.waitFor(500, () -> false);
        confirm.findViewById(R.id.picker_yes).performClick();
        assertEquals("¥0.00", ((TextView) confirm.findViewById(R.id.reh_order_money)).getText().toString());
        assertEquals("-2次", ((TextView) confirm.findViewById(R.id.reh_card_use_time)).getText().toString());
        assertEquals("剩余1次", ((TextView) confirm.findViewById(R.id.reh_card_left_time)).getText().toString());
        // With nothing left to pay, submit leads straight to the success screen, skipping the pay
        // step.
        Intent done = BookingTest.submit(confirm);
        assertEquals(RehPaySuccessActivity.class.getName(), done.getComponent().getClassName());
        // The stored card keeps 3 − 2 = 1 time, and the order is stored with amount 0 and the paid
        // status 200.
        assertEquals(1, (int) b.read(() -> b.find("cards", "id", 1).getIntValue("cardTimes")));
        JSONObject order = b.read(() -> b.find("orders", "id", done.getStringExtra("OrderId")));
        assertEquals(0, order.getIntValue("amount"));
        assertEquals(200, order.getIntValue("orderStatus"));
    }

    @Test
    public void buyingTenTimesCreditsTheCard() throws Exception {
        Backend b = Host.backend();
        myCard().findViewById(R.id.buy_card_btn).performClick();
        Intent buyIntent = RoomsTest.next();
        assertEquals(RehBuyTimeCardActivity.class.getName(), buyIntent.getComponent().getClassName());
        RehBuyTimeCardActivity buy = Robolectric.buildActivity(RehBuyTimeCardActivity.class, buyIntent).setup().get();
        final ListView offers = buy.findViewById(R.id.rehearse_card_list);
        assertTrue(Host.waitFor(10000, () -> rows(offers) == 2));
        TextView money = buy.findViewById(R.id.room_money_txt);
        // Before any choice the total reads 250.00; picking the second offer switches it to
        // 450.00.
        assertEquals("250.00", money.getText().toString());
        offers.getAdapter().getView(1, null, offers).findViewById(R.id.card_layout).performClick();
        assertEquals("450.00", money.getText().toString());
        buy.findViewById(R.id.go_buy_reh_room).performClick();
        final Intent[] pay = new Intent[1];
        assertTrue(Host.waitFor(10000, () -> (pay[0] = RoomsTest.next()) != null));
        assertEquals(RehOrderPayActivity.class.getName(), pay[0].getComponent().getClassName());

        // Success is set only now, after the purchase order exists, so the single pay click below
        // goes through.
        Pingpp.setPayResult("success");
        RehOrderPayActivity payScreen = Robolectric.buildActivity(RehOrderPayActivity.class, pay[0]).setup().get();
        payScreen.findViewById(R.id.support_btn).performClick();
        final Intent[] done = new Intent[1];
        assertTrue(Host.waitFor(10000, () -> (done[0] = RoomsTest.next()) != null));
        assertEquals(RehPaySuccessActivity.class.getName(), done[0].getComponent().getClassName());
        JSONObject card = b.read(() -> b.find("cards", "id", 1));
        // The second offer adds ten times, 3 + 10 = 13; a card purchase order ends at status 300
        // after payment, not the 200 of a booking.
        assertEquals(13, card.getIntValue("cardTimes"));
        assertEquals(300, (int) b.read(() -> b.find("orders", "id", pay[0].getStringExtra("OrderId")).getIntValue("orderStatus")));
        Robolectric.buildActivity(RehPaySuccessActivity.class, done[0]).setup().get().findViewById(R.id.order_detail_layout).performClick();
        Intent open = RoomsTest.next();
        assertEquals(RehCardOrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        RehCardOrderDetailsActivity detail = Robolectric.buildActivity(RehCardOrderDetailsActivity.class, open).setup().get();
        final TextView times = detail.findViewById(R.id.card_times_num);
        // The purchase details load asynchronously, so the wait polls until the bought count, 10,
        // appears.
        assertTrue(Host.waitFor(10000, () -> "10".equals(times.getText().toString())));
    }
}
