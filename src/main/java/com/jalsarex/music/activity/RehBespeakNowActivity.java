/*
 * Runs the "book now" screen for rehearsal rooms. On start it shows the user's favorite rooms if
 * logged in, or recommended rooms otherwise, and swaps a new adapter into one list each time a
 * response arrives. A single picker card serves both the date and the hours choice, told apart by
 * its tag. Confirmed choices enable the search button, which requests free rooms for that date and
 * duration. Scrolling fades in the title bar, slides the centre buttons and can show a header with
 * the chosen date and hours.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.RehearsalRoomAdapter;
import com.jalsarex.music.adapter.RehearsalRoomAdapter3;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.ObservableScrollView;
import com.jalsarex.music.widget.picker.PickerItem;
import com.jalsarex.music.widget.picker.PickerScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Click events are routed through onClick and scroll events through onScrollChanged, both on this
 * activity.
 */
public class RehBespeakNowActivity extends BaseActivity implements
		View.OnClickListener, ObservableScrollView.ScrollViewListener {
	private ImageButton backButton;
	private TextView titleText;
	private LinearLayout dateLayout;
	private LinearLayout timeLayout;
	private TextView dateText;
	private ListView roomList;
	/**
	 * Starts as an empty list and is replaced by the parsed result of whichever request finished
	 * last.
	 */
	private List<RehearsalRoom> rooms = null;
	private RehearsalRoomAdapter roomAdapter;
	private RehearsalRoomAdapter3 dateRoomAdapter;
	private Button seekButton;
	private TextView listTitleText;
	private RelativeLayout noDetailLayout;
	private TextView pickTimesText;
	/**
	 * Set only when the picker is confirmed; the search and the scroll header both read these
	 * confirmed values.
	 */
	private String selectedDate;
	private String selectedTime;
	private RelativeLayout titleBtnLayout;
	private RelativeLayout centerBtnsLayout;
	private RelativeLayout titleBarLayout;
	private ObservableScrollView scrollView;
	private RelativeLayout timesCardPicker;
	private TextView cardUserNameText;
	private PickerScrollView pickerScrollView;
	private TextView cardUseTimeText;
	/**
	 * Rebuilt each time the picker card opens, so it holds only the date items or only the hour
	 * items.
	 */
	private List<PickerItem> pickerItems;
	private Button pickerYesButton;
	private ImageButton timesCancelButton;
	/**
	 * Tracks the wheel's current selection; it reaches selectedDate or selectedTime only when
	 * picker_yes is pressed.
	 */
	private String pickedDate;
	private String pickedTime;
	private LinearLayout headLayout;
	private TextView headDateText;
	private TextView headTimeText;

	@Override
	public int getLayoutId() {
		return R.layout.fact_reh_bespeak_now;
	}

	@Override
	public void initView(View contentView) {
		backButton = (ImageButton) contentView.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		titleText = (TextView) contentView.findViewById(R.id.user_name);
		titleText.setText("立即预约");

		dateLayout = (LinearLayout) contentView
				.findViewById(R.id.bespeak_seek_date_layout);

		dateLayout.setOnClickListener(this);

		timeLayout = (LinearLayout) contentView
				.findViewById(R.id.bespeak_seek_time_layout);
		timeLayout.setOnClickListener(this);

		dateText = (TextView) contentView.findViewById(R.id.bespeak_seek_date);

		roomList = (ListView) contentView.findViewById(R.id.reh_bespeak_list);
		roomList.setFocusable(false);

		seekButton = (Button) contentView.findViewById(R.id.bespeak_seek_btn);
		seekButton.setOnClickListener(this);
		// Must follow setOnClickListener, which makes the view clickable; the button stays inert
		// until a date and hours are confirmed.
		seekButton.setClickable(false);

		listTitleText = (TextView) contentView.findViewById(R.id.reh_list_text);
		rooms = new ArrayList<RehearsalRoom>();
		roomAdapter = new RehearsalRoomAdapter(this, rooms);
		roomList.setAdapter(roomAdapter);
		// Called again after every adapter swap below, so the list height follows its current
		// content.
		app.setListViewHeight(roomList, 0);
		noDetailLayout = (RelativeLayout) contentView
				.findViewById(R.id.no_detail_layout);
		pickTimesText = (TextView) contentView.findViewById(R.id.pick_times);

		titleBtnLayout = (RelativeLayout) contentView
				.findViewById(R.id.title_btn_layout);
		centerBtnsLayout = (RelativeLayout) contentView
				.findViewById(R.id.center_btns);
		titleBarLayout = (RelativeLayout) contentView
				.findViewById(R.id.fact_title_bar);

		scrollView = (ObservableScrollView) contentView
				.findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(this);
		timesCardPicker = (RelativeLayout) contentView
				.findViewById(R.id.times_card_picker);
		cardUserNameText = (TextView) contentView
				.findViewById(R.id.card_user_name);
		pickerScrollView = (PickerScrollView) findViewById(R.id.pickerscrlllview);
		pickerScrollView.setOnSelectListener(pickerListener);
		cardUseTimeText = (TextView) contentView
				.findViewById(R.id.reh_card_use_time);
		pickerYesButton = (Button) contentView.findViewById(R.id.picker_yes);
		pickerYesButton.setOnClickListener(this);
		timesCancelButton = (ImageButton) contentView
				.findViewById(R.id.times_cancel_btn);
		timesCancelButton.setOnClickListener(this);
		headLayout = (LinearLayout) contentView
				.findViewById(R.id.reh_bespeak_head);
		headDateText = (TextView) contentView
				.findViewById(R.id.reh_bespeak_head_date);
		headTimeText = (TextView) contentView
				.findViewById(R.id.reh_bespeak_head_time);
		listTitleText.setText("");
	}

	@Override
	public void initSwipeBack(Context context) {
		// Guests get recommended rooms for an empty keyword; logged-in users get favorites for
		// their numeric id turned into a string.
		if (!app.isLoggedIn(this)) {
			loadRecommendRooms("");
		} else {
			loadFavorites(app.getLoginUserId(this) + "");
		}
		super.initSwipeBack(context);
	}

	private void loadFavorites(String userId) {
		// The empty key holds the endpoint path, and since "" sorts before every other string in a
		// TreeMap, the path comes first in iteration order ahead of the "key=" entries.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "v1/favorite/list?");
		params.put("userId=", userId);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Only the code "000000" counts as success; any other code shows the server's
					// msg as a toast, and a null result is ignored.
					if (result.get("code").equals("000000")) {
						listTitleText.setText("我的收藏");
						rooms = Utils.getResults(RehBespeakNowActivity.this,
								result, RehearsalRoom.class);
						// With no favorites it falls back to recommended rooms and shows the
						// empty-state layout; the recommend callback hides it again if it finds
						// rooms.
						if (rooms.size() > 0) {
							noDetailLayout.setVisibility(View.GONE);
							roomAdapter = new RehearsalRoomAdapter(
									RehBespeakNowActivity.this, rooms);
							roomList.setAdapter(roomAdapter);
							app.setListViewHeight(roomList, 0);
						} else {
							loadRecommendRooms("");
							noDetailLayout.setVisibility(View.VISIBLE);
						}
					} else {
						Utils.showToast(result.get("msg").toString(),
								RehBespeakNowActivity.this);
					}
				}
			}
		};
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	private void loadRecommendRooms(String keyword) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "roomAction_getRoomIosDatas.do?");
		params.put("keyword=", keyword);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A missing response or missing data field leaves the current list and title as
				// they were.
				if (result == null || result.get("data") == null) {
					return;
				}
				listTitleText.setText("推荐排练室");
				rooms = Utils.getResults(RehBespeakNowActivity.this, result,
						RehearsalRoom.class);
				// only the first ten recommended rooms are shown
				List<RehearsalRoom> shownRooms = new ArrayList<RehearsalRoom>();
				// Only the adapter is capped; with 25 results, shownRooms holds indices 0 to 9
				// while rooms keeps all 25. With zero results, the old adapter stays in place.
				if (rooms.size() > 0) {
					for (int i = 0; i < rooms.size(); i++) {
						if (i < 10)
							shownRooms.add(rooms.get(i));
					}
					noDetailLayout.setVisibility(View.GONE);
					roomAdapter = new RehearsalRoomAdapter(
							RehBespeakNowActivity.this, shownRooms);
					roomList.setAdapter(roomAdapter);
					app.setListViewHeight(roomList, 0);
				}
			}

		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Asks for page 1 with a page size of 99, so a single request returns up to 99 free rooms.
	 */
	public void searchFreeRooms(String date, String time) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "v1/musRoom/free?");
		params.put("date=", date);
		params.put("pageNumber=", "1");
		params.put("pageSize=", "99");
		params.put("time=", time);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("code").equals("000000")) {
						rooms = Utils.getResults(RehBespeakNowActivity.this,
								result, RehearsalRoom.class);
						if (rooms.size() > 0) {
							noDetailLayout.setVisibility(View.GONE);
							roomList.setVisibility(View.VISIBLE);
							// The date is passed to this adapter along with the rooms.
							dateRoomAdapter = new RehearsalRoomAdapter3(
									RehBespeakNowActivity.this, rooms, date);
							roomList.setAdapter(dateRoomAdapter);
							app.setListViewHeight(roomList, 0);
						} else {
							// An empty match hides the list and shows the empty-state layout, with
							// no fallback to recommendations.
							noDetailLayout.setVisibility(View.VISIBLE);
							roomList.setVisibility(View.GONE);
						}
					} else {
						Utils.showToast(result.get("msg").toString(),
								RehBespeakNowActivity.this);
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Filled by showDatePicker with the dates offered in the picker.
	 */
	List<String> dateList;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.bespeak_seek_date_layout:
			showDatePicker();
			break;

		case R.id.bespeak_seek_time_layout:
			showTimePicker();

			break;

		case R.id.bespeak_seek_btn:
			// Uses the last confirmed date and hours.
			searchFreeRooms(selectedDate, selectedTime);
			listTitleText.setText("匹配结果");

			break;
		case R.id.times_cancel_btn:

			timesCardPicker.setVisibility(View.GONE);
			break;
		case R.id.picker_yes:
			// Tag "0" means the date picker is open; anything else means the hours picker.
			if (pickerScrollView.getTag().equals("0")) {
				selectedDate = pickedDate;
				dateText.setText(selectedDate);
				headDateText.setText(selectedDate);
				dateText.setTextColor(Color.parseColor("#000000"));

				// Search becomes available once the hours text is also non-empty.
				if (!Utils.isEmpty(pickTimesText.getText().toString())
						&& !pickTimesText.getText().toString().equals("")) {
					seekButton
							.setBackgroundResource(R.drawable.bg_login_red_btn);
					seekButton.setClickable(true);
				}
			} else {
				selectedTime = pickedTime;
				// selectedTime keeps the bare number, for example "3", and the label appends the
				// hour suffix.
				pickTimesText.setText(selectedTime + "小时");
				headTimeText.setText(selectedTime + "小时");
				pickTimesText.setTextColor(Color.parseColor("#000000"));
				if (!Utils.isEmpty(dateText.getText().toString())
						&& !dateText.getText().toString().equals("")) {
					seekButton
							.setBackgroundResource(R.drawable.bg_login_red_btn);
					seekButton.setClickable(true);
				}
			}
			timesCardPicker.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showDatePicker() {
		timesCardPicker.setVisibility(View.VISIBLE);
		dateList = new ArrayList<String>();
		// Offsets 0 through 14 give 15 entries; each item's value is its index as text.
		for (int i = 0; i < 15; i++) {
			dateList.add(Utils.getFetureDate(i));
		}
		pickerItems = new ArrayList<PickerItem>();
		for (int i = 0; i < dateList.size(); i++) {
			pickerItems.add(new PickerItem(dateList.get(i).toString(), i + ""));
		}
		pickerScrollView.setData(pickerItems);
		pickerScrollView.setSelected(0);
		pickerScrollView.setTag("0");
		cardUserNameText.setText("选择日期");
		// Defaults to the first date, so confirming without scrolling still picks a value.
		pickedDate = dateList.get(0).toString();
	}

	PickerScrollView.OnSelectListener pickerListener = new PickerScrollView.OnSelectListener() {
		@Override
		public void onSelect(PickerItem pickers) {
			// tag "0" marks the date picker, otherwise the hours picker
			if (pickerScrollView.getTag().equals("0")) {
				// Dates store the item label and hours store the item value, so picking the "5小时"
				// item stores "5".
				pickedDate = pickers.getText();
			} else {
				pickedTime = pickers.getValue();
			}
		}
	};

	private void showTimePicker() {
		timesCardPicker.setVisibility(View.VISIBLE);
		pickerItems = new ArrayList<PickerItem>();
		// Yields 24 items, from 1 hour to 24 hours, with values "1" to "24".
		for (int i = 1; i < 25; i++) {
			pickerItems.add(new PickerItem(i + "小时", i + ""));
		}
		pickerScrollView.setData(pickerItems);
		pickerScrollView.setSelected(0);
		pickerScrollView.setTag("1");
		cardUserNameText.setText("选择时间");
		pickedTime = "1";
	}

	int seekButtonOffset;
	int titleTopOffset;
	int titleBottomOffset;

	/**
	 * The three thresholds are measured from the bottom of the centre buttons and recomputed on
	 * every scroll, so they follow the current layout.
	 */
	private void updateScrollOffsets() {
		int bTitleLocation[] = new int[2];
		titleBtnLayout.getLocationOnScreen(bTitleLocation);
		int bCenterLocation = centerBtnsLayout.getBottom();
		titleBottomOffset = titleBtnLayout.getBottom() - bCenterLocation;
		titleTopOffset = titleBtnLayout.getTop() - bCenterLocation;
		seekButtonOffset = seekButton.getBottom() - bCenterLocation;
	}

	/**
	 * -1 means not captured yet; the first scroll records the original bottom, which later margins
	 * are based on.
	 */
	private int centerBtnsBottom = -1;

	/**
	 * One params object is reused and reapplied on every scroll event.
	 */
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		updateScrollOffsets();
		if (centerBtnsBottom < 0) {
			centerBtnsBottom = centerBtnsLayout.getBottom();
		}
		// At y <= 0 the bar is fully transparent. Between 0 and seekButtonOffset, alpha rises
		// linearly: with an offset of 200 and y = 50, scale is 0.25 and alpha is 63.
		if (y <= 0) {
			layoutParams.setMargins(0, centerBtnsBottom, 0, 0);
			titleBarLayout.setBackgroundColor(Color.argb((int) 0, 60, 60, 60));
		} else if (y > 0 && y <= seekButtonOffset) {
			float scale = (float) y / seekButtonOffset;
			float alpha = (255 * scale);
			headLayout.setVisibility(View.GONE);
			titleBarLayout.setBackgroundColor(Color.argb((int) alpha, 60, 60,
					60));
			layoutParams.setMargins(0, centerBtnsBottom, 0, 0);
		} else if (y > seekButtonOffset && y <= titleTopOffset) {
			// Here y is below titleTopOffset, so the margin grows past the captured bottom: with a
			// bottom of 400, titleTopOffset 300 and y 250, the top margin is 450.
			layoutParams.setMargins(0, centerBtnsBottom
					- (y - titleTopOffset), 60, 60);
		} else if (y > titleTopOffset && y <= titleBottomOffset) {
			// The date and hours header replaces the title only after both values are confirmed.
			if (!Utils.isEmpty(selectedDate) && !Utils.isEmpty(selectedTime)) {
				headLayout.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
			}
			layoutParams.setMargins(0, centerBtnsBottom
					- (y - titleTopOffset), 60, 60);
		} else {
			// Past titleBottomOffset the top margin is fixed at a quarter of the captured bottom
			// (400 becomes 100), and the bar uses a drawable background.
			layoutParams.setMargins(0, centerBtnsBottom / 4, 0, 0);
			if (!Utils.isEmpty(selectedDate) && !Utils.isEmpty(selectedTime)) {
				headLayout.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
			}
			titleBarLayout
					.setBackgroundResource(R.drawable.icon_mine_setting_bg);
		}
		// Applies whichever margins the branch above set.
		centerBtnsLayout.setLayoutParams(layoutParams);
	}
}
