/*
 * Settings screen with a back button, a push-reminder toggle and a six-row settings list. The
 * toggle's state is stored in the "tuisong" preference and restored in initView. The list and its
 * adapter are rebuilt on every onResume. onItemClick maps list positions to other screens, and two
 * of them need a logged-in user.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsarex.music.activity.AdviceActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.ToneQualityActivity;
import com.jalsarex.music.activity.VersionActivity;
import com.jalsarex.music.adapter.SettingAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView settingsList;
	private ImageButton backButton;
	private TextView titleView;
	private SettingAdapter settingsAdapter;
	private ToggleButton pushToggle;

	@Override
	public int getLayoutId() {

		return R.layout.fact_mine_setting;
	}

	@Override
	public void initView(View view) {
		backButton = (ImageButton) view.findViewById(R.id.search_btn);
		backButton.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.user_name);
		titleView.setText("设置");
		pushToggle = (ToggleButton) view.findViewById(R.id.toggle_main);
		settingsList = (ListView) view.findViewById(R.id.mine_list);
		pushToggle.setOnClickListener(this);
		// The toggle is off only when the preference is missing or exactly "false". For example,
		// "true" or any other stored text shows as on, and null shows as off.
		if (app.getPreference("tuisong") != null
				&& !app.getPreference("tuisong").equals("false")) {
			pushToggle.setChecked(true);
		} else {
			pushToggle.setChecked(false);
		}

	}

	@Override
	protected void onResume() {
		// A new Category and adapter are built on each resume, so every return to this screen
		// replaces the list contents.
		setupSettingsList();
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			this.finish();
			break;
		case R.id.toggle_main:
			// ToggleButton flips its checked state before the click listener runs, so isChecked
			// already gives the new state. Unchecked stores "false", and checked stores "true".
			if (!pushToggle.isChecked()) {
				app.putPreference("tuisong", "false");
				Utils.showToast("关闭成功，将在下次预约排练时关闭提醒", MainSettingActivity.this);
			} else {
				app.putPreference("tuisong", "true");
				Utils.showToast("添加成功，将在下次预约排练时开启提醒", MainSettingActivity.this);
			}
			// Written on every toggle click, whichever branch ran.
			app.putPreference("FRIST_TIME", "2");
			break;
		default:
			break;
		}

	}

	private List<Category> categories;

	/**
	 * The six labels are added to a single Category, so the list positions follow this order of
	 * addItem calls.
	 */
	private void setupSettingsList() {
		categories = new ArrayList<Category>();
		Category tmpCategory = new Category("", 0);
		tmpCategory.addItem("APP推送");
		tmpCategory.addItem("播放音质");
		tmpCategory.addItem("修改密码");
		tmpCategory.addItem("关于我们");
		tmpCategory.addItem("意见反馈");
		tmpCategory.addItem("清理缓存");
		categories.add(tmpCategory);
		settingsAdapter = new SettingAdapter(MainSettingActivity.this,
				categories);
		settingsList.setAdapter(settingsAdapter);
		settingsList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1, and any position not listed, start nothing. Positions 3 and 5 open
		// their screen only when app.isLoggedIn is true, and otherwise call redirectToLogin.
		switch (position) {
		case 2:
			startActivity(new Intent(this,ToneQualityActivity.class));
			break;
		case 3:
			if(app.isLoggedIn(this)){
				startActivity(new Intent(this, NewUpdateActivity.class));
			}else{
				redirectToLogin();
			}
			break;
		case 4:
			startActivity(new Intent(this, VersionActivity.class));
			break;
		case 5:
			if(app.isLoggedIn(this)){
				startActivity(new Intent(this, AdviceActivity.class));
			}else{
				redirectToLogin();
			}
			break;
		}
	}
}
