// Stand-in for Umeng social share SDK: com.umeng.socialize.utils.Log (not served by Maven Central); logs through android.util.Log.
package com.umeng.socialize.utils;

/**
 * 日志，写到 android.util.Log
 */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
