/*
 * Supplies rows for a list widget from a list of MusicerStyle entries, one text row per entry
 * showing its classify name; positions index straight into the list, and the ViewHolder looks up
 * its text view only when first asked.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicerStyle;

import java.util.List;

public class MusicerStyleAdapter extends BaseAdapter {
    private Context context;
    private List<MusicerStyle> styles;
    private LayoutInflater inflater;
    public MusicerStyleAdapter(Context context, List<MusicerStyle> styles) {
        this.context=context;
        this.styles=styles;
        inflater=LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return styles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot, not the entry, when the list
        // changes.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated on every call and convertView is not reused, so the holder's
        // cached lookup only helps within this one row.
        convertView = inflater.inflate(R.layout.item_list_child, null);
        holder =new ViewHolder(convertView);
        convertView.setTag(holder);
        holder.getTextView().setText(styles.get(position).getClassifyName());
        return convertView;
    }
    public final class ViewHolder {
        public View rootView;
        public TextView textView;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public TextView getTextView() {
            if (textView== null) {
                textView= this.rootView.findViewById(R.id.textView);
            }
            return textView;
        }
    }
}
