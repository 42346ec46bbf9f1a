/*
 * Backs the settings screen: a flat list where the first entry of each Category is a section
 * header and the others are setting rows. The same position-to-category walk serves getCount,
 * getItem, getIcon and getItemViewType. getView resets each item row to a default look and then
 * specialises fixed positions: 1 shows a toggle, 2 shows the stored audio quality, and 6 shows the
 * size of eight cache folders and opens showClearCacheDialog on click. That dialog empties the
 * folders on a worker thread and writes the new total back through the size view.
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
import android.widget.ToggleButton;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 设置页面调用的 adapter
 */

public class SettingAdapter extends BaseAdapter {

	private Context context;
	private JalsarexApplication app;
	private List<Category> categories;
	/**
	 * Eight folder handles: the app's external cache directory plus seven folders under
	 * AppPaths.ROOT_PATH. Row 6's size and the clear-cache action both go through all eight.
	 */
	private FileUtil dataCache;
	private FileUtil imageCache;
	private FileUtil lyricCache;
	private FileUtil crashCache;
	private FileUtil bufferCache;
	private FileUtil cropCache;
	private FileUtil iconCache;
	private FileUtil updateCache;

	private MyDialog loadingDialog;
	private int position;

	private LayoutInflater inflater;
	/**
	 * View-type codes; they must stay within 0..getViewTypeCount()-1.
	 */
	private final static int TYPE_HEADER = 0;
	private final static int TYPE_ITEM = 1;

	public SettingAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
		this.inflater = LayoutInflater.from(this.context);

		dataCache = new FileUtil(AppPaths.getExternalDir()
				+ "/Android/data/com.jalsarex.music.activity/cache");
		imageCache = new FileUtil(AppPaths.ROOT_PATH + "images");
		lyricCache = new FileUtil(AppPaths.ROOT_PATH + "lyric");
		crashCache = new FileUtil(AppPaths.ROOT_PATH + "crash");
		bufferCache = new FileUtil(AppPaths.ROOT_PATH + "bufferfiles");
		cropCache = new FileUtil(AppPaths.ROOT_PATH + "crop");
		iconCache = new FileUtil(AppPaths.ROOT_PATH + "icon");
		updateCache = new FileUtil(AppPaths.ROOT_PATH + "update");

