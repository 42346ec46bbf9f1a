/*
 * Shows a list of plain name strings in the same row layout as the member list, with every row
 * using a fixed default head icon and no click handling. Rows are inflated fresh on each getView
 * call, and their two views are found lazily by NameViewHolder.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class NameListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> names;

    public NameListAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View itemView = inflater.inflate(R.layout.item_musicer_crew, null);
        NameViewHolder holder = new NameViewHolder(itemView);
        itemView.setTag(holder);
        // The string is shown as it is, and the head image is always the default icon, since no
        // image source is passed to this adapter.
        holder.getNameView().setText(names.get(position));
        holder.getHeadView().setImageResource(R.drawable.icon_head_img);
        return itemView;
    }


    /**
     * Finds each view on first access and keeps it for later calls on the same row.
     */
    public final class NameViewHolder {
        public TextView nameView;
        public RoundedImageView headView;
        public View itemView;

        public NameViewHolder(View contentView) {
            this.itemView = contentView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.singer_name);
            }
            return nameView;
        }

        public RoundedImageView getHeadView() {
            if (headView == null) {
                headView = (RoundedImageView) itemView.findViewById(R.id.singer_head);
            }
            return headView;
        }
    }
}
