/*
 * Lets the user pick a clock time later today and turns it into a number of minutes for the
 * application's sleep timer. On confirm, the picker's hour and minute are compared with the
 * current local time. Times not later than now are rejected with a toast. Otherwise the minute
 * difference is computed, shown in a toast and passed to app.scheduleSleepTimer, and the activity
 * closes.
 */
package com.jalsarex.music.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.utils.Utils;

import java.util.Date;

/**
 * Activity for choosing a time today at which playback stops, via the app's sleep timer.
 */
public class TimePickerDialog extends BaseActivity {

	private TimePicker timePicker;

	private Button buttonTime;

	private ImageButton leftImgBtn;
	private TextView titleTextView;

	private PlayerService.PlayerBinder playerService;

	@Override
	public int getLayoutId() {
		return R.layout.act_time_picker;
	}

	@Override
	public void initView(View rootView) {
		timePicker = (TimePicker) rootView.findViewById(R.id.timePic1);
		leftImgBtn = (ImageButton) rootView.findViewById(R.id.search_btn);
		leftImgBtn.setImageResource(R.drawable.icon_back);
		leftImgBtn.setVisibility(View.GONE);
		titleTextView = (TextView) rootView.findViewById(R.id.user_name);
		titleTextView.setText("自定义时长");
		// Copied from the application object at setup; the confirm handler itself goes through
		// app.
		playerService = app.playerBinder;
		buttonTime = (Button) rootView.findViewById(R.id.buttone1);
		ConfirmClickListener listener = new ConfirmClickListener();
		buttonTime.setOnClickListener(listener);
		// 24-hour mode makes getCurrentHour return 0 to 23, matching the Date hour it is compared
		// with.
		timePicker.setIs24HourView(true);
		TimeChangedListener timListener = new TimeChangedListener();
		timePicker.setOnTimeChangedListener(timListener);

	}

	class TimeChangedListener implements TimePicker.OnTimeChangedListener {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			System.out.println("h:" + hourOfDay + " m:" + minute);
		}
	}

	class ConfirmClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int hour,minuter;
			hour = new Date().getHours();//小时
			minuter = new Date().getMinutes();//分钟
			int i_hourOfDay = timePicker.getCurrentHour();
			int i_minute = timePicker.getCurrentMinute();

			// Together the two checks reject every hour before the current one, and the current
			// hour with a minute not later than now. The else branch therefore only sees the same
			// hour with a later minute, or a later hour.
			if (i_hourOfDay <= hour && i_minute <= minuter) {
				Utils.showToast("所选择的时间必须大于当前时间",
						TimePickerDialog.this);

			} else if (i_hourOfDay < hour && i_minute > minuter) {
				Utils.showToast("所选择的时间必须大于当前时间",
						TimePickerDialog.this);

			} else {
				int time=0;
				if (i_hourOfDay == hour) {
					time=i_minute - minuter;
					Utils.showToast("将在"+time+"分钟后停止播放",
							TimePickerDialog.this);


				}else if(i_hourOfDay > hour){
					 // Example at 14:50: picking 16:10 gives (16 - 14) * 60 + (10 - 50) = 80
					 // minutes, shown as 1 hour 20 minutes; picking 15:10 gives 20 minutes.
					 time=(i_hourOfDay - hour)*60 + (i_minute - minuter);

					if (i_minute > minuter) {

						Utils.showToast("将在"+(i_hourOfDay - hour)+"小时"+(i_minute - minuter)+"分钟"+"后停止播放",
								TimePickerDialog.this);


					} else if(i_minute < minuter){
						if(i_hourOfDay - hour -1 == 0) {
							Utils.showToast("将在"+(60 - (minuter - i_minute))+"分钟"+"后停止播放",
									TimePickerDialog.this);
						} else {
							Utils.showToast("将在"+(i_hourOfDay - hour -1)+"小时"+(60 - (minuter - i_minute))+"分钟"+"后停止播放",
									TimePickerDialog.this);
						}
					} else {
						Utils.showToast("将在"+(i_hourOfDay - hour)+"小时"+"后停止播放",
								TimePickerDialog.this);

					}
				}

				// time is in minutes and is always positive on this path.
				app.scheduleSleepTimer(5, time);
				finish();
			}
			System.out.println("h:" + i_hourOfDay + "   m:" + i_minute);
		}
	}

}
