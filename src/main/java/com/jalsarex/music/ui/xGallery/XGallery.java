/*
 * Adds one callback to a ViewPager: each time swiping comes to rest, it reports the page then
 * showing.
 */
package com.jalsarex.music.ui.xGallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 唱片画廊：左右滑动切换页面的ViewPager，滑动停下后通过OnGalleryListener报告当前页。
 */
public class XGallery extends ViewPager {

    private OnGalleryListener galleryListener;

    public XGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires on every return to idle, so the same page can be reported again after a
                // swipe that snaps back.
                if (state == SCROLL_STATE_IDLE && galleryListener != null) {
                    galleryListener.onGalleryIdle(getCurrentItem());
                }
            }
        });
    }

    public void setOnGalleryPageSelectListener(OnGalleryListener listener) {
        this.galleryListener = listener;
    }

    /**
     * 画廊滑动停止时回调
     */
    public interface OnGalleryListener {
        void onGalleryIdle(int currentIndex);
    }
}
