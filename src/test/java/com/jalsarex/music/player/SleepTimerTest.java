/*
 * Opens the sleep timer from the player's menu dialog and checks two timers against one player.
 * The list row at index 1 sets 15 minutes, confirmed by a toast and the application's timer text.
 * The row at index 5 opens TimePickerDialog for a custom time, which is set to the next wall-clock
 * minute. Once system time is advanced, the timer screen shows the countdown. Firing the scheduled
 * alarm through ShadowAlarmManager then pauses playback and resets the timer text and type.
 */
package com.jalsarex.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TimePicker;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.PlayerAlermTimeActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.widget.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** the player's menu opens the sleep timer; "15 minutes", then a custom time, stops the music when the alarm goes off. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void fifteenMinuteTimerPausesPlayback() throws Exception {
        Host.registerSongs(Host.backend());
        JalsarexApplication app = Host.connectPlayer();
        PlayerActivity player = Songs.openPlayer(Songs.playAlbum());
        player.findViewById(R.id.menu_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alarm_layout).performClick();
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerAlermTimeActivity.class.getName(), open.getComponent().getClassName());

        PlayerAlermTimeActivity timer = Robolectric.buildActivity(PlayerAlermTimeActivity.class, open).setup().get();
        ListView choices = (ListView) timer.findViewById(R.id.alarm_list);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals("将在15分钟后停止播放", ShadowToast.getTextOfLatestToast());
        assertTrue(timer.isFinishing());
        // The timer text is minutes and seconds without padding: 15 minutes and 0 seconds reads
        // "15:0".
        assertEquals("15:0", app.getTimerText());

        // custom: the running timer is changed to the next minute; the timer screen counts it down
        final PlayerAlermTimeActivity again = Robolectric.buildActivity(PlayerAlermTimeActivity.class, open).setup().get();
        choices = (ListView) again.findViewById(R.id.alarm_list);
        choices.performItemClick(choices.getAdapter().getView(5, null, choices), 5, 5);
        // Picking the custom row only starts the picker: after 1.5 s of waiting, the song still
        // plays.
        Host.waitFor(1500, () -> false);
        assertTrue(JalsarexApplication.playerBinder.isPlaying());
        TimePickerDialog picker = Robolectric.buildActivity(TimePickerDialog.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // The picker compares the hour and minute with the wall clock, within today: the next
        // minute is picked clear of a minute's end, and not in the day's last minute, whose next
        // minute is tomorrow's.
        Calendar at = Calendar.getInstance();
        while (at.get(Calendar.SECOND) >= 55 || at.get(Calendar.HOUR_OF_DAY) == 23 && at.get(Calendar.MINUTE) == 59) {
            Thread.sleep(1000);
            at = Calendar.getInstance();
        }
        // At 14:37:20 the picker gets 14 and 38; at 14:37:56 the loop sleeps into 14:38 and the
        // picker gets 14:39.
        at.add(Calendar.MINUTE, 1);
        ((TimePicker) picker.findViewById(R.id.timePic1)).setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) picker.findViewById(R.id.timePic1)).setCurrentMinute(at.get(Calendar.MINUTE));
        picker.findViewById(R.id.buttone1).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is peeked right after confirming, before any time passes, and is fired by hand
        // later rather than waited for.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Thirty seconds of system clock let the countdown tick; under a minute remains, so the
        // text holds " (0:".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertTrue(Host.waitFor(3000, () -> Host.texts(again.getWindow().getDecorView()).contains(" (0:")));
        assertTrue(JalsarexApplication.playerBinder.isPlaying());
        alarms.fireAlarm(alarm);
        assertTrue(Host.waitFor(5000, () -> !JalsarexApplication.playerBinder.isPlaying()));
        // After the alarm, the text "0:0" and type 0 show that no timer is left.
        assertEquals("0:0", app.getTimerText());
        assertEquals(0, app.getTimerType());
    }
}