		app = (JalsarexApplication) this.context.getApplicationContext();
	}

	/**
	 * Stores the value and calls notifyDataSetChanged, so visible rows are rebound.
	 */
	public void setPosition(int position) {
		this.position = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Total rows across categories, headers included; 0 when categories is null.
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
		// p is the flat index where the current category starts. With counts 4 and 3, position 5
		// gives 5, not below 4, so p becomes 4; then 5-4=1 is below 3, so entry 1 of the second
		// category is returned. Null when categories is null or nothing matches.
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
	 * Same walk as getItem, returning the entry's icon resource or 0.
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
		// A header exactly when the position equals a category's starting offset. With counts 4
		// and 3, positions 0 and 4 are headers and all others are items.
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
		// Two types keep header and item views in separate recycle pools, so a recycled header
		// carries a SettingHeaderHolder.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		SettingHeaderHolder setHeaderHolder = null;
		switch (type) {
		case TYPE_HEADER:
			// A new header view stores its four child lookups in a holder tag; a recycled one
			// reads them back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_setting_header,
						null);
				setHeaderHolder = new SettingHeaderHolder();
				setHeaderHolder.titleView = (TextView) convertView
						.findViewById(R.id.content);
				setHeaderHolder.iconView = (ImageView) convertView
						.findViewById(R.id.content_icon);
				setHeaderHolder.headerLayout = (LinearLayout) convertView
						.findViewById(R.id.item_setting_header);
				setHeaderHolder.topLayout = (RelativeLayout) convertView
						.findViewById(R.id.top_layout);
				convertView.setTag(setHeaderHolder);

			} else {
				setHeaderHolder = (SettingHeaderHolder) convertView.getTag();
			}
			// Header text is entry 0 of the category, cast to String.
			setHeaderHolder.titleView.setText((String) getItem(position));
			setHeaderHolder.iconView.setImageResource(getIcon(position));
			
			LinearLayout.LayoutParams topParams = null;
			// Both icon cases give the top spacer a 1dip height.
			if (getIcon(position) == 0) {
				topParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						context.getResources().
						getDimensionPixelSize(R.dimen.dimen_1_dip));
			} else {
				topParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						context.getResources()
							.getDimensionPixelSize (R.dimen.dimen_1_dip));
			}
			
			// The inner header layout is hidden on every bind.
			setHeaderHolder.headerLayout.setVisibility(View.GONE);
			
			setHeaderHolder.topLayout.setLayoutParams(topParams);

			break;
		case TYPE_ITEM:

			if (convertView == null) {
				// Item views carry no holder; their children are looked up on each bind.
				convertView = inflater.inflate(R.layout.item_new_mine_setting, null);

			}
			TextView headerTitle = (TextView) convertView
					.findViewById(R.id.tv_header);
			CircleView circleView = (CircleView) convertView
					.findViewById(R.id.message_status);//新消息
			// The arrow is shown and the icon, toggle and size text hidden before any per-position
			// change, because a recycled row may carry another position's state.
			ImageView showMore = (ImageView) convertView
					.findViewById(R.id.sub_show_more);
			showMore.setVisibility(View.VISIBLE);//前进标志

			final String content = (String) getItem(position);

			ImageView iconHeader = (ImageView) convertView
					.findViewById(R.id.ic_header);
			iconHeader.setVisibility(View.GONE);
			
			ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_app);
			toggleButton.setVisibility(View.GONE);

			final TextView sizeView = (TextView) convertView
					.findViewById(R.id.size);

			sizeView.setVisibility(View.GONE);
			// Only the cache row handles its own click; any other row goes to the list's item click.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			
			// The special rows are chosen by flat position, so they depend on the order of the
			// categories passed in.
			if (position == 1) {
				// Row 1 swaps the arrow for the toggle.
				toggleButton.setVisibility(View.VISIBLE);//跳转开关
				showMore.setVisibility(View.GONE);
			} else if (position == 2) {
				
				sizeView.setVisibility(View.VISIBLE);
				String pref = app.getPreference("quality_type");
				// Maps the stored quality_type preference to a label: "auto", "correctly" and
				// "compress" each get their own text; a value Utils.isEmpty calls empty, or a
				// single space, shows the not-yet-chosen text. Any other value leaves whatever
				// text sizeView already held.
				if (!Utils.isEmpty(pref) && !pref.equals(" ")) {
					if (!Utils.isEmpty(pref) && pref.equals("auto")) {
						sizeView.setText("自动选择");
					} else if (!Utils.isEmpty(pref) && pref.equals("correctly")) {
						sizeView.setText("无损音质");
					} else if (!Utils.isEmpty(pref) && pref.equals("compress")) {
						sizeView.setText("标准音质");
					}
				} else {
					sizeView.setText("尚未选择");
				}
			} else if (position == 6) {
				// Sums all eight folder sizes on each bind and formats the total with
				// FileUtil.parseSize.
				sizeView.setText(""
						+ FileUtil.parseSize(dataCache.getSize()
								+ imageCache.getSize() + lyricCache.getSize()
								+ crashCache.getSize() + bufferCache.getSize()
								+ cropCache.getSize() + iconCache.getSize()
								+ updateCache.getSize()));
				sizeView.setVisibility(View.VISIBLE);
				
				// The listener is set only on the row at position 6; a recycled view loses it above
				// when it is bound to another item position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logs an analytics event "setting_action" with action clearCache before
						// opening the dialog.
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("action", "clearCache");
						MobclickAgent.onEvent (context, "setting_action", map );
						showClearCacheDialog(sizeView);
					}

				});
			}
			// The title is shown on every item row, including the special ones.
			headerTitle.setVisibility(View.VISIBLE);
			headerTitle.setText(content);

			break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled per position, so headers can't be clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	/**
	 * Lookup cache stored in a header view's tag.
	 */
	private class SettingHeaderHolder {
		TextView titleView;
		ImageView iconView;
		ImageView extraIcon;
		LinearLayout headerLayout;
		RelativeLayout topLayout;
	}
	
	// 清除缓存提示框的视图
			private View dialogView;

			/**
			 * Confirm dialog for clearing caches; OK starts the cleanup and cancel only dismisses.
			 * Context must be a FragmentActivity, because it is cast to one to reach the support
			 * FragmentManager for the loading dialog.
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
				// The size is in scaled pixels, the default unit of TextView.setTextSize(float).
				delete_message.setTextSize(15);
				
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
						// If show throws IllegalStateException, the empty catch lets the cleanup
						// still start with no loading dialog on screen.
						try {
							loadingDialog.show(
									((FragmentActivity) context).getSupportFragmentManager(), "正在清除缓存...");
						} catch (IllegalStateException e) {
						}

						// The eight folders are emptied off the screen's thread, and the result is
						// shown on it once they are done.
						new Thread(new Runnable() {
							@Override
							public void run() {
								dataCache.clean();
								imageCache.clean();
								lyricCache.clean();
								crashCache.clean();
								bufferCache.clean();
								cropCache.clean();
								iconCache.clean();
								updateCache.clean();
								// The queued runnable reads loadingDialog from the field when it
								// runs, not at click time.
								sizeView.post(new Runnable() {
									@Override
									public void run() {
										// Success is judged from dataCache alone. The displayed total
										// covers all eight caches, and is shown again whether or not
										// all was cleared. The user may have left the screen meanwhile.
										loadingDialog.dismissAllowingStateLoss();
										if (dataCache.getSize() == 0) {
											Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT)
													.show();
										}
										sizeView.setText(""
												+ FileUtil.parseSize(dataCache.getSize()
														+ imageCache.getSize()
														+ lyricCache.getSize()
														+ crashCache.getSize()
														+ bufferCache.getSize()
														+ cropCache.getSize()
														+ iconCache.getSize()
														+ updateCache.getSize()));
									}
								});
							}
						}).start();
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

				// Only the buttons close the dialog; outside taps are ignored.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(dialogView);
				// The vertical offset is written straight into the window attributes before show.
				dialog.getWindow().getAttributes().y = 0;

				dialog.show();

				WindowManager.LayoutParams params = dialog.getWindow()
						.getAttributes();

				// The width is written back with setAttributes after show, so the shown window
				// takes the dimen_321_dip width.
				params.width = context.getResources().getDimensionPixelSize(
						R.dimen.dimen_321_dip);
				dialog.getWindow().setAttributes(params);

			}

}
