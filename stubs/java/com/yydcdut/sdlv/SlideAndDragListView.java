// Stand-in for SlideAndDragListView (com.yydcdut.sdlv.SlideAndDragListView), not served by Maven Central.
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView：startDrag(position) 拿起一项后，手指移到哪一行就把它移到哪一行，
 * 抬起时放下；经 OnDragDropListener 报告。位置都是数据位置（不含表头）
 */
public class SlideAndDragListView extends ListView {
    private Menu menu;
    private OnDragDropListener dragDropListener;
    private ListAdapter dataAdapter;
    /** 正被拖动的项的当前位置；-1 表示没有在拖 */
    private int dragPosition = -1;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        this.dragDropListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.dataAdapter = adapter;
    }

    /** 拿起 position 处的项开始拖动 */
    public void startDrag(int position) {
        dragPosition = position;
        if (dragDropListener != null) {
            dragDropListener.onDragViewStart(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragPosition >= 0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition < 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (target >= 0 && dataAdapter != null && target < dataAdapter.getCount() && target != dragPosition) {
                    if (dragDropListener != null) {
                        dragDropListener.onDragDropViewMoved(dragPosition, target);
                    }
                    dragPosition = target;
                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int finalPosition = dragPosition;
                dragPosition = -1;
                if (dragDropListener != null) {
                    dragDropListener.onDragViewDown(finalPosition);
                }
                refresh();
                break;
            default:
                break;
        }
        return true;
    }

    private void refresh() {
        if (dataAdapter instanceof BaseAdapter) {
            ((BaseAdapter) dataAdapter).notifyDataSetChanged();
        }
    }

    /**
     * 拖动排序的回调
     */
    public interface OnDragDropListener {
        /** 拿起 beginPosition 处的项 */
        void onDragViewStart(int beginPosition);

        /** 拖动中，项从 fromPosition 移到了 toPosition */
        void onDragDropViewMoved(int fromPosition, int toPosition);

        /** 在 finalPosition 放下 */
        void onDragViewDown(int finalPosition);
    }
}
