/*
 * Shows the settings screen as a list of categories whose contents depend on whether a user is
 * logged in, and routes taps to other screens. initCategories builds the categories for
 * SettingAdapter5, onItemClick maps row positions to actions, and showLogoutDialog confirms
 * logging out. The login state is read separately when the list is built and again on each click.
 */
package com.jalsarex.music.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.adapter.SettingAdapter5;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton backButton;
	private String selectedValue;
	private List<Category> categories;
	private SettingAdapter5 settingAdapter;
	private ListView settingList;
	private Button titleButton;
	private TextView titleText;

	@Override
	public int getLayoutId() {

		return R.layout.fact_setting;
	}

	@Override
	public void initView(View view) {

		backButton = (ImageButton) view.findViewById(R.id.search_btn);
		titleButton = (Button) view.findViewById(R.id.app_name);
		titleButton.setVisibility(View.GONE);

		titleText = (TextView)view.findViewById(R.id.user_name);
		titleText.setText("设置");

		settingList = (ListView) view.findViewById(R.id.setting_list);
		// Must run before the adapter is built, since it assigns categories.
		initCategories();

		settingAdapter = new SettingAdapter5(this, categories);
		settingList.setAdapter(settingAdapter);
		settingList.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void initSwipeBack(Context context) {

		super.initSwipeBack(context);
	}

	private void initCategories() {

		categories = new ArrayList<Category>();

		Category userSettings;
		Category others;
		Category categoryCache;

		// The personal group, with profile editing and password change, exists only for a
		// logged-in user and then comes first.
		if (app.isLoggedIn(SettingActivity.this)) {
			userSettings = new Category("个人设置", R.drawable.icon_setting_mine);
			userSettings.addItem("编辑个人资料");
			userSettings.addItem("修改密码");
			categories.add(userSettings);
		}

		categoryCache = new Category("清理", R.drawable.icon_setting_clear);
		categoryCache.addItem("清理缓存");

		// The last group has an empty title and an icon id of 0.
		others = new Category("", 0);
		others.addItem("关于MUSLOG");
		others.addItem("意见反馈");

		// Logout is appended only when logged in, which makes it the last item of the last group.
		if (app.isLoggedIn(SettingActivity.this)) {
			others.addItem("退出登录");
		}

		categories.add(categoryCache);
		categories.add(others);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (app.isLoggedIn(SettingActivity.this)) {
			// Positions are rows of the list SettingAdapter5 builds from categories, so these
			// numbers must change whenever initCategories adds or removes a group or item. The
			// logged-in branch uses larger numbers because the personal group comes first.
			switch (position) {

			case 1:

				Intent intent = new Intent(this,EditProfileActivity.class);
				startActivity(intent);
				break;

			case 2:

				intent = new Intent(this,UpdateActivity.class);
				intent.putExtra("updateType","pwd_update");
				startActivity(intent);
				break;

			case 6:

				intent = new Intent(this,VersionActivity.class);
				startActivity(intent);
				break;

			case 7:
				intent = new Intent(this,AdviceActivity.class);
				startActivity(intent);
				break;

			case 8:

				showLogoutDialog();
				break;
			}

		} else {
			// When logged out there is no personal group and no logout item, so about and feedback
			// sit at lower positions.
			switch (position) {

			case 3:
				Intent intent = new Intent(this,VersionActivity.class);
				startActivity(intent);
				break;

			case 4:
				intent = new Intent(this,AdviceActivity.class);
				startActivity(intent);
				break;

			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.search_btn:

			finish();
			break;

		}

	}

	/**
	 * 退出登录确认对话框
	 */
	public void showLogoutDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出登录")
		.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("是否退出当前账号？");
		
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				HashMap<String,String> map = new HashMap<String,String>();		
				map.put("action","logOut");
				// Records a Umeng analytics event 'setting_action' with action logOut before
				// logging out.
				MobclickAgent.onEvent(SettingActivity.this,"setting_action", map);
				
				// The toast shows before logout runs. The activity finishes only if app.logout
				// returns true, and the dialog is dismissed either way.
				Utils.showToast("您已退出登录，请重新登录", SettingActivity.this);
				if(app.logout(SettingActivity.this)){
					finish();
				}
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});
		
		builder.create().show();
		
	}
}
