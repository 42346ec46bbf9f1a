/*
 * Opens a full-screen, swipeable and zoomable preview of a grid's pictures, starting at the tapped
 * one. NineGridView reads getImageInfo to build its thumbnails and calls onImageItemClick with the
 * tapped index. Each preview page first shows the cached thumbnail, then asks the shared
 * ImageLoader for the big picture. Tapping a picture closes the dialog.
 */
package com.jalsarex.music.ui.images.ninegrid.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsarex.music.ui.HackyViewPager;
import com.jalsarex.music.ui.images.ninegrid.ImageItem2;
import com.jalsarex.music.ui.images.ninegrid.NineGridView;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 九宫格的数据：点击某张图片时全屏预览全部大图，可左右滑动、缩放，点图片关闭。
 */
public class PreviewAdapter {

    private Context context;
    private List<ImageItem2> imageInfo;

    public PreviewAdapter(Context context, List<ImageItem2> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<ImageItem2> getImageInfo() {
        return imageInfo;
    }

    /**
     * 从第index张开始全屏预览
     */
    public void onImageItemClick(int index) {
        // A new dialog is built on every tap, so no pager state carries over from one preview to
        // the next.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        HackyViewPager viewPager = new HackyViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Pages cover every picture in the list, even beyond the nine that the grid shows.
                return imageInfo.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its PhotoView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        dialog.dismiss();
                    }
                });
                NineGridView.ImageLoader imageLoader = NineGridView.getImageLoader();
                // Without a loader, the pages are created empty but can still be swiped and tapped
                // shut.
                if (imageLoader != null) {
                    ImageItem2 item = imageInfo.get(position);
                    // The cached thumbnail shows while the big picture loads.
                    Bitmap thumbnail = imageLoader.getCacheImage(item.getThumbnailUrl());
                    if (thumbnail != null) {
                        photoView.setImageBitmap(thumbnail);
                    }
                    imageLoader.displayImage(container.getContext(), photoView, item.getBigImageUrl());
                }
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added, so the pager only keeps nearby
                // pages.
                container.removeView((View) object);
            }
        });
        // Set after the adapter is in place, so the pager opens on the tapped picture rather than
        // the first.
        viewPager.setCurrentItem(index);
        dialog.setContentView(viewPager);
        dialog.show();
    }
}
