/*
 * Lets the user choose one of three playback quality options and switch a toggle on or off,
 * keeping both as app preferences. initSwipeBack reads "quality_type" to show the mark beside the
 * saved option and sets the toggle from "WARN_OPEND". onClick writes the new value and moves the
 * mark so that exactly one icon is visible. Turning the toggle off also writes "false" to
 * "isopen". The search button finishes the activity.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class ToneQualityActivity extends BaseActivity implements OnClickListener {

	private List<String> options;
	private RelativeLayout autoBtn;
	private RelativeLayout correctlyBtn;
	private RelativeLayout compressBtn;
	private ImageView autoIcon;
	private ImageView correctlyIcon;
	private ImageView compressIcon;
	private ToggleButton wechatToggle;

	private ImageButton searchBtn;

	private Button appNameBtn;
	private TextView titleText;

	@Override
	public int getLayoutId() {
		return R.layout.fact_tone_quality;
	}

	@Override
	public void initView(View view) {

		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appNameBtn = (Button) view.findViewById(R.id.app_name);
		appNameBtn.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("播放音质");

		autoBtn = (RelativeLayout) view.findViewById(R.id.tone_auto);
		autoBtn.setOnClickListener(this);
		correctlyBtn = (RelativeLayout) view.findViewById(R.id.tone_correctly);
		correctlyBtn.setOnClickListener(this);
		compressBtn = (RelativeLayout) view.findViewById(R.id.tone_compress);
		compressBtn.setOnClickListener(this);
		autoIcon = (ImageView) view.findViewById(R.id.tone_quality_auto);
		correctlyIcon = (ImageView) view.findViewById(R.id.tone_quality_correctly);
		compressIcon = (ImageView) view.findViewById(R.id.tone_quality_compress);

		wechatToggle = (ToggleButton) view.findViewById(R.id.toggle_wechat);
		wechatToggle.setOnClickListener(this);
	}

	@Override
	public void initSwipeBack(Context context) {
		String toneQuality = app.getPreference("quality_type");
		// A value that Utils.isEmpty reports empty, or a single space, shows no mark. A value
		// matching none of the three options falls through every branch and leaves the icons as
		// the layout defines them.
		if (Utils.isEmpty(toneQuality) || toneQuality.equals(" ")) {
			autoIcon.setVisibility(View.INVISIBLE);
			correctlyIcon.setVisibility(View.INVISIBLE);
			compressIcon.setVisibility(View.INVISIBLE);
		} else if (!Utils.isEmpty(toneQuality) && toneQuality.equals("auto")) {
			autoIcon.setVisibility(View.VISIBLE);
			correctlyIcon.setVisibility(View.INVISIBLE);
			compressIcon.setVisibility(View.INVISIBLE);
		} else if (!Utils.isEmpty(toneQuality) && toneQuality.equals("correctly")) {
			autoIcon.setVisibility(View.INVISIBLE);
			correctlyIcon.setVisibility(View.VISIBLE);
			compressIcon.setVisibility(View.INVISIBLE);
		} else if (!Utils.isEmpty(toneQuality) && toneQuality.equals("compress")) {
			autoIcon.setVisibility(View.INVISIBLE);
			correctlyIcon.setVisibility(View.INVISIBLE);
			compressIcon.setVisibility(View.VISIBLE);
		}

		// Any non-empty value turns the toggle on. Otherwise the toggle is left in its layout
		// state, which is why switching off stores "" instead of a word.
		String string = app.getPreference("WARN_OPEND");
		if (!Utils.isEmpty(string)) {
			wechatToggle.setChecked(true);
		}
		super.initSwipeBack(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tone_auto:
			autoIcon.setVisibility(View.VISIBLE);
			correctlyIcon.setVisibility(View.INVISIBLE);
			compressIcon.setVisibility(View.INVISIBLE);
			app.putPreference("quality_type", "auto");
			break;
		case R.id.tone_correctly:
			autoIcon.setVisibility(View.INVISIBLE);
			correctlyIcon.setVisibility(View.VISIBLE);
			compressIcon.setVisibility(View.INVISIBLE);
			app.putPreference("quality_type", "correctly");
			break;
		case R.id.tone_compress:
			autoIcon.setVisibility(View.INVISIBLE);
			correctlyIcon.setVisibility(View.INVISIBLE);
			compressIcon.setVisibility(View.VISIBLE);
			app.putPreference("quality_type", "compress");
			break;
		case R.id.toggle_wechat:
			// ToggleButton flips its checked state before click listeners run, so isChecked
			// already reports the state the user just chose.
			if (wechatToggle.isChecked()) {
				app.putPreference("WARN_OPEND", "opened");
			} else {
				app.putPreference("WARN_OPEND", "");
				app.putPreference("isopen", "false");
			}
			break;
		case R.id.search_btn:
			this.finish();
			break;
		default:
			break;
		}
	}
}
