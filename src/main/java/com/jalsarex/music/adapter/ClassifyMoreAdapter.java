/*
 * Backs a plain list of strings in which the row at selectedPosition is drawn in a highlight color
 * and each other row in grey. Row views are reused through a MoreItemHolder stored in each view's
 * tag.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;

public class ClassifyMoreAdapter extends BaseAdapter {
    private Context context;
    private String[] items;


    private static class MoreItemHolder {
        TextView text;

        public MoreItemHolder(View view) {
            text = (TextView) view.findViewById(R.id.moreitem_txt);
        }
    }

    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    MoreItemHolder holder;

    public ClassifyMoreAdapter(Context context, String[] items) {
        super();

        this.context = context;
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
            convertView = View.inflate(context, R.layout.item_classify_morelist,
                    null);
            holder = new MoreItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MoreItemHolder) convertView.getTag();
        }
        holder.text.setText(items[position]);

        // Grey is set before the selection check, so a recycled row that was highlighted goes back
        // to grey.
        holder.text.setTextColor(Color.parseColor("#9B9B9B"));

        if (position == selectedPosition) {
            holder.text.setTextColor(Color.parseColor("#F94D4D"));
        }

        return convertView;
    }

    /**
     * Starts at the first row. Changing it does not redraw the list by itself.
     */
    private int selectedPosition = 0; // 选中的位置

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

}
