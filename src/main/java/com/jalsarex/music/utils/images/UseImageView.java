/*
 * ImageView that reports its measured size to an optional listener after every measure pass, so
 * callers can pick a decode size that matches the view.
 */
package com.jalsarex.music.utils.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示网络图片的 ImageView，测量后把尺寸告诉监听者
 */
public class UseImageView extends ImageView {

    /**
     * 每次测量完成后收到测得的宽高
     */
    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }

    private OnMeasureListener onMeasureListener;

    /**
     * Only the attribute constructor exists, so the view is created by layout inflation.
     */
    public UseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener runs after super.onMeasure, so the measured values are already set. It can
        // fire several times with the same size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureListener != null) {
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
