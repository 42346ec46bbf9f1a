/*
 * Builds the full-size page views for an image carousel; each page shows the stub drawable until
 * AsyncImageLoader's background download replaces it.
 */
package com.jalsarex.music.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.utils.images.AsyncImageLoader;

/**
 * 轮播图的页面视图
 */
public final class ViewFactory {

    private ViewFactory() {
    }

    /**
     * 铺满的 ImageView，在后台加载该地址的图片，加载前显示占位图
     */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A new loader per call is cheap, because the loader's memory cache, thread pool and
        // request map are static and shared by every instance.
        new AsyncImageLoader(context).showImageAsync(imageView, url, R.drawable.icon_stub);
        return imageView;
    }
}
