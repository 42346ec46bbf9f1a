/*
 * Checks a paid booking's details screen and what follows from it: a refund for a booking well
 * ahead, an after-sale request with a reason when the booking starts soon, and a score-based
 * evaluation of a finished order. paidDetail books through BookingTest, can move the start time,
 * and pays with the pay result set to success. It then opens the details from the success screen.
 * The finished order with id 3 is already stored in the backend. Pingpp's static pay result is
 * reset after each test.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.RehOrderPayActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehOrderDetailsActivity;
import com.jalsarex.music.activity.RehPaySuccessActivity;
import com.jalsarex.music.ui.RehOrderCommentDialog;
import com.pingplusplus.android.Pingpp;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** an order's details, asking a refund for a paid booking, and evaluating a finished one. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    @After
    public void unpaid() {
        Pingpp.setPayResult("fail");
    }

    /** Books and pays 22:00 and 23:00 tomorrow, moved to start in {@code hours} hours: its details opened from the success screen. */
    static RehOrderDetailsActivity paidDetail(Backend b, JSONObject[] order, long hours) throws Exception {
        Intent pay = BookingTest.book();
        final String id = pay.getStringExtra("OrderId");
        // Zero keeps tomorrow's 22:00 start; a positive value moves the start to now plus that
        // many hours, e.g. 3 hours puts it 10,800,000 ms ahead.
        if (hours > 0) {
            // The start is changed inside b.read, before payment, so the details screen sees the
            // moved start.
            b.read(() -> b.find("orders", "id", id).put("startTime", System.currentTimeMillis() + hours * 3600000L));
        }
        // The order is handed out through the one-element array, since the method already returns
        // the details screen.
        order[0] = BookingTest.order(b, id);
        Pingpp.setPayResult("success");
        Robolectric.buildActivity(RehOrderPayActivity.class, pay).setup().get().findViewById(R.id.support_btn).performClick();
        final Intent[] done = new Intent[1];
        assertTrue(Host.waitFor(10000, () -> (done[0] = RoomsTest.next()) != null));
        RehPaySuccessActivity success = Robolectric.buildActivity(RehPaySuccessActivity.class, done[0]).setup().get();
        success.findViewById(R.id.order_detail_layout).performClick();
        RehOrderDetailsActivity detail = Robolectric.buildActivity(RehOrderDetailsActivity.class, RoomsTest.next()).setup().get();
        final TextView money = detail.findViewById(R.id.reh_order_money);
        // Waits until ¥160.00 shows, the sign that the details have loaded.
        assertTrue(Host.waitFor(10000, () -> "¥160.00".equals(money.getText().toString())));
        return detail;
    }

    @Test
    public void paidBookingIsRefundedFromItsDetails() throws Exception {
        Backend b = Host.backend();
        JSONObject[] paid = new JSONObject[1];
        RehOrderDetailsActivity detail = paidDetail(b, paid, 0);
        JSONObject order = paid[0];
        assertEquals(order.getString("orderNO"), ((TextView) detail.findViewById(R.id.order_no)).getText().toString());
        final View refund = detail.findViewById(R.id.refund_btn_layout);
        assertEquals(View.VISIBLE, refund.getVisibility());
        // With the start a day away, the refund control is shown and one click files the refund
        // directly.
        refund.performClick();
        assertTrue(Host.waitFor(10000, () -> "退款申请已提交".equals(ShadowToast.getTextOfLatestToast())));
        // The refund request moves the paid order from 200 to 201 and hides the refund control.
        assertEquals(201, BookingTest.order(b, order.getString("id")).getIntValue("orderStatus"));
        assertEquals(View.GONE, refund.getVisibility());
    }

    @Test
    public void bookingSoonTakesAnAfterSaleRequestInstead() throws Exception {
        Backend b = Host.backend();
        JSONObject[] paid = new JSONObject[1];
        RehOrderDetailsActivity detail = paidDetail(b, paid, 3);
        // With the start three hours away, the same control opens a reason form instead of
        // refunding at once.
        detail.findViewById(R.id.refund_btn_layout).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.refund_layout).getVisibility());
        ((TextView) detail.findViewById(R.id.refund_resion_edit)).setText("乐队成员生病");
        detail.findViewById(R.id.go_buy_reh_room).performClick();
        assertTrue(Host.waitFor(10000, () -> "售后申请已提交".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject order = BookingTest.order(b, paid[0].getString("id"));
        // The after-sale request stores status 203 together with the typed reason.
        assertEquals(203, order.getIntValue("orderStatus"));
        assertEquals("乐队成员生病", order.getString("refundReason"));
    }

    @Test
    public void finishedBookingAsksForAnEvaluationWithAScore() throws Exception {
        Backend b = Host.backend();
        RoomsTest.login();
        // Order 3 with OrderType 1 is opened directly, without booking, as an order that has
        // already finished.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RehOrderDetailsActivity.class)
                .putExtra("OrderId", "3").putExtra("OrderType", "1");
        RehOrderDetailsActivity detail = Robolectric.buildActivity(RehOrderDetailsActivity.class, intent).setup().get();
        final Intent[] ask = new Intent[1];
        // The details screen starts the evaluation dialog by itself, with no click, so its intent
        // is polled.
        assertTrue(Host.waitFor(10000, () -> (ask[0] = RoomsTest.next()) != null));
        assertEquals("回声排练室", ((TextView) detail.findViewById(R.id.reh_room_name)).getText().toString());
        assertEquals(RehOrderCommentDialog.class.getName(), ask[0].getComponent().getClassName());
        // A finished order offers no refund control.
        assertEquals(View.GONE, detail.findViewById(R.id.refund_btn_layout).getVisibility());

        final RehOrderCommentDialog dialog = Robolectric.buildActivity(RehOrderCommentDialog.class, ask[0]).setup().get();
        // The dialog's form is the first child of the content view. Its children are reached by
        // position: 1 is the rating bar, 2 the text field, 3 the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Button submit = (Button) form.getChildAt(3);
        // Submitting without a rating is refused with a toast.
        submit.performClick();
        assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) form.getChildAt(1)).setRating(4);
        ((TextView) form.getChildAt(2)).setText("音箱很好");
        submit.performClick();
        assertTrue(Host.waitFor(10000, dialog::isFinishing));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The evaluation is stored on order 3 with score 4.
        JSONObject order = b.read(() -> b.find("orders", "id", 3));
        assertTrue(order.getBooleanValue("isEvaluated"));
        assertEquals(4, order.getJSONObject("evaluationDO").getIntValue("score"));
    }
}
