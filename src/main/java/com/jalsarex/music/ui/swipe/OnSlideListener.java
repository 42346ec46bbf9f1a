package com.jalsarex.music.ui.swipe;

import android.view.View;

/**
 * SwipeView滑动状态的监听
 */
public interface OnSlideListener {
    /** 已关闭 */
    int SLIDE_STATUS_OFF = 0;
    /** 开始滑动 */
    int SLIDE_STATUS_START_SCROLL = 1;
    /** 已滑开 */
    int SLIDE_STATUS_ON = 2;

    /**
     * view is the SwipeView whose state changed to status.
     */
    void onSlide(View view, int status);
}
