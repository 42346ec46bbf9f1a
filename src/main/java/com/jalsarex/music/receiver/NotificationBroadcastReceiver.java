/*
 * Stops playback only for a notification_cancelled broadcast whose type extra is 1. Other actions
 * and types, including a missing type that reads as -1, are ignored, and nothing happens when the
 * player is absent or idle.
 */
package com.jalsarex.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsarex.music.application.JalsarexApplication;

/**
 * 播放通知的操作：通知被用户划掉（type 1）时停止播放
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", -1);
        if ("notification_cancelled".equals(intent.getAction()) && type == 1) {
            if (JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder.isPlaying()) {
                JalsarexApplication.playerBinder.stopPlayback();
            }
        }
    }
}
