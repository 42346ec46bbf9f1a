/*
 * Feeds area names into a list inside RehNearbyFragment and turns a row tap into the fragment's
 * area filter. Each tap writes the chosen area and its label back to the fragment, asks it to
 * reload rooms, and then recolours the rows. The tapped row gets the highlight colour and the
 * other attached rows get the muted one. Row 0 is special both in its starting colour and in the
 * filter value it sets.
 */
package com.jalsarex.music.adapter2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.fragment.chooseroom.RehNearbyFragment;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private RehNearbyFragment fragment;
    private List<String> areas;

    public AreaAdapter(RehNearbyFragment fragment, List<String> areas) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getActivity());
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int i) {
        return areas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Each row therefore
        // owns its own holder and its own listener, bound to its position.
        convertView = inflater.inflate(R.layout.item_location_area, null);
        final AreaViewHolder holder = new AreaViewHolder(convertView);
        convertView.setTag(holder);

        holder.getAreaNameText().setText(areas.get(position));
        // Until a tap recolours them, row 0 starts in the highlight colour and every other row
        // starts in the muted one.
        if (position == 0) {
            holder.getAreaNameText().setTextColor(Color.parseColor("#F94D4D"));
        } else {
            holder.getAreaNameText().setTextColor(Color.parseColor("#9B9B9B"));
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Row 0 sets the filter to an empty string instead of its label. Every other row
                // uses its own text as the filter value.
                if (position == 0) {
                    fragment.area = "";
                }
                else {
                    fragment.area = areas.get(position);
                }
                fragment.chooseAreaText.setText(areas.get(position));

                fragment.loadRooms();

                holder.getAreaNameText().setTextColor(Color.parseColor("#F94D4D"));
                fragment.resetAreaSelection();

                // getChildAt returns null for indexes beyond the attached children, so the null
                // check skips indexes with no laid-out row.
                for (int i = 0; i < getCount(); i++) {
                    if (position != i) {
                    	if(parent.getChildAt(i) != null)
                    	{
	                        AreaViewHolder holder = (AreaViewHolder) parent.getChildAt(i).getTag();
	                        holder.getAreaNameText().setTextColor(Color.parseColor("#9B9B9B"));
                    	}
                    }
                }
            }
        });

        return convertView;
    }

    private final class AreaViewHolder {
        private View rootView;
        private TextView areaNameText;

        public AreaViewHolder(View rootView) {
            this.rootView = rootView;
        }

        private TextView getAreaNameText() {
            if (areaNameText == null) {
                areaNameText = (TextView) rootView.findViewById(R.id.area_name);
            }
            return areaNameText;
        }
    }

}
