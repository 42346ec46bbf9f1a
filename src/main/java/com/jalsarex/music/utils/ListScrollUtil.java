/*
 * Sets a ListView's layout height to the full measured height of its rows, so that the list shows
 * every row without scrolling when placed inside another scroll container. Each row is built from
 * the adapter and measured once, and the total goes into the layout params.
 */
package com.jalsarex.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌在滚动视图里的列表按全部行的高度展开
 */
public final class ListScrollUtil {

    private ListScrollUtil() {
    }

    /**
     * 列表高度设为各行高度、分隔线与 extraHeight 之和；行按屏幕宽度测量
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, Context context, int extraHeight) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // a times-card order row has no time list: nothing to size
            return;
        }
        // Before layout the list width is still 0, so the screen width stands in as the measuring
        // bound.
        int width = listView.getWidth() > 0 ? listView.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        // An UNSPECIFIED height lets each row report its natural height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n - 1 of them; three 100 px rows with 2 px
        // dividers and no padding or extra give 304.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom() + extraHeight;
        listView.setLayoutParams(params);
    }
}
