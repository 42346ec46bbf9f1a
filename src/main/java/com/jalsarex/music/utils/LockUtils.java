/*
 * Shows a view as a full-screen application window over the current screen, also above the lock
 * screen, and removes it again. The locked flag makes lock and unlock idempotent, so the view is
 * added at most once and removed only when it was added. Because the window is neither focusable
 * nor touchable, input goes to the windows below it.
 */
package com.jalsarex.music.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * 锁屏界面：把锁屏视图作为全屏窗口盖在当前界面上（锁屏时也显示），解锁时移除。
 * 盖上的视图不拦截触摸，操作落到下面的界面上。
 */
public class LockUtils {

    private final WindowManager windowManager;
    /**
     * Built once in the constructor and reused for every add.
     */
    private final WindowManager.LayoutParams layoutParams;
    private View lockView;
    private boolean locked;

    public LockUtils(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
    }

    public void setLockView(View lockView) {
        this.lockView = lockView;
    }

    public void lock() {
        // Nothing happens until setLockView has been called, and a second lock while already
        // locked is ignored, since the window manager refuses to add the same view twice.
        if (lockView != null && !locked) {
            windowManager.addView(lockView, layoutParams);
            locked = true;
        }
    }

    public void unlock() {
        if (locked) {
            windowManager.removeView(lockView);
            locked = false;
        }
    }
}
