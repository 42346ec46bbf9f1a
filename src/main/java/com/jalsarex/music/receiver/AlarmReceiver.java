/*
 * Handles the sleep-timer alarm: pauses playback if the shared player binder exists and is
 * playing, then calls scheduleSleepTimer(0, 0) so the timer reads as off.
 */
package com.jalsarex.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsarex.music.application.JalsarexApplication;

/**
 * 定时停止播放：闹钟到时暂停正在进行的播放，并把定时器复位为关闭
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JalsarexApplication app = (JalsarexApplication) context.getApplicationContext();
        if (JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder.isPlaying()) {
            JalsarexApplication.playerBinder.pausePlayback();
        }
        app.scheduleSleepTimer(0, 0);
    }
}
