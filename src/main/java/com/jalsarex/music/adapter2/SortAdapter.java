/*
 * Lists sort options for RehNearbyFragment and applies the tapped one as the fragment's order,
 * then resets to page 1 and reloads rooms. Rows are inflated fresh on each bind. The text view's
 * tag holds "1" for the highlighted row and "0" for the others, alongside the colour.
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

public class SortAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private RehNearbyFragment fragment;
    private List<String> sorts;

    public SortAdapter(RehNearbyFragment fragment, List<String> sorts) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getActivity());
        this.sorts = sorts;
    }

    @Override
    public int getCount() {
        return this.sorts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.sorts.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        view = inflater.inflate(R.layout.item_is_new, null);
        final SortViewHolder holder = new SortViewHolder(view);
        view.setTag(holder);

        holder.getIsNewText().setText(sorts.get(position));
        // The tag is set to "0" just before the check, so on bind only position 0 is drawn in the
        // highlight colour.
        holder.getIsNewText().setTag("0");
        if (position != 0 && !holder.getIsNewText().getTag().equals("1")) {
            holder.getIsNewText().setTextColor(Color.parseColor("#9B9B9B"));
        } else {
            holder.getIsNewText().setTextColor(Color.parseColor("#F94D4D"));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	// Position 1 maps to low_price and position 2 to high_price. Every other position,
            	// including 0, maps to an empty order.
            	if(position == 1)
            	{
            		fragment.order = "low_price";
            	}else if(position == 2)
            	{
            		fragment.order = "high_price";
            	}
            	else {
            		fragment.order = "";
				}
                // Paging restarts at 1 before loadRooms runs, so the reload with the new order
                // begins from the first page.
                fragment.page = 1;
                fragment.isNewText.setText(sorts.get(position));
                fragment.loadRooms();

                holder.getIsNewText().setTextColor(Color.parseColor("#F94D4D"));
                holder.getIsNewText().setTag("1");
                fragment.resetIsNewSelection();

                // Every index below sorts.size() must be an attached child of parent that holds a
                // SortViewHolder tag, since getChildAt is used without a null check.
                for (int i = 0; i < sorts.size(); i++) {
                    if (position != i) {
                        SortViewHolder holder = (SortViewHolder) parent.getChildAt(i).getTag();
                        holder.getIsNewText().setTextColor(Color.parseColor("#9B9B9B"));
                        holder.getIsNewText().setTag("0");
                    }
                }
            }
        });
        return view;
    }

    private final class SortViewHolder {
        private View rootView;
        private TextView isNewText;         //排序方式

        public SortViewHolder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * Looks up the text view once and caches it for later calls.
         */
        private TextView getIsNewText() {
            if (isNewText == null) {
                isNewText = (TextView) rootView.findViewById(R.id.is_new);
            }
            return isNewText;
        }
}
}
