/*
 * Writes debug-level log lines; a null message is logged as "null".
 */
package com.jalsarex.music.utils;

import android.util.Log;

/**
 * 调试日志
 */
public final class MyLog {

    private MyLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }
}
