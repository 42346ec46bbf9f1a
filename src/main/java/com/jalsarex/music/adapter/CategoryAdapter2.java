/*
 * Flattens a list of Category objects into one list sequence in which each category adds
 * getItemCount() rows and the first row of each category is drawn as a disabled header. getItem,
 * getIcon and getItemViewType each walk the categories with a running offset to map a flat
 * position to one category and a local index. getView uses those three methods to pick a layout
 * and fill it. Header rows size their container by whether the icon is zero, and item rows show a
 * dial code and flag for two specific names.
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
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.MyDialog;

import java.util.List;

public  class CategoryAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private FileUtil cacheDir;
    private Context context;
    private FileUtil imageDir;
    private MyDialog dialog;

    /**
     * Kept as the caller's list reference and read again on every adapter call.
     */
    private List<Category> categories;

    public CategoryAdapter2(Context context, List<Category> categories) {
        super();

        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);
        cacheDir = new FileUtil(AppPaths.getExternalDir()
                + "/Android/data/com.jalsarex.music.activity/cache");
        imageDir = new FileUtil(AppPaths.ROOT_PATH + "images");
    }

    @Override
    public int getCount() {
        // The total is the sum of every category's item count, with each header counted as its
        // category's row 0; a null list gives 0. For example, counts 3 and 4 give 7.
        int length = 0;
        if (categories != null) {
            for (Category category : categories) {
                length += category.getItemCount();
            }
        }
        return length;
    }

    @Override
    public Object getItem(int position) {
        // Skips whole categories by adding their sizes to index until the position falls inside
        // one. With counts 3 and 4, position 4 skips the first category (4 - 0 >= 3, so index
        // becomes 3) and returns item 1 of the second. A null list or a negative position returns
        // null.
        if (categories != null && position >= 0 && position <= getCount()) {
            int index = 0;
            for (Category category : categories) {

                int categoryItemCount = category.getItemCount();
                if ((position - index) >= categoryItemCount) {
                    index += categoryItemCount;
                    continue;
                }
                return category.getItem(position - index);
            }
        }
        return null;
    }

    public int getIcon(int position) {
        // Uses the same offset walk as getItem, passing the local index to Category.getIcon. It
        // returns 0 when nothing matches, and getView treats 0 as no icon.
        if (categories != null && position >= 0 && position <= getCount()) {
            int index = 0;
            for (Category category : categories) {
                int categoryItemCount = category.getItemCount();
                if ((position - index) >= categoryItemCount) {
                    index += categoryItemCount;
                    continue;
                }
                return category.getIcon(position - index);
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header exactly when it equals the running offset at the start of some
        // category. With counts 3 and 4, positions 0 and 3 are headers and every other position is
        // an item.
        if (categories != null && position >= 0 && position <= getCount()) {
            int index = 0;
            for (Category category : categories) {
                int categoryItemCount = category.getItemCount();
                // the first row of each category is its header
                if ((position - index) == 0) {
                    return TYPE_HEADER;
                }
                index += categoryItemCount;
            }

            return TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, so ListView keeps separate recycle pools and never
        // passes a header view to an item row or the reverse.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false because isEnabled differs between headers and items.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the header row's views in the row's tag, so a recycled header skips findViewById.
     */
    private class HeaderHolder {
        TextView title;
        ImageView icon;
        LinearLayout container;
        CircleView messageStatus;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be tapped or selected; every other row can.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Because the view types are kept apart, a convertView reaching the header branch was
        // built there, so its tag can be cast to HeaderHolder.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:

                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_setting_header, null);
                    HeaderHolder headerHolder = new HeaderHolder();
                    headerHolder.title = (TextView) convertView
                            .findViewById(R.id.content);
                    headerHolder.icon = (ImageView) convertView
                            .findViewById(R.id.content_icon);
                    headerHolder.container = (LinearLayout) convertView
                            .findViewById(R.id.item_setting_header);
                    headerHolder.messageStatus = (CircleView) convertView
                            .findViewById(R.id.message_status);
                    convertView.setTag(headerHolder);
                }

                final HeaderHolder headerHolder = (HeaderHolder) convertView
                        .getTag();

                // The header text is the category's local item 0 cast to String; an item that is
                // not a String would throw ClassCastException.
                headerHolder.title.setText((String) getItem(position));
                headerHolder.icon.setImageResource(getIcon(position));

                // A zero icon gives the short dimen_7_dip container height, and any other icon
                // gives the dimen_61_dip height.
                LinearLayout.LayoutParams layoutParams = getIcon(position) == 0 ? new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) context.getResources().getDimensionPixelSize(
                                R.dimen.dimen_7_dip))
                        : new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) context.getResources().getDimensionPixelSize(
                                R.dimen.dimen_61_dip));
                headerHolder.container.setLayoutParams(layoutParams);
                break;
            case TYPE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_setting, null);
                }
                // Item rows keep no holder, so each bind looks up all four views again.
                TextView title = (TextView) convertView
                        .findViewById(R.id.header);
                TextView size = (TextView) convertView.findViewById(R.id.size);
                ImageView sub_show_more = (ImageView) convertView
                        .findViewById(R.id.sub_show_more);
                ImageView header_img = (ImageView) convertView
                        .findViewById(R.id.header_img);
                sub_show_more.setVisibility(View.GONE);
                // text must be non-null, since equals is called on it below.
                String text = (String) getItem(position);
                title.setText(text);
                // The dial code and flag are set only for these two names and are cleared for
                // other names, so a recycled view does not keep a previous row's code and flag.
                if (text.equals("中国")) {
                    size.setText("+86");
                    header_img.setVisibility(View.VISIBLE);
                    header_img.setImageResource(R.drawable.icon_flag_cn);
                } else if (text.equals("美国")) {
                    size.setText("001");
                    header_img.setVisibility(View.VISIBLE);
                    header_img.setImageResource(R.drawable.icon_flag_us);
                } else {
                    size.setText("");
                    header_img.setImageDrawable(null);
                }

                break;
        }

        return convertView;
    }
}
