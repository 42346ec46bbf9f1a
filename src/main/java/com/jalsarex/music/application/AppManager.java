/*
 * Tracks open activities in a static stack so that any of them can be finished from anywhere.
 * Callers push each activity themselves, and the top of the stack is treated as the current
 * activity. Finishing a single activity removes it from the stack before calling finish. The
 * singleton is created lazily without locking, and its constructor assigns the static stack.
 * restartApp finishes every tracked activity, asks ActivityManager to restart the package and then
 * exits the process.
 */
package com.jalsarex.music.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 管理器
 *
 */
public class AppManager {

    private static Stack<Activity> activityStack;

    private static AppManager instance;

    private AppManager() {
        activityStack = new Stack<Activity>();
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }

        return instance;
    }

    /**
     * 添加 Activity
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 获取当前 Activity
     */
    public Activity currentActivity() {
        Activity activity = null;
        try {
            // lastElement throws NoSuchElementException on an empty stack. That exception is
            // caught and logged here, so callers receive null instead.
            activity = activityStack.lastElement();
        } catch (Exception e) {
            Log.e("AppManager", "" + e);
        }

        return activity;
    }

    /**
     * 结束当前 Activity
     */
    public void finishCurrentActivity() {
        // On an empty stack currentActivity returns null, and finishActivity ignores null, so the
        // call does nothing.
        finishActivity(currentActivity());
    }

    /**
     * 结束指定 Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Stack.remove matches by equals and drops only the first occurrence, so an activity
            // that was pushed twice keeps one entry.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类的所有 Activity
     */
    public void finishActivitiesOf(Class<?> cls) {
        // 先收集再结束，避免遍历时修改栈
        List<Activity> matches = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            // Matches the exact runtime class only, so instances of a subclass of cls are not
            // finished.
            if (activity.getClass().equals(cls)) {
                matches.add(activity);
            }
        }
        // Each finishActivity call removes from activityStack, so this loop runs over the separate
        // matches list rather than over the stack.
        for (Activity activity : matches) {
            finishActivity(activity);
        }
    }

    /**
     * 结束所有 Activity
     */
    public void finishAllActivities() {
        // Nothing is removed during this loop; the stack is cleared once afterwards, which lets
        // the iteration run over it directly.
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 重启应用
     */
    public void restartApp(Context context) {
        try {
            // 销毁所有 Activity
            finishAllActivities();
            // 重启应用
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            // Reached only if the restart request did not throw. Any exception along the way is
            // logged and the process keeps running.
            System.exit(0);
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * 获取 JalsarexApplication
     */
    public JalsarexApplication getJalsarexApplication() {
        // Relies on the application context being a JalsarexApplication, or the cast throws.
        return currentActivity() == null ? null : ((JalsarexApplication) currentActivity().getApplicationContext());
    }
}
