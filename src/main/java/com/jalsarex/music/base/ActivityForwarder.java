/*
 * Wraps one Activity and starts other screens from it by class, with no extras and no result
 * expected.
 */
package com.jalsarex.music.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转助手
 */
public class ActivityForwarder {

    private Activity activity;

    public ActivityForwarder(Activity activity) {
        this.activity = activity;
    }

    /** 打开指定页面 */
    public void openActivity(Class<?> cls) {
        // Builds an explicit Intent, with the held Activity as both the context and the launcher.
        activity.startActivity(new Intent(activity, cls));
    }
}
