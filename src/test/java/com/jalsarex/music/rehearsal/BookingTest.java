/*
 * Walks a rehearsal-room booking from the slot grid, through the contact-card and confirmation
 * screens, to an order, then pays it and checks the booking hub and order details. The static
 * helpers build on each other in a fixed order: tomorrow opens the grid, confirm logs in and picks
 * two slots, submit gets past both dialogs, and book returns the pay screen's intent. CardsTest
 * and OrderDetailsTest reuse these helpers. Each screen is built by hand from the intent the
 * previous one started, taken with RoomsTest.next. Pingpp's static pay result decides whether a
 * pay click succeeds, so it is reset after each test.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewOrderDetailsActivity;
import com.jalsarex.music.acitivtynew.RehBespeakActivity;
import com.jalsarex.music.acitivtynew.RehOrderPayActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehOrderDetailActivity;
import com.jalsarex.music.activity.RehPaySuccessActivity;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.activity.RehSelectionContactsCard;
import com.pingplusplus.android.Pingpp;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** book the last two hours of room 1 tomorrow; pay the order through the Ping++ stand-in; the hub lists it. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Pingpp keeps its pay result in static state that outlives a test; resetting it to fail stops
     * a test that set success from letting the next test's payments go through.
     */
    @After
    public void unpaid() {
        Pingpp.setPayResult("fail");
    }

    /** The booking screen of room 1 showing tomorrow's slots (a booking with no time chosen is refused first). */
    static RehSelectionActivity tomorrow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RehSelectionActivity.class)
                .putExtra("SuperId", "1").putExtra("TimesCard", "3")
                .putExtra("RoomName", "声场排练室A").putExtra("Code", "0");
        RehSelectionActivity select = Robolectric.buildActivity(RehSelectionActivity.class, intent).setup().get();
        final GridView times = select.findViewById(R.id.reh_selection_grid);
        assertTrue(Host.waitFor(10000, () -> times.getAdapter() != null));
        // Booking before any slot is chosen must be refused with the asserted toast, and the
        // screen stays open for the rest of the walk.
        select.findViewById(R.id.go_buy_reh_room).performClick();
        assertEquals("您还没有选择预定时间", ShadowToast.getTextOfLatestToast());

        // The current adapter is remembered so the wait below passes only once a new adapter has
        // replaced it.
        final Object today = times.getAdapter();
        ViewGroup dates = (ViewGroup) ((ViewGroup) select.findViewById(R.id.reh_selection_date_list)).getChildAt(0);
        // Index 1 in the date strip's first child is taken as tomorrow, the entry after today.
        dates.getChildAt(1).findViewById(R.id.date_layout).performClick();
        // Slots start every half hour from 09:00, so 29 children cover starts from 09:00 to 23:00.
        // Index i starts at 09:00 plus i×30 minutes, so index 26 starts at 22:00 and index 28 at
        // 23:00.
        assertTrue(Host.waitFor(10000, () -> times.getAdapter() != today && times.getChildCount() == 29));
        return select;
    }

    /**
     * Reads a text view inside grid child i; only laid-out children are reachable, which the
     * 29-child wait in tomorrow ensures.
     */
    static String slot(RehSelectionActivity select, int i, int textId) {
        return ((TextView) ((GridView) select.findViewById(R.id.reh_selection_grid)).getChildAt(i).findViewById(textId)).getText().toString();
    }

    /** Picks 22:00 and 23:00 tomorrow and the default contact card: the order confirmation screen. */
    static RehOrderDetailActivity confirm() throws Exception {
        // Login comes first so the later screens load this user's contact cards.
        RoomsTest.login();
        RehSelectionActivity select = tomorrow();
        GridView times = select.findViewById(R.id.reh_selection_grid);
        assertEquals("09:00-10:00", slot(select, 0, R.id.selection_time_txt));
        assertEquals("23:00-24:00", slot(select, 28, R.id.selection_time_txt));
        assertEquals("¥80.00", slot(select, 28, R.id.selection_money_ic));
        // Two clicks on the 09:00 slot select it and then drop it, leaving only 22:00 and 23:00
        // chosen.
        times.getChildAt(0).findViewById(R.id.selection_bg).performClick();
        times.getChildAt(0).findViewById(R.id.selection_bg).performClick();
        times.getChildAt(26).findViewById(R.id.selection_bg).performClick();
        times.getChildAt(28).findViewById(R.id.selection_bg).performClick();
        // The total counts the two kept slots at 80 each, 2 × 80 = 160.00, with no currency sign
        // on this screen.
        assertEquals("160.00", ((TextView) select.findViewById(R.id.room_money_txt)).getText().toString());
        select.findViewById(R.id.go_buy_reh_room).performClick();

        // The class-name check catches a click that opened some other screen than the card step.
        Intent cardStep = RoomsTest.next();
        assertEquals(RehSelectionContactsCard.class.getName(), cardStep.getComponent().getClassName());
        RehSelectionContactsCard cards = Robolectric.buildActivity(RehSelectionContactsCard.class, cardStep).setup().get();
        final ListView cardList = cards.findViewById(R.id.contact_card_list);
        assertTrue(Host.waitFor(10000, () -> cardList.getAdapter() != null));
        assertEquals("¥160.00", ((TextView) cards.findViewById(R.id.room_money_txt)).getText().toString());
        cards.findViewById(R.id.go_buy_reh_room).performClick();

        Intent confirm = RoomsTest.next();
        assertEquals(RehOrderDetailActivity.class.getName(), confirm.getComponent().getClassName());
        RehOrderDetailActivity order = Robolectric.buildActivity(RehOrderDetailActivity.class, confirm).setup().get();
        // The default contact card's name showing on the confirmation screen proves the card step
        // passed it on.
        assertEquals("小林", ((TextView) order.findViewById(R.id.order_reh_name)).getText().toString());
        return order;
    }

    /** Confirms the order past the refund notice, without booking reminders: the screen started next. */
    static Intent submit(RehOrderDetailActivity order) throws Exception {
        order.findViewById(R.id.go_buy_reh_room).performClick();
        // getLatestDialog is read again after each click, because the reminder dialog only exists
        // once the refund notice has been accepted.
        Dialog refundNotice = ShadowDialog.getLatestDialog();
        refundNotice.findViewById(R.id.ok_btn).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.cencal_btn).performClick();
        final Intent[] next = new Intent[1];
        // The next screen appears only after the order request answers, so the intent is polled;
        // the one-element array lets the lambda hand out the intent it found.
        assertTrue(Host.waitFor(10000, () -> (next[0] = RoomsTest.next()) != null));
        return next[0];
    }

    /** Books 22:00 and 23:00 tomorrow: the pay screen's intent. */
    static Intent book() throws Exception {
        Intent pay = submit(confirm());
        assertEquals(RehOrderPayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    /**
     * Looks the order up by the string id that the pay intent carries.
     */
    static JSONObject order(Backend b, String id) throws Exception {
        return b.read(() -> b.find("orders", "id", id));
    }

    @Test
    public void bookingPricesAndCreatesTheOrder() throws Exception {
        Backend b = Host.backend();
        Intent pay = book();
        JSONObject order = order(b, pay.getStringExtra("OrderId"));
        // Amounts are stored in hundredths: ¥160.00 is 16000. With no card used, the amount due
        // equals the total.
        assertEquals(16000, order.getIntValue("totalAmount"));
        assertEquals(16000, order.getIntValue("amount"));
        // 100 is the status right after booking, below the 200 that payment reaches.
        assertEquals(100, order.getIntValue("orderStatus"));
        assertEquals(2, order.getJSONArray("timesDOList").size());
        assertEquals("小林", order.getString("contactName"));
        // Opening tomorrow's grid again repeats the empty-selection check and then shows both
        // booked slots marked as taken.
        RehSelectionActivity again = tomorrow();
        assertEquals("已被\n预订", slot(again, 26, R.id.selection_money_ic));
        assertEquals("已被\n预订", slot(again, 28, R.id.selection_money_ic));
    }

    @Test
    public void paymentStaysUnpaidUntilPingppAnswersPaid() throws Exception {
        Backend b = Host.backend();
        Intent intent = book();
        final String id = intent.getStringExtra("OrderId");
        JSONObject order = order(b, id);
        RehOrderPayActivity pay = Robolectric.buildActivity(RehOrderPayActivity.class, intent).setup().get();
        pay.findViewById(R.id.support_btn).performClick();
        // The first click runs with the pay result at fail, so it must end in the failure toast.
        // startsWith allows text after the prefix, and String.valueOf turns a missing toast into a
        // string so the polling goes on.
        assertTrue(Host.waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败")));
        // A failed payment leaves payTime at zero and the status below 200.
        assertEquals(0L, order.getLongValue("payTime"));
        assertTrue(order.getIntValue("orderStatus") < 200);

        Pingpp.setPayResult("success");
        pay.findViewById(R.id.support_btn).performClick();
        final Intent[] done = new Intent[1];
        assertTrue(Host.waitFor(10000, () -> (done[0] = RoomsTest.next()) != null));
        assertEquals(RehPaySuccessActivity.class.getName(), done[0].getComponent().getClassName());
        // Success moves the order to status 200 and closes the pay screen.
        assertEquals(200, order(b, id).getIntValue("orderStatus"));
        assertTrue(pay.isFinishing());

        // the booking hub now lists the paid booking
        RehBespeakActivity hub = Robolectric.buildActivity(RehBespeakActivity.class).setup().get();
        final ListView list = hub.findViewById(R.id.reh_bespeak_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // getView builds a fresh row from the adapter rather than reading an attached child, so
        // the row can be checked and clicked even if the list was never laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("声场排练室A", ((TextView) row.findViewById(R.id.reh_room_name)).getText().toString());
        assertEquals("已预定", ((TextView) row.findViewById(R.id.order_type_txt)).getText().toString());
        row.performClick();
        NewOrderDetailsActivity detail = Robolectric.buildActivity(NewOrderDetailsActivity.class, RoomsTest.next()).setup().get();
        final TextView number = detail.findViewById(R.id.order_no);
        // The detail screen fills in the order number after its own request, so the wait compares
        // it with the stored orderNO.
        assertTrue(Host.waitFor(10000, () -> order.getString("orderNO").equals(number.getText().toString())));
        assertEquals("取消订单", ((TextView) detail.findViewById(R.id.to_pay_btn)).getText().toString());
    }
}
