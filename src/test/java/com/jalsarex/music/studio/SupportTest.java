package com.jalsarex.music.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.StudioLiveDetailsActivity;
import com.jalsarex.music.acitivtynew.StudioLiveOrderActivity;
import com.jalsarex.music.acitivtynew.StudioLivePaySituationActivity;
import com.jalsarex.music.acitivtynew.StudioLiveSupportActivity;
import com.jalsarex.music.acitivtynew.StudioLiveSupportPayActivity;
import com.jalsarex.music.activity.R;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** support a show and pay through the Ping++ stand-in, my supports. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void ticketSupportIsRecordedAndPaidOnlyWhenPaymentSaysSo() throws Exception {
        Backend b = Host.backend();
        StudioLiveTest.login();
        final StudioLiveDetailsActivity detail = Robolectric.buildActivity(StudioLiveDetailsActivity.class,
                new Intent().putExtra("studio_id", "1")).setup().get();
        assertTrue(Host.waitFor(10000, () -> StudioLiveTest.text(detail, R.id.support_num).startsWith("还剩")));
        detail.findViewById(R.id.support_layout_btn).performClick();
        Intent toSupport = shadowOf(detail).getNextStartedActivity();

        StudioLiveSupportActivity support = Robolectric.buildActivity(StudioLiveSupportActivity.class, toSupport).setup().get();
        support.findViewById(R.id.support_btn).performClick();
        assertEquals("请选择支持类型", ShadowToast.getTextOfLatestToast());
        ListView types = support.findViewById(R.id.support_list);
        View single = types.getChildAt(2);
        single.performClick();
        ((EditText) single.findViewById(R.id.single_support_num_edit)).setText("5");
        assertEquals("5.00", StudioLiveTest.text(support, R.id.support_price));
        support.findViewById(R.id.support_btn).performClick();
        final StudioLiveSupportPayActivity singlePay = Robolectric.buildActivity(StudioLiveSupportPayActivity.class,
                shadowOf(support).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("确认支持 ¥5.00", StudioLiveTest.text(singlePay, R.id.support_btn));
        singlePay.findViewById(R.id.support_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败")));
        ShadowToast.reset();
        assertEquals(1, (int) b.read(() -> b.list("supports").getJSONObject(1).getIntValue("supportTypeId")));
        assertEquals(500, (int) b.read(() -> b.list("supports").getJSONObject(1).getIntValue("amount")));
        View ticket = types.getChildAt(1);
        assertEquals("门票支持", ((TextView) ticket.findViewById(R.id.support_title)).getText().toString());
        ticket.performClick();
        assertEquals("50.00", StudioLiveTest.text(support, R.id.support_price));
        support.findViewById(R.id.support_btn).performClick();
        ShadowActivity.IntentForResult toPay = shadowOf(support).getNextStartedActivityForResult();

        final StudioLiveSupportPayActivity pay = Robolectric.buildActivity(StudioLiveSupportPayActivity.class, toPay.intent).setup().get();
        assertEquals("确认支持 ¥50.00", StudioLiveTest.text(pay, R.id.support_btn));
        pay.findViewById(R.id.pay_alipay_radio_layout).performClick();
        pay.findViewById(R.id.support_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败")));
        JSONObject recorded = b.read(() -> b.list("supports").getJSONObject(2));
        assertEquals(1, recorded.getIntValue("userId"));
        assertEquals(2, recorded.getIntValue("supportTypeId"));
        assertEquals(5000, recorded.getIntValue("amount"));
        assertEquals("alipay", recorded.getString("channel"));
        assertEquals(false, recorded.getBooleanValue("paySuccess"));

        Pingpp.setPayResult("success");
        try {
            pay.findViewById(R.id.support_btn).performClick();
            final Intent[] next = new Intent[1];
            String paid = StudioLivePaySituationActivity.class.getName();
            assertTrue(Host.waitFor(10000, () -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null
                    && paid.equals(next[0].getComponent().getClassName())));
            shadowOf(pay).receiveResult(next[0], Activity.RESULT_OK, null);
            assertTrue(pay.isFinishing());
            shadowOf(support).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), null);
            assertTrue(support.isFinishing());
        } finally {
            Pingpp.setPayResult("fail");
        }
    }

    @Test
    public void mySupportsListsThePaidOnes() throws Exception {
        Backend b = Host.backend();
        JSONObject unpaid = (JSONObject) b.read(() -> b.list("supports").getJSONObject(0).clone());
        unpaid.put("id", 2);
        unpaid.put("paySuccess", false);
        b.read(() -> b.list("supports").add(unpaid));
        StudioLiveTest.login();
        final StudioLiveOrderActivity orders = Robolectric.buildActivity(StudioLiveOrderActivity.class).setup().get();
        final ListView list = orders.findViewById(R.id.studio_live_order_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("南山民谣", ((TextView) row.findViewById(R.id.studio_live_title)).getText().toString());
    }
}
