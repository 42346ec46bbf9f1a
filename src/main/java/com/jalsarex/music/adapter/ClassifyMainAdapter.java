/*
 * Backs a list of names in which one row, chosen through setSelectedPosition, is drawn in a
 * highlight color and every other row in grey. getView inflates a row or recycles one, binds
 * items[position] through a MainItemHolder kept in the view's tag, and then applies the colors.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;

import java.util.Map;

public class ClassifyMainAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    private Map<String, String[]> itemsMap;

    private static class MainItemHolder {
        TextView title;
        LinearLayout layout;

        public MainItemHolder(View view) {
            title = (TextView) view.findViewById(R.id.mainitem_txt);
            layout = (LinearLayout) view.findViewById(R.id.mainitem_layout);
        }
    }

    /**
     * Reassigned on every getView call, so it only points at the holder of the row being bound.
     */
    MainItemHolder holder;


    public ClassifyMainAdapter(Context context, Map<String, String[]> itemsMap,
                               String[] items) {
        super();

        this.context = context;
        this.itemsMap = itemsMap;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_classify_mainlist,
                    null);
            holder = new MainItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MainItemHolder) convertView.getTag();
        }
        holder.title.setText(items[position]);
        // The background and grey text are reset on every bind, so a recycled row that was once
        // selected loses its highlight.
        holder.layout.setBackgroundColor(Color.WHITE);
        holder.title.setTextColor(Color.parseColor("#9B9B9B"));

        if (position == selectedPosition) {
            holder.title.setTextColor(Color.parseColor("#F94D4D"));
        }

        return convertView;
    }

    /**
     * Defaults to 0, so the first row starts highlighted. The setter does not refresh the list, so
     * a change shows only after the rows are redrawn.
     */
    private int selectedPosition; // 选中的位置

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
