/*
 * Tracks the app's activities through lifecycle callbacks. A counter goes up on create and down on
 * destroy, and the most recently resumed activity is kept until it pauses. One shared instance is
 * created lazily and registered by the application.
 */
package com.jalsarex.music.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 统计存活的 Activity 数量，并记下前台（已 onResume）的 Activity；由 JalsarexApplication 注册
 */
public class ActivityCounter implements Application.ActivityLifecycleCallbacks {

    private static ActivityCounter instance;

    private int count;
    private Activity resumedActivity;

    private ActivityCounter() {
    }

    /**
     * synchronized so that two first callers cannot create two instances.
     */
    public static synchronized ActivityCounter getInstance() {
        if (instance == null) {
            instance = new ActivityCounter();
        }
        return instance;
    }

    /** 已创建且未销毁的 Activity 数 */
    public int getCount() {
        return count;
    }

    /** 当前在前台的 Activity，没有时为 null */
    public Activity getResumedActivity() {
        return resumedActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        count++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing only when the pausing activity is the stored one keeps a newer resumed activity
        // from being wiped.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        count--;
    }
}
