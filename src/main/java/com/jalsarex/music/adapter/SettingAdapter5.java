/*
 * Flattens a list of Category groups into one settings list in which each group's first position
 * is a header row and the rest are items. getItem, getIcon and getItemViewType each walk the
 * categories, subtracting group sizes to map a flat position into a group, and getView uses the
 * type to pick one of two layouts. Headers are disabled and their height depends on whether they
 * have an icon. The item titled 清理缓存 shows the combined size of two cache folders and clears both
 * when tapped, reporting through a dialog, toasts and an analytics event.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class SettingAdapter5 extends BaseAdapter {
	private Context context;
	private List<Category> categories;
	private LayoutInflater inflater;
	private MyDialog dialog;
	private FileUtil cacheFile;
	private FileUtil imageCacheFile;

	private final static int TYPE_HEADER = 0;
	private final static int TYPE_ITEM = 1;

	public SettingAdapter5(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
		this.inflater = LayoutInflater.from(context);
		// The first cache folder lies under the external directory for this app's package;
		// imageCacheFile covers the images folder under AppPaths.ROOT_PATH.
		this.cacheFile = new FileUtil(AppPaths.getExternalDir()
				+ "/Android/data/com.jalsarex.music.activity/cache");
		this.imageCacheFile = new FileUtil(AppPaths.ROOT_PATH + "images");
	}


	@Override
	public int getCount() {
		// Sum of getItemCount over all groups, for example groups of 3 and 2 give 5; 0 when
		// categories is null.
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
		// A position equal to getCount passes this check, falls through the loop and returns null.
		if (null == categories || position < 0 || position > getCount()) {
			return null;
		}
		int counter = 0;
		for (Category category : categories) {
			int nItemCount = category.getItemCount();
			// Trace with groups [3,2] and position 4: in the first group index 4 is not below 3 so
			// counter becomes 3; in the second, index 1 is below 2, giving item 1 of that group.
			int nIndexInGroup = position - counter;
			if (nIndexInGroup < nItemCount) {
				return category.getItem(nIndexInGroup);
			}
			counter += nItemCount;
		}
		return null;
	}

	public int getIcon(int position) {
		if (null == categories || position < 0 || position > getCount()) {
			// 0 means no icon, which getView turns into the short header height.
			return 0;
		}
		int counter = 0;
		for (Category category : categories) {
			int nItemCount = category.getItemCount();
			int nIndexInGroup = position - counter;
			if (nIndexInGroup < nItemCount) {
				return category.getIcon(nIndexInGroup);
			}
			counter += nItemCount;
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (null == categories || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}
		int counter = 0;
		for (Category category : categories) {
			int nItemCount = category.getItemCount();
			int nIndexInGroup = position - counter;
			// Only a group's first position is a header, for example groups [3,2] give headers at
			// 0 and 3 and items everywhere else.
			if (nIndexInGroup == 0) {
				return TYPE_HEADER;
			}
			counter += nItemCount;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two type constants; the list keeps a recycle pool per type and reuses views
		// only within the same type.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = getItemViewType(position) != TYPE_HEADER;
		return isEnabled;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class SettingViewHolder {
		TextView title;
		ImageView icon;
		LinearLayout container;
		CircleView messageStatus;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_HEADER: {
			SettingViewHolder holder;
			if (itemView == null) {
				itemView = inflater
						.inflate(R.layout.item_setting_header, null);
				holder = new SettingViewHolder();
				holder.title = (TextView) itemView.findViewById(R.id.content);
				holder.icon = (ImageView) itemView
						.findViewById(R.id.content_icon);
				holder.container = (LinearLayout) itemView
						.findViewById(R.id.item_setting_header);
				holder.messageStatus = (CircleView) itemView.findViewById(R.id.message_status);
				itemView.setTag(holder);
			} else {
				holder = (SettingViewHolder) itemView.getTag();
			}
			// Header text comes from getItem, so each group's item at index 0 must be a String.
			holder.title.setText((String) getItem(position));
			holder.icon.setImageResource(getIcon(position));
			// An icon of 0 gives a short header of dimen_7_dip height, any other icon a
			// dimen_61_dip one.
			LinearLayout.LayoutParams parmas = (getIcon(position) == 0) ? new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, context
							.getResources().getDimensionPixelSize(
									R.dimen.dimen_7_dip))
					: new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, context
									.getResources().getDimensionPixelSize(
											R.dimen.dimen_61_dip));
			holder.container.setLayoutParams(parmas);
			break;
		}
		case TYPE_ITEM: {
			// Item rows keep no holder and look up their children on every bind.
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.item_setting, null);
			}
			TextView header = (TextView) itemView.findViewById(R.id.header);
			final TextView size = (TextView) itemView.findViewById(R.id.size);
			final String headerText = (String) getItem(position);
			header.setText(headerText);
			// Only this title gets a click action; headerText must be non-null for equals to be
			// called on it.
			if (headerText.equals("清理缓存")) {
				FileUtil cache = cacheFile;
				size.setText(""
						+ FileUtil.parseSize(cacheFile.getSize()
								+ imageCacheFile.getSize()));
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> cacheMap = new HashMap<String, String>();
						cacheMap.put("action", "clearCache");
						MobclickAgent.onEvent(context, "setting_action",
								cacheMap);
						// A new dialog replaces the field on each tap.
						dialog = MyDialog.newInstance(true);
						Toast.makeText(context, "正在清除缓存...", Toast.LENGTH_SHORT)
								.show();
						// The cast needs the context to be a FragmentActivity; an
						// IllegalStateException from show is swallowed and clearing goes ahead
						// without the dialog.
						try {
							dialog.show(((FragmentActivity) context)
									.getSupportFragmentManager(), "正在清除缓存...");
						} catch (IllegalStateException e) {
						}
						// Both folders are cleaned within the click handler, before the dialog is
						// dismissed.
						cacheFile.clean();
						imageCacheFile.clean();
						// Only cacheFile's size is checked; if it is still above 0 the dialog is
						// not dismissed and the size text is not refreshed.
						if (cacheFile.getSize() == 0) {
							dialog.dismiss();
							Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT)
									.show();
							size.setText(""
									+ FileUtil.parseSize(cacheFile
											.getSize()
											+ imageCacheFile.getSize()));
						}
					}
				});
			} else {
				size.setText("");
				itemView.setOnClickListener(null);
				// setOnClickListener(null) leaves the view clickable, so clickability set by the
				// 清理缓存 branch is undone explicitly when this view is reused for another title.
				itemView.setClickable(false);
			}
			break;
		}
		}
		return itemView;
	}
}
