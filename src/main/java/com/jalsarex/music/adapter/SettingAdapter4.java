/*
 * Backs a sectioned settings list built from Category objects laid out one after another in flat
 * positions. Each category takes getItemCount() positions: the first position of each is a
 * disabled header row drawn with the header layout, and the rest are item rows drawn with the
 * settings item layout. getItem, getIcon and getItemViewType walk the categories with the same
 * running offset to map a flat position to a category and an index inside it. Item icons come from
 * the icons array indexed by flat position, and the RemindNum count can show a new-reply badge on
 * position 3.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.RemindNum;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.MyDialog;

import java.util.List;

public class SettingAdapter4 extends BaseAdapter {
    private Context context;
    private List<Category> categories;
    private LayoutInflater inflater;
    private JalsarexApplication app;
    /**
     * Indexed by flat list position with headers included, so it needs an entry for every position
     * that can be an item row.
     */
    private int[] icons;
    private MyDialog dialog;
    private RemindNum remind;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public SettingAdapter4(Context context, List<Category> categories, int[] icons, RemindNum remindNum) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
        this.icons = icons;
        app = (JalsarexApplication) this.context.getApplicationContext();
        remind = remindNum;
    }

    @Override
    public int getCount() {
        // The total number of rows is the sum of each category's item count, header included; with
        // no categories the list is empty.
        int count = 0;
        if (categories != null) {
            for (Category category : categories) {
                count += category.getItemCount();
            }
        }
        return count;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked or selected; because areAllItemsEnabled returns false, the
        // list asks this method for each row.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public Object getItem(int position) {
        if (categories != null && position >= 0 && position <= getCount()) {
            // Walks the categories with c as the first flat position of the current one, e.g. with
            // sizes 3 and 4, position 4 skips the first category (4 >= 3, so c becomes 3) and maps
            // to index 1 of the second. Returns null when no category contains the position.
            int c = 0;
            for (Category category : categories) {
                int size = category.getItemCount();
                int i = position - c;
                if (i < size) {
                    return category.getItem(i);
                }
                c += size;
            }
        }

        return null;
    }
    /**
     * Uses the same position mapping as getItem but asks the category for an icon resource, and
     * returns 0 when no category matches.
     */
    public int getIcon(int position){
        if (categories != null && position >= 0 && position <= getCount()) {
            int c = 0;
            for (Category category : categories) {
                int size = category.getItemCount();
                int i = position - c;
                if (i < size) {
                    return category.getIcon(i);
                }
                c += size;
            }
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list keep separate recycled views, so the convertView passed to
        // getView always matches the row's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (categories != null && position >= 0 && position <= getCount()) {
            int count = 0;
            for (Category category : categories) {
                int size = category.getItemCount();

                int i = position - count;
                // A position equal to a category's start offset is a header: with sizes 3 and 4,
                // positions 0 and 3 are headers and 1, 2, 4, 5 and 6 are items.
                if (i == 0) {
                    return TYPE_HEADER;
                } else {
                    count += size;
                }
            }
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                SettingViewHolder holder1;
                // Header views are built once with a holder and then reused from convertView.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_setting_header, null);
                    holder1 = new SettingViewHolder();
                    holder1.titleView = (TextView) convertView.findViewById(R.id.content);
                    holder1.iconView = (ImageView) convertView.findViewById(R.id.content_icon);
                    holder1.container = (LinearLayout) convertView.findViewById(R.id.item_setting_header);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (SettingViewHolder) convertView.getTag();
                }
                // The header's title is item 0 of its category, so that item must be a String.
                holder1.titleView.setText((String) getItem(position));
                holder1.iconView.setImageResource(getIcon(position));
                // With no icon (0) the header spans the full width, and with an icon its width
                // wraps its content; the height is dimen_61_dip in both cases.
                LinearLayout.LayoutParams linearParams = this.getIcon(position)==0?new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.dimen_61_dip)):new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.dimen_61_dip));
                if(((String) getItem(position)).isEmpty()){
                    holder1.container.setVisibility(View.GONE);
                } else {
                    holder1.container.setVisibility(View.VISIBLE);
                }
                holder1.container.setLayoutParams(linearParams);
                break;
            case TYPE_ITEM:
                // Item rows keep no holder, so their child views are looked up again on every
                // bind.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_mine_setting, null);
                }
                TextView headerView = (TextView) convertView.findViewById(R.id.header);
                CircleView statusView = (CircleView) convertView.findViewById(R.id.message_status);
                ImageView newImageView = (ImageView) convertView.findViewById(R.id.new_view);
                String header = (String) getItem(position);
                ImageView icon_dynamic = (ImageView) convertView.findViewById(R.id.ic_header);
                ImageView musicianNewCount = (ImageView) convertView.findViewById(R.id.musician_new_count);
                icon_dynamic.setVisibility(View.VISIBLE);
                icon_dynamic.setImageResource(icons[position]);
                TextView sizeTextView = (TextView) convertView.findViewById(R.id.size);
                sizeTextView.setVisibility(View.GONE);
                headerView.setText(header);
                // Only the row at flat position 3 can show the new-reply badge, and only when
                // RemindNum reports at least one reply; getView sets the badge to visible here but
                // never hides it.
                if (position == 3) {
                    if (remind != null && remind.getReplayNum() > 0) {
                        musicianNewCount.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        return convertView;
    }

    private class SettingViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout container;
        ImageView arrowView;
    }
}
