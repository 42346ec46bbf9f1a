/*
 * Presents categories as one flat list in which the first entry of each Category is drawn as a
 * section header and the rest as setting rows. getCount, getItem, getIcon and getItemViewType all
 * map a flat position onto a category by subtracting each category's item count in turn, and
 * getView picks one of two layouts from that type. Rows at flat positions 1 and 3 get a taller
 * layout with a fixed subtitle. showClearCacheDialog asks for confirmation, then empties three
 * cache folders and writes their combined size into a TextView the caller supplies.
 */
package com.jalsarex.music.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.MyDialog;

import java.util.List;

/**
 * 按分类分组显示的列表 adapter(分组头部与条目两种视图)
 */

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private JalsarexApplication app;
	private List<Category> categories;
	/**
	 * Three folder handles used by showClearCacheDialog: the app's external cache directory and
	 * the images and lyric folders under AppPaths.ROOT_PATH.
	 */
	private FileUtil dataCache;
	private FileUtil imageCache;
	private FileUtil lyricCache;
	private MyDialog loadingDialog;
	private LayoutInflater inflater;

	/**
	 * Row icons indexed by flat list position, not by position within a category.
	 */
	private int[] icons;
	private int position;

	/**
	 * View-type codes returned by getItemViewType; they must stay within 0..getViewTypeCount()-1.
	 */
	private final static int TYPE_HEADER = 0;
	private final static int TYPE_ITEM = 1;

	public CategoryAdapter(Context context, List<Category> categories, int[] icons) {
		this.context = context;
		this.categories = categories;
		this.inflater = LayoutInflater.from(this.context);
		this.icons = icons;
		dataCache = new FileUtil(AppPaths.getExternalDir()
				+ "/Android/data/com.jalsarex.music.activity/cache");
		imageCache = new FileUtil(AppPaths.ROOT_PATH + "images");
		lyricCache = new FileUtil(AppPaths.ROOT_PATH + "lyric");
		app = (JalsarexApplication) this.context.getApplicationContext();
	}

	/**
	 * Stores the value and calls notifyDataSetChanged so the list rebinds its visible rows.
	 */
	public void setPosition(int position) {
		this.position = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Sums every category's item count, headers included; with a null list the adapter reports
		// 0 rows.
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
		// Walks the categories, keeping p as the flat index of the current category's first entry.
		// Example with counts 3 and 2: position 4 gives 4-0=4, not below 3, so p becomes 3; then
		// 4-3=1 is below 2 and entry 1 of the second category is returned. Returns null when
		// categories is null or nothing matches.
		if (categories != null && position >= 0 && position <= getCount()) {
			int p = 0;
			for (Category category : categories) {
				int categorySize = category.getItemCount();
				int categoryPosition = position - p;
				if (categoryPosition < categorySize) {
					return category.getItem(categoryPosition);
				}
				p += categorySize;
			}
		}
		return null;
	}

	/**
	 * Same offset walk as getItem, but returns the category's icon resource for that entry, or 0
	 * when nothing matches; getView treats 0 as having no icon.
	 */
	public int getIcon(int position) {
		if (categories != null && position >= 0 && position <= getCount()) {
			int p = 0;
			for (Category category : categories) {
				int categorySize = category.getItemCount();
				int categoryPosition = position - p;
				if (categoryPosition < categorySize) {
					return category.getIcon(categoryPosition);
				}
				p += categorySize;
			}
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// A position is a header exactly when it equals the running offset p of some category,
		// that is, entry 0 of that category. With counts 3 and 2, positions 0 and 3 are headers
		// and 1, 2 and 4 are items. Everything else, including a null list, is TYPE_ITEM.
		if (categories != null && position >= 0 && position <= getCount()) {
			int p = 0;
			for (Category category : categories) {
				int categorySize = category.getItemCount();
				int categoryPosition = position - p;
				if (categoryPosition == 0) {
					return TYPE_HEADER;
				}
				p += categorySize;
			}
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle header views only as headers and item views only as
		// items, so the tag cast below finds the matching holder.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		CategoryHeaderHolder categoryHeaderHolder = null;

		switch (type) {
		case TYPE_HEADER:
			// A new header view gets a holder with its four child lookups stored in the tag; a
			// recycled one reuses them without calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_setting_header,
						null);
				categoryHeaderHolder = new CategoryHeaderHolder();
				categoryHeaderHolder.titleView = (TextView) convertView
						.findViewById(R.id.content);
				categoryHeaderHolder.iconView = (ImageView) convertView
						.findViewById(R.id.content_icon);
				categoryHeaderHolder.headerLayout = (LinearLayout) convertView
						.findViewById(R.id.item_setting_header);
				categoryHeaderHolder.topLayout = (RelativeLayout) convertView
						.findViewById(R.id.top_layout);

				convertView.setTag(categoryHeaderHolder);
			} else {
				categoryHeaderHolder = (CategoryHeaderHolder) convertView
						.getTag();
			}
			// Header text comes from the category's entry 0, cast to String, so Category entries
			// must be strings.
			categoryHeaderHolder.titleView
					.setText((String) getItem(position));
			categoryHeaderHolder.iconView.setImageResource(getIcon(position));
			LinearLayout.LayoutParams topParams = null;
			// A header without an icon (resource 0) gets a 14dip top spacer; one with an icon gets
			// a 1dip spacer.
			if (getIcon(position) == 0) {
				topParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources()
								.getDimensionPixelSize(R.dimen.dimen_14_dip));
			} else {
				topParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources()
								.getDimensionPixelSize(R.dimen.dimen_1_dip));
			}
			
			// The inner header layout is hidden on every bind, recycled or not.
			categoryHeaderHolder.headerLayout.setVisibility(View.GONE);
			categoryHeaderHolder.topLayout.setLayoutParams(topParams);
			break;
		case TYPE_ITEM:

			if (convertView == null) {
				// Item views are not given a holder; each bind looks the children up again.
				convertView = inflater.inflate(R.layout.item_mine_setting, null);
			}
			
			TextView headerTitle = (TextView) convertView.findViewById(R.id.tv_header);//头部一级目录
			CircleView circleView = (CircleView) convertView.findViewById(R.id.message_status);//消息状态
			ImageView newApp = (ImageView) convertView.findViewById(R.id.new_view);

			String content = (String) getItem(position);
			
			ImageView iconHeader = (ImageView) convertView.findViewById(R.id.ic_header);
			iconHeader.setVisibility(View.VISIBLE);
			// icons is read at the flat position, so it needs an entry at every index an item row
			// can have, with headers counted in the index.
			iconHeader.setImageResource(icons[position]);
			
			RelativeLayout headLayout = (RelativeLayout) convertView.findViewById(R.id.head_layout);
			LinearLayout lyContent = (LinearLayout) convertView.findViewById(R.id.ly_header);//包含头像、标题、内容的布局
			TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);//单一项目描述
			TextView introductionView = (TextView) convertView.findViewById(R.id.tv_introduction);//内容简介描述
			TextView sizeView = (TextView) convertView.findViewById(R.id.size);//占用内容描述
			sizeView.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams headerParams = null;
			// Rows 1 and 3 show the title and subtitle block in a 134dip row; every other row
			// shows only the header title in a 61dip row. Both visibilities are set in each branch
			// because a recycled view may come from the other branch.
			if(position == 1){
				headerTitle.setVisibility(View.GONE);//不包含标题项目的head_layout中的父布局
				lyContent.setVisibility(View.VISIBLE);//包含头像、标题、内容的布局
				
				titleView.setText(content);//单一项目描述
				introductionView.setText("已支持过的项目");
				headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context
						.getResources().getDimensionPixelSize(R.dimen.dimen_134_dip));
			}else if(position == 3){
				headerTitle.setVisibility(View.GONE);//不包含标题项目的head_layout中的父布局
				lyContent.setVisibility(View.VISIBLE);//包含头像、标题、内容的布局
				
				titleView.setText(content);//单一项目描述
				introductionView.setText("已预定的排练计划");
				headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context
						.getResources().getDimensionPixelSize(R.dimen.dimen_134_dip));
			}else{
				headerTitle.setVisibility(View.VISIBLE);
				lyContent.setVisibility(View.GONE);
				headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context
							.getResources().getDimensionPixelSize(R.dimen.dimen_61_dip));
			}
			headLayout.setLayoutParams(headerParams);
			// The header title text is set on every row, even where rows 1 and 3 hide it.
			headerTitle.setText(content);
			
			break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled per position, which keeps headers from
		// being clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	/**
	 * Lookup cache kept in a header view's tag.
	 */
	private class CategoryHeaderHolder {
		TextView titleView;
		ImageView iconView;
		ImageView extraIcon;
		LinearLayout headerLayout;
		RelativeLayout topLayout;
	}
	
	// 清除缓存提示框的视图
		private View dialogView;

		/**
		 * Builds a confirm dialog from dialog_is_delete; OK dismisses it, shows a loading dialog,
		 * cleans the three caches and writes their new total into sizeView, while cancel only
		 * dismisses. Context must be a FragmentActivity, because it is cast to one to reach the
		 * support FragmentManager.
		 */
		public void showClearCacheDialog(final TextView sizeView) {

			final Dialog dialog = new Dialog(context, R.style.MyDialog);

			dialogView = LayoutInflater.from(this.context).inflate(
					R.layout.dialog_is_delete, null);
			TextView delete_title = (TextView) dialogView
					.findViewById(R.id.delete_txt);
			delete_title.setText("清除缓存");

			TextView delete_message = (TextView) dialogView
					.findViewById(R.id.round);
			delete_message.setVisibility(View.VISIBLE);
			delete_message
					.setText("此操作或释放存储空间,但会影响页面加载的体验,并导致流量重复消耗,确定清除缓存吗？");
			Button btn_ok = (Button) dialogView.findViewById(R.id.ok_btn);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					loadingDialog = MyDialog.newInstance(true);
					Toast.makeText(context, "正在清除缓存...", Toast.LENGTH_SHORT)
							.show();
					// If show throws IllegalStateException, the empty catch lets the cleanup go
					// ahead with no loading dialog on screen.
					try {
						loadingDialog.show(
								((FragmentActivity) context).getSupportFragmentManager(), "正在清除缓存...");
					} catch (IllegalStateException e) {
					}

					// The three clean calls run one after another on the thread that delivered the
					// click, before the loading dialog is dismissed.
					dataCache.clean();
					imageCache.clean();
					lyricCache.clean();

					// The loading dialog is dismissed and sizeView refreshed after cleaning; the
					// success toast is shown only when dataCache reports a size of 0.
					loadingDialog.dismiss();
					if (dataCache.getSize() == 0) {
						Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT)
								.show();
					}
					// The total is the three folders' sizes added together and formatted by
					// FileUtil.parseSize.
					sizeView.setText("" + FileUtil.parseSize(dataCache.getSize()
							+ imageCache.getSize() + lyricCache.getSize()));
				}
			});
			Button btn_cencal = (Button) dialogView
					.findViewById(R.id.cencal_btn);
			btn_cencal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Taps outside the dialog do not close it; only the two buttons do.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(dialogView);
			// The vertical offset is written straight into the window attributes before show.
			dialog.getWindow().getAttributes().y = 0;

			dialog.show();

			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();

			// The width is written back with setAttributes after show, so the shown window takes
			// the dimen_321_dip width.
			params.width = context.getResources().getDimensionPixelSize(
					R.dimen.dimen_321_dip);
			dialog.getWindow().setAttributes(params);

		}

}
