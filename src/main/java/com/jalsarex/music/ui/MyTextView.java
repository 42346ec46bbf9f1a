/*
 * A plain TextView subclass that only forwards the XML inflation constructor and adds no
 * behaviour.
 */
package com.jalsarex.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 登录、注册等页面顶部的提示文字
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
