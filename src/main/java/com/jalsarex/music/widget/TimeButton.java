/*
 * Turns a button into a countdown that disables itself after a click and shows the remaining
 * seconds until it re-enables. A java.util.Timer ticks every second on its own thread and posts to
 * a Handler. The Handler updates the label and stops the timer once the time runs out. Other click
 * listeners are stored and called before the countdown starts. saveState and restoreState carry
 * the remaining time across recreation through a static map shared by every instance.
 */
package com.jalsarex.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jalsarex.music.activity.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class TimeButton extends Button implements View.OnClickListener {
	/* 计时剩余时间(ms) */
	private long lenght;
	/* 计时总时长(ms) 默认1分钟 */
	private long totalLength = 60 * 1000;
	/* 计时器 */
	private Timer mTimer;
	private TimerTask mDelayTask;
	/* 倒计时时显示文本, 可以点击时显示文本 */
	private String state = "重新获取", state1 = "发送验证码";
	/* 保存按钮的状态 */
	static Map<String, Long> map = new HashMap<String, Long>();
	private Context context;
	private final String TIME = "time";
	private final String CTIME = "ctime";

	public TimeButton(Context context) {
		super(context);
		this.setOnClickListener(this);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOnClickListener(this);
	}

	/**
	 * Each message shows lenght before subtracting 1000, so 60000 ms shows 60s down to 0s over 61
	 * ticks. The button re-enables when lenght reaches -1000, about 60 seconds after the click.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TimeButton.this.setText(state + "(" + lenght / 1000 + "s)");
			TimeButton.this.setTextColor(Color.parseColor("#FFFFFF"));
			TimeButton.this
					.setBackgroundResource(R.drawable.bg_get_check_num_gray_btn);
			lenght = lenght - 1000;
			if (lenght < 0) {
				TimeButton.this.setEnabled(true);
				TimeButton.this.setText(state1);
				TimeButton.this.setTextColor(Color.parseColor("#FFFFFF"));
				TimeButton.this
						.setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
				TimeButton.this.destoryTimer();
			}
		}
	};

	private void initTimer() {

		lenght = totalLength;
		// A fresh Timer and TimerTask are made each time, because a cancelled Timer cannot
		// schedule again and a TimerTask can only be scheduled once.
		mTimer = new Timer();
		mDelayTask = new TimerTask() {
			@Override
			public void run() {
				Log.e("xiao", lenght / 1000 + "");
				mHandler.sendEmptyMessage(1);
			}
		};
	}

	private void destoryTimer() {
		if (mDelayTask != null) {
			mDelayTask.cancel();
			mDelayTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
	}

	private OnClickListener mOnclickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The constructors register the button itself, which passes through to View; any other
		// listener is kept in mOnclickListener and run from onClick before the countdown starts.
		if (l instanceof TimeButton) {
			super.setOnClickListener(l);
		} else
			this.mOnclickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null)
			mOnclickListener.onClick(v);
		initTimer();
		this.setText(state + "(" + lenght / 1000 + "s)");
		this.setTextColor(Color.parseColor("#FFFFFF"));
		this.setBackgroundResource(R.drawable.bg_get_check_num_gray_btn);
		this.setEnabled(false);
		// A delay of 0 runs the first tick at once, so the handler redraws the label immediately.
		mTimer.schedule(mDelayTask, 0, 1000);
	}

	/*
	 * 和activity的onDestroy()方法同步
	 */
	public void saveState() {
		if (map == null) {
			map = new HashMap<String, Long>();
		}
		map.put(TIME, lenght);
		map.put(CTIME, System.currentTimeMillis());
		destoryTimer();
		Log.e("xiao", "onDestroy");
	}

	/* 和activity的onCreate()方法同步 */
	public void restoreState(Bundle b) {
		Log.e("xiao", map + "");
		if (map != null && map.size() > 0) {
			// This is the time elapsed since saving minus the saved remaining time. Example: 30000
			// ms saved and a restore 10000 ms later gives 10000 - 30000 = -20000, so the countdown
			// resumes with 20000 ms; a positive value means the time already ran out and nothing
			// resumes.
			long current = System.currentTimeMillis()
					- map.get(CTIME)
					- map.get(TIME);
			// Cleared before use, so a saved state is restored at most once.
			map.clear();
			if (current <= 0) {
				initTimer();
				lenght = Math.abs(current);
				mTimer.schedule(mDelayTask, 0, 1000);
				this.setText(state + "(" + current / 1000 + "s)");
				this.setTextColor(Color.parseColor("#FFFFFF"));
				this.setEnabled(false);
			}
		}
	}

	public TimeButton setCountdownText(String str) {
		this.state = str;
		return this;
	}

	public TimeButton setIdleText(String str) {
		this.state1 = str;
		this.setText(state1);
		this.setTextColor(Color.parseColor("#FFFFFF"));
		return this;
	}

	public TimeButton resetCountdown(boolean dd) {
		if (dd) {
			// A true argument also zeroes totalLength, so later clicks start from 0 and re-enable
			// after a single tick until setTotalLength or resetCountdown(false) sets a length
			// again.
			this.totalLength = 0;
			this.lenght = 0;
			destoryTimer();
			this.setEnabled(true);
			this.setText(state1);
			this.setTextColor(Color.parseColor("#FFFFFF"));
			this.setBackgroundResource(R.drawable.bg_add_crew_mine_btn);

		} else {
			this.totalLength = 60 * 1000;
			this.lenght = totalLength;
		}

		return this;
	}

	/* 设置计时时间 */
	public TimeButton setTotalLength(long l) {
		this.totalLength = l;
		return this;
	}

}
