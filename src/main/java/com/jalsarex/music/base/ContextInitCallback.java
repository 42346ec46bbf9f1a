package com.jalsarex.music.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 页面初始化回调：布局、控件、侧滑返回和上下文就绪
 */
public interface ContextInitCallback {

    /** 页面布局 */
    int getLayoutId();

    /** 初始化控件 */
    void initView(View view);

    /** 初始化侧滑返回 */
    void initSwipeBack(Context context);

    /** 上下文就绪 */
    void initContext(Context context, Bundle savedInstanceState);
}
