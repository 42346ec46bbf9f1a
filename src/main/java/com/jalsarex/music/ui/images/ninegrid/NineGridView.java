/*
 * Lays out up to nine thumbnails in a square grid and opens a full-screen preview when one is
 * tapped. setAdapter builds one ImageView per picture and fixes the column and row counts.
 * onMeasure and onLayout then size and place the views from those counts. The static ImageLoader
 * must be set before setAdapter, because thumbnails are only requested at that point. The same
 * loader is also read by PreviewAdapter.
 */
package com.jalsarex.music.ui.images.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsarex.music.ui.images.ninegrid.preview.PreviewAdapter;

import java.util.List;

/**
 * 九宫格图片控件：最多显示9张缩略图，1张时放大显示，4张时排成2x2，其余每行3张。
 * 点击图片交给PreviewAdapter预览。图片统一通过setImageLoader设置的ImageLoader加载。
 */
public class NineGridView extends ViewGroup {

    private static final int MAX_COUNT = 9;

    /**
     * Static, so one loader serves every grid and the preview pager. If it is null, nothing is
     * ever drawn into the image views.
     */
    private static ImageLoader imageLoader;

    private PreviewAdapter adapter;
    private int columnCount;
    private int rowCount;
    private int gridSize;
    private final int gridSpacing;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp turned into pixels, used both between columns and between rows.
        gridSpacing = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setAdapter(PreviewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        List<ImageItem2> images = adapter.getImageInfo();
        int count = Math.min(images.size(), MAX_COUNT);
        // Examples: 4 pictures give 2 columns and 2 rows, 5 give 3 columns and 2 rows, 1 gives 1
        // and 1, 12 are capped to 9, giving 3 and 3. Zero pictures give zero rows.
        columnCount = count == 4 ? 2 : Math.min(count, 3);
        rowCount = columnCount == 0 ? 0 : (count + columnCount - 1) / columnCount;
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener keeps its own picture number.
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NineGridView.this.adapter.onImageItemClick(index);
                }
            });
            addView(imageView);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), imageView, images.get(i).getThumbnailUrl());
            }
        }
        // The column and row counts changed, so the view must be measured again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        int height = 0;
        if (getChildCount() > 0) {
            // The cell is always a third of the width less two gaps, even with 2 columns, so a 2x2
            // grid fills only two thirds. With 306 px and a 3 px gap, cells are 100 px, and a
            // single picture becomes 203 px.
            gridSize = (totalWidth - gridSpacing * 2) / 3;
            if (getChildCount() == 1) {
                // A single picture spans two grid cells.
                gridSize = gridSize * 2 + gridSpacing;
            }
            int childSpec = MeasureSpec.makeMeasureSpec(gridSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childSpec, childSpec);
            }
            // For example, 2 rows of 100 px with a 3 px gap give 203 px. With no children the
            // height stays 0 plus padding.
            height = gridSize * rowCount + gridSpacing * (rowCount - 1);
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // The division by columnCount cannot fail on an empty grid, because the loop does not
            // run then.
            int row = i / columnCount;
            int column = i % columnCount;
            int left = getPaddingLeft() + (gridSize + gridSpacing) * column;
            int top = getPaddingTop() + (gridSize + gridSpacing) * row;
            getChildAt(i).layout(left, top, left + gridSize, top + gridSize);
        }
    }

    /**
     * 图片加载方式，由使用九宫格的页面提供
     */
    public interface ImageLoader {
        /**
         * 把url的图片显示到imageView
         */
        void displayImage(Context context, ImageView imageView, String url);

        /**
         * 已缓存的url图片，没有时返回null
         */
        Bitmap getCacheImage(String url);
    }
}
