/*
 * Flattens a list of categories into one settings list, in which each category contributes
 * getItemCount rows and the first row of each category is a header. getItem, getIcon and
 * getItemViewType all walk the categories in order, subtracting each category's size to find which
 * category a flat position falls in and its index inside it. Header rows use a recycled,
 * holder-backed layout, cannot be clicked, and collapse when their text is empty. Other rows show
 * their text and an icon taken from the icons array by flat position.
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
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.MyDialog;

import java.util.List;

public class SettingCategoryAdapter extends BaseAdapter {

	
	private static final int TYPE_HEADER = 0;

	private static final int TYPE_ITEM = 1;

	private Context context;
	private LayoutInflater inflater;

	private List<Category> categories;
	/**
	 * Indexed by flat position in item rows, header positions included, so its length must exceed
	 * the largest item position.
	 */
	private int[] icons;
	private MyDialog dialog;

	private JalsarexApplication application;

	public SettingCategoryAdapter(Context ctx,
			List<Category> categories,int[] icons) {

		this.context = ctx;

		this.categories = categories;
		this.inflater = LayoutInflater.from(ctx);
		this.icons = icons;
		this.application = (JalsarexApplication) this.context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// Sums the rows of all categories; a null list gives 0.
		int count = 0;
		if (categories != null) {
			for (Category category : categories) {
				count += category.getItemCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example with category sizes 3 and 2: for position 4, the first category gives index 4,
		// which is not below 3, so the offset becomes 3; the second gives index 1, below 2, so
		// item 1 of the second category is returned. Because the check is <=, a position equal to
		// getCount passes the bounds test, matches no category and returns null.
		if (categories != null && position >= 0 && position <= getCount()) {
			int section = 0;
			for (Category category : categories) {
				int size = category.getItemCount();

				int index = position - section;
				if (index < size) {
					return category.getItem(index);
				}
				section += size;
			}
		}
		return null;
	}

	/**
	 * Uses the same walk as getItem but returns the category's icon, or 0 when no category
	 * matches.
	 */
	public int getIcon(int position) {
		if (categories != null && position >= 0 && position <= getCount()) {
			int section = 0;
			for (Category category : categories) {
				int size = category.getItemCount();

				int index = position - section;
				if (index < size) {
					return category.getIcon(index);
				}
				section += size;
			}
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// A position is a header only when it lands exactly on a category's start. With sizes 3
		// and 2, positions 0 and 3 are headers; for position 1, the later categories give negative
		// indexes, so it falls through to TYPE_ITEM.
		if (categories != null && position >= 0 && position <= getCount()) {
			int section = 0;
			for (Category category : categories) {
				int size = category.getItemCount();

				int index = position - section;
				if (index == 0) {
					return TYPE_HEADER;
				}
				section += size;
			}
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, the list recycles convertView only between rows of the same type,
		// so a header's convertView is always a header layout tagged with a SettingHolder.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_HEADER:

			SettingHolder settingHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_setting_header,null);
				settingHolder = new SettingHolder();
				settingHolder.title = (TextView) convertView.findViewById(R.id.content);
				settingHolder.icon = (ImageView) convertView.findViewById(R.id.content_icon);
				settingHolder.container = (LinearLayout)convertView.findViewById(R.id.item_setting_header);
				convertView.setTag(settingHolder);
			} else {
				settingHolder = (SettingHolder) convertView.getTag();
			}
			// getItem's result is cast to String, so every category item must be a String.
			settingHolder.title.setText((String) getItem(position));
			settingHolder.icon.setImageResource(getIcon(position));

			LinearLayout.LayoutParams layoutParams;
			// An icon id of 0 means no icon, and the container then fills the parent's width;
			// otherwise it wraps its content. The height is the same dimension in both cases.
			if (getIcon(position) == 0) {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						context.getResources().getDimensionPixelSize(R.dimen.dimen_61_dip));
			} else {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						context.getResources().getDimensionPixelSize(R.dimen.dimen_61_dip));
			}

			// An empty header title hides its container, and any other title shows it again, so a
			// recycled header view is always reset.
			if (((String) getItem(position)).isEmpty()) {
				settingHolder.container.setVisibility(View.GONE);
			} else {
				settingHolder.container.setVisibility(View.VISIBLE);
			}
			
			settingHolder.container.setLayoutParams(layoutParams);
			break;

		case TYPE_ITEM:
			// Item rows reuse convertView but look up their children on every bind, because no
			// holder is kept for them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_mine_setting, null);
			}

			TextView header = (TextView) convertView.findViewById(R.id.header);
			final CircleView messageStatus = (CircleView) convertView.findViewById(R.id.message_status);

			ImageView newView = (ImageView) convertView.findViewById(R.id.new_view);
			final String itemString = (String) getItem(position);

			ImageView icHeader = (ImageView) convertView
					.findViewById(R.id.ic_header);
			ImageView musicianNewCount = (ImageView) convertView
					.findViewById(R.id.musician_new_count);

			icHeader.setVisibility(View.VISIBLE);
			icHeader.setImageResource(icons[position]);
			TextView size = (TextView) convertView
					.findViewById(R.id.size);
			// The size text is always hidden for item rows.
			size.setVisibility(View.GONE);

			header.setText(itemString);
		
			break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers report as disabled; areAllItemsEnabled returning false makes the list ask this
		// method for each row.
		return (getItemViewType(position) != TYPE_HEADER);
	}

	private class SettingHolder {
		TextView title;
		ImageView icon;
		ImageView arrow;
		LinearLayout container;
	}

}
