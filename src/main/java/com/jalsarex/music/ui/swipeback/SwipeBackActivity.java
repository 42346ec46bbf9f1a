/*
 * Puts an activity's page into a SwipeBackLayout, so the page can be dragged from a screen edge to
 * close it.
 */
package com.jalsarex.music.ui.swipeback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 支持侧滑关闭的 Activity
 */
public class SwipeBackActivity extends FragmentActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before subclasses run, so they can call setSwipeBackEnable or
        // getSwipeBackLayout during their own onCreate.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has set its content, so the finished page is what
        // gets moved into the layout.
        swipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    /** 开启或关闭侧滑关闭 */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }
}
