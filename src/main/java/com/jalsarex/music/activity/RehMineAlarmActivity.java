/*
 * Lets the user set two reminder lead times in hours and an on/off push switch, saved as app
 * preferences under "FRIST_TIME", "SECOND_TIME" and "tuisong". initView fills the two labels and
 * the toggle from those preferences. Tapping either alarm row opens one shared picker card, and
 * the picker's tag ("0" or "1") records which alarm it is editing. Scrolling stores the value in a
 * pending field, and the card's confirm button copies it into the confirmed field and the label.
 * The OK button then checks the two values against each other, writes the preferences and closes
 * the screen.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.picker.PickerItem;
import com.jalsarex.music.widget.picker.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

public class RehMineAlarmActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText, pickerTitle, firstAlarmTime, secondAlarmTime;
	private RelativeLayout timesCardPicker, firstAlarmLayout, secondAlarmLayout;
	private ImageButton searchButton, timesCancelButton;
	private ToggleButton pushToggle;
	private Button appNameButton, okButton, pickerYesButton;
	private PickerScrollView picker;
	private List<PickerItem> pickerItems;
	/**
	 * firstAlarmHours and secondAlarmHours hold confirmed hour counts as strings, and stay null
	 * until a confirm or a fallback read from preferences. selectedFirstHours and
	 * selectedSecondHours hold the picker's current, unconfirmed value.
	 */
	private String firstAlarmHours, secondAlarmHours, selectedFirstHours, selectedSecondHours;

	@Override
	public int getLayoutId() {
		return R.layout.fact_reh_mine_alarm;
	}

	@Override
	public void initView(View rootView) {
		searchButton = (ImageButton) rootView.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		appNameButton = (Button) rootView.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(R.id.user_name);
		titleText.setText("系统预约提醒");

		pushToggle = (ToggleButton) rootView.findViewById(R.id.toggle_main);

		firstAlarmLayout = (RelativeLayout) rootView.findViewById(R.id.first_alarm_layout);
		firstAlarmLayout.setOnClickListener(this);
		secondAlarmLayout = (RelativeLayout) rootView.findViewById(R.id.second_alarm_layout);
		secondAlarmLayout.setOnClickListener(this);
		firstAlarmTime = (TextView) rootView.findViewById(R.id.first_alarm_time);
		secondAlarmTime = (TextView) rootView.findViewById(R.id.second_alarm_time);

		timesCardPicker = (RelativeLayout) rootView.findViewById(R.id.times_card_picker);
		pickerTitle = (TextView) rootView.findViewById(R.id.card_user_name);
		pickerTitle.setText("选择时间");
		picker = (PickerScrollView) findViewById(R.id.pickerscrlllview);
		picker.setOnSelectListener(onSelectListener);
		pickerYesButton = (Button) rootView.findViewById(R.id.picker_yes);
		pickerYesButton.setOnClickListener(this);
		timesCancelButton = (ImageButton) rootView.findViewById(R.id.times_cancel_btn);
		timesCancelButton.setOnClickListener(this);

		// With no stored value the label keeps its layout text, and onClick treats the text 选择时间
		// as "not chosen yet".
		if (null != app.getPreference("FRIST_TIME")) {
			firstAlarmTime.setText("提前" + app.getPreference("FRIST_TIME") + "小时");
		}

		if (null != app.getPreference("SECOND_TIME")) {
			secondAlarmTime.setText("提前" + app.getPreference("SECOND_TIME") + "小时");
		}

		// The toggle is on only when "tuisong" is stored and is not "false", so a missing value
		// reads as off.
		if (null == app.getPreference("tuisong") || app.getPreference("tuisong").equals("false")) {
			pushToggle.setChecked(false);
		} else {
			pushToggle.setChecked(true);
		}

		okButton = (Button) rootView.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			finish();
			break;
		case R.id.ok_btn:
			// The branch is chosen by which labels still show 选择时间. If both do, a toast is shown.
			// If only the second does, only the first value is saved. In every other case the
			// second label is set, and the order of the two values is checked.
			if (firstAlarmTime.getText().toString().equals("选择时间")
					&& secondAlarmTime.getText().toString().equals("选择时间")) {
				Utils.showToast("您还没有选择提醒时间", RehMineAlarmActivity.this);
			} else if (!firstAlarmTime.getText().toString().equals("选择时间")
					&& secondAlarmTime.getText().toString().equals("选择时间")) {
				// firstAlarmHours is null when the label came from preferences and no picker
				// confirm happened, so the stored value is left as is. The parseInt round trip
				// writes the number back in plain digits.
				if (null != firstAlarmHours)
					app.putPreference("FRIST_TIME", Integer.parseInt(firstAlarmHours) + "");
				if (pushToggle.isChecked() == false) {
					app.putPreference("tuisong", "false");
					Utils.showToast("关闭成功，将在下次预约排练任务时关闭提醒", RehMineAlarmActivity.this);
				} else {
					app.putPreference("tuisong", "true");
					Utils.showToast("添加成功，将在下次预约排练任务时开启提醒", RehMineAlarmActivity.this);
				}
				finish();
			} else {
				// Any value not changed on this visit falls back to its stored preference, so both
				// values can be compared.
				if (null == firstAlarmHours) {
					firstAlarmHours = app.getPreference("FRIST_TIME");
				}
				if (null == secondAlarmHours) {
					secondAlarmHours = app.getPreference("SECOND_TIME");
				}
				// For example, first 3 and second 5 is rejected. First 3 and second 3 passes this
				// check, although the picker's confirm step refuses equal values.
				if (Integer.parseInt(secondAlarmHours) > Integer.parseInt(firstAlarmHours)) {
					Utils.showToast("再次提醒的时间需小于首次提醒", RehMineAlarmActivity.this);
				} else {
					if (pushToggle.isChecked() == false) {
						app.putPreference("tuisong", "false");
						Utils.showToast("关闭成功，将在下次预约排练任务时关闭提醒", RehMineAlarmActivity.this);
					} else {
						app.putPreference("tuisong", "true");
						Utils.showToast("添加成功，将在下次预约排练任务时开启提醒", RehMineAlarmActivity.this);
					}

					if (null != firstAlarmHours && null != secondAlarmHours) {
						app.putPreference("FRIST_TIME", Integer.parseInt(firstAlarmHours) + "");
						app.putPreference("SECOND_TIME", Integer.parseInt(secondAlarmHours) + "");
					}

					finish();
				}

			}
			break;
		case R.id.first_alarm_layout:
			showFirstAlarmPicker();
			break;
		case R.id.second_alarm_layout:
			if (!firstAlarmTime.getText().toString().equals("选择时间")) {
				// 首次提醒至少2小时才可以
				if (null == firstAlarmHours) {
					firstAlarmHours = app.getPreference("FRIST_TIME");
				}
				// The second picker lists the hours 1 to first−1, so a first value of 1 would
				// leave it empty. Only values of 2 or more open it.
				if (Integer.parseInt(firstAlarmHours) > 1) {
					showSecondAlarmPicker();
				} else {
					Utils.showToast("首次提醒时间小于2小时", RehMineAlarmActivity.this);
				}
			} else {
				Utils.showToast("请先选择首次提醒时间", RehMineAlarmActivity.this);
			}
			break;
		case R.id.times_cancel_btn:
			timesCardPicker.setVisibility(View.GONE);
			break;
		case R.id.picker_yes:
			// The tag set by showFirstAlarmPicker or showSecondAlarmPicker decides which alarm the
			// confirmed value applies to.
			if (picker.getTag().equals("0")) {
				firstAlarmHours = selectedFirstHours;
				firstAlarmTime.setText("提前" + firstAlarmHours + "小时");
				timesCardPicker.setVisibility(View.GONE);
			} else {
				secondAlarmHours = selectedSecondHours;

				// For example, first 4 and second 4 is refused here, and the card stays open so
				// the user can pick again.
				if (Integer.parseInt(secondAlarmHours) >= Integer.parseInt(firstAlarmHours)) {
					Utils.showToast("请选择小于第一次提醒的时间", RehMineAlarmActivity.this);
				} else {
					secondAlarmTime.setText("提前" + secondAlarmHours + "小时");
					timesCardPicker.setVisibility(View.GONE);
				}

			}

			break;
		}
	}

	/**
	 * The listener only records the scrolled value in the pending field for the alarm named by the
	 * picker's tag. Nothing reaches the labels until picker_yes is pressed.
	 */
	PickerScrollView.OnSelectListener onSelectListener = new PickerScrollView.OnSelectListener() {
		@Override
		public void onSelect(PickerItem pickerItem) {
			if (picker.getTag().equals("0")) {
				selectedFirstHours = pickerItem.getValue();
			} else {
				selectedSecondHours = pickerItem.getValue();
			}
		}
	};

	/**
	 * Fills the picker with 24 entries, labelled "N小时" with value N for N = 1..24. The stored
	 * hours minus one gives the preselected index, so a stored 6 selects index 5.
	 * selectedFirstHours is seeded the same way, or with "1", so confirming without scrolling
	 * applies the preselected value.
	 */
	private void showFirstAlarmPicker() {
		timesCardPicker.setVisibility(View.VISIBLE);
		pickerItems = new ArrayList<PickerItem>();
		for (int i = 1; i < 25; i++) {
			PickerItem item = new PickerItem(i + "小时", i + "");
			pickerItems.add(item);
		}
		picker.setData(pickerItems);
		if (null != app.getPreference("FRIST_TIME")) {
			picker.setSelected(Integer.parseInt(app.getPreference("FRIST_TIME")) - 1);
		} else {
			picker.setSelected(0);
		}
		picker.setTag("0");

		if (null != app.getPreference("FRIST_TIME")) {
			selectedFirstHours = app.getPreference("FRIST_TIME");
		} else {
			selectedFirstHours = "1";

		}
	}

	/**
	 * Offers hours strictly below the first alarm, so a first value of 4 gives the entries 1, 2
	 * and 3. The stored SECOND_TIME minus one picks the start index, and the same stored value (or
	 * "1") seeds selectedSecondHours for an unscrolled confirm.
	 */
	private void showSecondAlarmPicker() {
		timesCardPicker.setVisibility(View.VISIBLE);
		pickerItems = new ArrayList<PickerItem>();
		for (int i = 1; i < Integer.parseInt(firstAlarmHours); i++) {
			PickerItem item = new PickerItem(i + "小时", i + "");
			pickerItems.add(item);
		}
		picker.setData(pickerItems);
		if (null != app.getPreference("SECOND_TIME")) {
			picker.setSelected(Integer.parseInt(app.getPreference("SECOND_TIME")) - 1);
		} else {
			picker.setSelected(0);
		}
		picker.setTag("1");

		if (null != app.getPreference("SECOND_TIME")) {
			selectedSecondHours = app.getPreference("SECOND_TIME");
		} else {
			selectedSecondHours = "1";
		}
	}

}
