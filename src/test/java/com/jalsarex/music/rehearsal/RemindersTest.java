/*
 * Tests the reminder settings screen through its widgets: the warnings shown before a first time
 * is chosen, choosing the first reminder by dragging the scroll picker, keeping the picker's
 * default for the second, the push toggle, and the values saved as application preferences. It
 * then reuses BookingTest.confirm to pay for a booking in full with the card and checks that the
 * success screen starts while reminders are on.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehMineAlarmActivity;
import com.jalsarex.music.activity.RehOrderDetailActivity;
import com.jalsarex.music.activity.RehPaySuccessActivity;
import com.jalsarex.music.application.JalsarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** reminder settings, first and second reminder hours and the push toggle, then a booking with reminders on. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Sends one touch at x 10 with the same down and event time, then recycles the event back to
     * its pool.
     */
    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void remindersNeedAFirstTimeThenKeepBothAndPush() throws Exception {
        Host.backend();
        final RehMineAlarmActivity alarm = Robolectric.buildActivity(RehMineAlarmActivity.class).setup().get();
        // Saving with no time chosen, and opening the second reminder before the first, must both
        // be refused with a toast.
        alarm.findViewById(R.id.ok_btn).performClick();
        assertEquals("您还没有选择提醒时间", ShadowToast.getTextOfLatestToast());
        alarm.findViewById(R.id.second_alarm_layout).performClick();
        assertEquals("请先选择首次提醒时间", ShadowToast.getTextOfLatestToast());

        alarm.findViewById(R.id.first_alarm_layout).performClick();
        final View picker = alarm.findViewById(R.id.pickerscrlllview);
        assertTrue(Host.waitFor(5000, () -> picker.isShown() && picker.getHeight() > 0));
        // A row is taken as a fifth of the picker's height; dragging from 3 rows down to 1 row
        // down moves two rows, which the test expects to select 3 hours.
        float row = picker.getHeight() / 5f;
        touch(picker, MotionEvent.ACTION_DOWN, 3 * row);
        touch(picker, MotionEvent.ACTION_MOVE, row);
        touch(picker, MotionEvent.ACTION_UP, row);
        // A condition that never holds makes this a 500 ms pause so the picker's scroll can settle
        // before it is confirmed.
        Host.waitFor(500, () -> false);
        alarm.findViewById(R.id.picker_yes).performClick();
        assertEquals("提前3小时", ((TextView) alarm.findViewById(R.id.first_alarm_time)).getText().toString());

        alarm.findViewById(R.id.second_alarm_layout).performClick();
        // Confirming the untouched picker keeps its default, which must read 1 hour.
        alarm.findViewById(R.id.picker_yes).performClick();
        assertEquals("提前1小时", ((TextView) alarm.findViewById(R.id.second_alarm_time)).getText().toString());
        alarm.findViewById(R.id.toggle_main).performClick();
        alarm.findViewById(R.id.ok_btn).performClick();
        assertEquals("添加成功，将在下次预约排练任务时开启提醒", ShadowToast.getTextOfLatestToast());
        assertTrue(alarm.isFinishing());
        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        // The hours and the toggle are stored as strings under these keys exactly as spelled.
        assertEquals("3", app.getPreference("FRIST_TIME"));
        assertEquals("1", app.getPreference("SECOND_TIME"));
        assertEquals("true", app.getPreference("tuisong"));

        // with reminders on, a booking the card pays in full reaches the success screen
        RehOrderDetailActivity confirm = BookingTest.confirm();
        confirm.findViewById(R.id.order_detail_card_layout).performClick();
        confirm.findViewById(R.id.picker_yes).performClick();
        confirm.findViewById(R.id.go_buy_reh_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        final Intent[] done = new Intent[1];
        // The array lets the lambda keep the intent it polled, since the payment completes later.
        assertTrue(Host.waitFor(10000, () -> (done[0] = RoomsTest.next()) != null));
        assertEquals(RehPaySuccessActivity.class.getName(), done[0].getComponent().getClassName());
    }
}
