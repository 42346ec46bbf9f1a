/*
 * Forwards the system's screen-on, screen-off and user-present broadcasts to a single
 * ScreenStateListener. begin stores the listener and registers a receiver, created at runtime, on
 * the held context. unregisterListener removes that receiver and belongs before the context goes
 * away. The receiver reads the listener field each time a broadcast arrives.
 */
package com.jalsarex.music.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏、灭屏和解锁
 */
public class ScreenListener {

    /**
     * 屏幕状态变化的回调
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final Context context;
    private ScreenStateListener listener;
    private BroadcastReceiver receiver;

    public ScreenListener(Context context) {
        this.context = context;
    }

    /**
     * 开始监听，直到 unregisterListener
     */
    public void begin(ScreenStateListener listener) {
        this.listener = listener;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Screen on and off broadcasts reach only receivers registered in code, which
                    // is why the receiver is registered here rather than declared statically.
                    ScreenListener.this.listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    ScreenListener.this.listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // User present arrives once the user has unlocked the device.
                    ScreenListener.this.listener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    /**
     * 停止监听
     */
    public void unregisterListener() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a repeated call a no-op instead of a second unregister.
            receiver = null;
        }
    }
}
