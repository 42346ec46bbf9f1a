/*
 * Supplies province rows for a list backed by a replaceable List of Province. setProvinces swaps
 * the backing list and calls notifyDataSetChanged so the attached list view rebinds. getView
 * inflates a new row on every call and stores its name, sort key and sort-key container views in a
 * holder tag.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.Province;

import java.util.List;

/**
 * 省份
 */
public class ProvinceAdapter extends BaseAdapter {

    private Context context;
    private List<Province> provinces;

    public ProvinceAdapter(Context context, List<Province> provinces) {
        this.context = context;
        this.provinces = provinces;
    }

    public void setProvinces(List<Province> provinces) {
        // The field takes the passed list reference itself, so later changes made to that list
        // show up on the next bind.
        this.provinces = provinces;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int i) {
        return provinces.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Province province = provinces.get(position);
        ProvinceViewHolder holder = new ProvinceViewHolder();
        // LayoutInflater.from is called on every bind and convertView is ignored, so no row is
        // recycled.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_location_cities, null);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.sortKey = (TextView) convertView.findViewById(R.id.sort_key);
        holder.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
        convertView.setTag(holder);
        return convertView;
    }

    static final class ProvinceViewHolder {
        LinearLayout sortKeyLayout;
        TextView sortKey;
        TextView name;
    }
}
