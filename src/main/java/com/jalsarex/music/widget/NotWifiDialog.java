/*
 * Activity shown as a dialog that fills in the shared dialog layout's title and message and then
 * waits for a button. OK stores the preference and resumes playback through app.playerBinder
 * before finishing; Cancel opens ToneQualityActivity and finishes.
 */
package com.jalsarex.music.widget;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.ToneQualityActivity;
import com.jalsarex.music.base.BaseActivity;

/**
 * 非WIFI提示窗: 用流量播放无损音质时弹出, 播放已暂停。确定则记下已提示并继续播放, 取消则去设置音质。
 */
public class NotWifiDialog extends BaseActivity implements View.OnClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.dialog_is_not_wifi;
	}

	@Override
	public void initView(View view) {
		((TextView) view.findViewById(R.id.delete_txt)).setText("温馨提示");
		TextView textView = (TextView) view.findViewById(R.id.round);
		textView.setVisibility(View.VISIBLE);
		textView.setText("您正在使用流量播放，当前播放模式为\n无损音质，建议进行播放设置。");
		Button okButton = (Button) view.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		Button cancelButton = (Button) view.findViewById(R.id.cencal_btn);
		cancelButton.setOnClickListener(this);
		// Touches outside the window do not close it, so the user has to choose a button.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// "WARN_OPEND" stops the warning from showing again; playback goes on where it paused.
			app.putPreference("WARN_OPEND", "opened");
			app.playerBinder.resumeAt(0);
			finish();
			break;
		case R.id.cencal_btn:
			// Finishing after starting the settings screen means Back from there does not return
			// to this dialog.
			startActivity(new Intent(this, ToneQualityActivity.class));
			finish();
			break;
		}
	}
}
