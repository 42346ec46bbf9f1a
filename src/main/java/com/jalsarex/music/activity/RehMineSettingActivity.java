/*
 * Shows the settings menu: the user's name, an avatar that opens profile editing, and a list of
 * two categories whose items each open another screen. initView binds the views. initSwipeBack
 * builds the category data and the adapter. initContext starts a background request for the
 * logged-in user's info, whose response loads the avatar image into the head view.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SettingCategoryAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.User;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 设置列表页
 */
public class RehMineSettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton backButton;
	private TextView userNameText;
	private RoundedImageView headImage;
	private List<Category> categories;
	private SettingCategoryAdapter settingAdapter;
	private ListView settingList;
	/**
	 * Indices 0 and 3 hold 0, and onItemClick ignores positions 0 and 3. The non-zero icons at
	 * indices 1, 2, 4 and 5 line up with the clickable positions.
	 */
	private int[] iconResIds = new int[] { 0, R.drawable.icon_reh_mine_contacts, R.drawable.icon_reh_mine_times, 0,
			R.drawable.icon_reh_mine_stars, R.drawable.icon_reh_mine_alarm, R.drawable.icon_reh_mine_wechat_alarm };

	@Override
	public int getLayoutId() {
		return R.layout.fact_reh_mine_setting;
	}

	@Override
	public void initView(View rootView) {
		backButton = (ImageButton) rootView.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		headImage = (RoundedImageView) rootView.findViewById(R.id.head_img);
		userNameText = (TextView) rootView.findViewById(R.id.mine_user_name);
		settingList = (ListView) rootView.findViewById(R.id.mine_setting_list);

		userNameText.setText(app.getUserName() + "");
		headImage.setOnClickListener(this);
	}

	@Override
	public void initSwipeBack(Context context) {
		// The categories must exist before the adapter is built, because the adapter receives the
		// list.
		buildCategories();
		settingAdapter = new SettingCategoryAdapter(RehMineSettingActivity.this, categories, iconResIds);
		settingList.setAdapter(settingAdapter);

		settingList.setOnItemClickListener(this);
		super.initSwipeBack(context);
	}

	/**
	 * Two categories with empty titles and two items each. Their order fixes the list positions
	 * that onItemClick switches on.
	 */
	private void buildCategories() {
		categories = new ArrayList<Category>();
		Category category1 = new Category("", 0);
		category1.addItem("我的联系卡");
		category1.addItem("我的排练次卡");
		categories.add(category1);
		Category category2 = new Category("", 0);
		category2.addItem("收藏的商家");
		category2.addItem("系统预约提醒");
		categories.add(category2);
	}

	@Override
	public void initContext(Context context, Bundle savedInstanceState) {
		loadUserInfo(app.getLoginUserId(RehMineSettingActivity.this) + "");
		super.initContext(context, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.head_img:
			startActivity(new Intent(RehMineSettingActivity.this, EditProfileActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 1, 2, 4 and 5 open the contacts card, the rehearsal card, favourite merchants
		// and the alarm settings. Every other position does nothing.
		switch (position) {
		case 1:
			startActivity(new Intent(RehMineSettingActivity.this, RehMContactsCardActivity.class));
			break;
		case 2:
			startActivity(new Intent(RehMineSettingActivity.this, RehearseCardActivity.class));
			break;
		case 4:
			startActivity(new Intent(RehMineSettingActivity.this, RehFavoriteActivity.class));
			break;
		case 5:
			startActivity(new Intent(RehMineSettingActivity.this, RehMineAlarmActivity.class));
			break;
		}
	}

	/**
	 * 查询用户信息
	 */
	private void loadUserInfo(String gMerchantid) {
		// The sorted map orders the empty-string key, which holds the endpoint path, ahead of
		// every key ending in "=".
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "iosUser_getMusicerInfo2.do?");
		params.put("superId=", gMerchantid);
		ApiTask roomTask = new ApiTask(RehMineSettingActivity.this) {
			@Override
			protected void onPostExecute(JSONObject jSONObject) {
				super.onPostExecute(jSONObject);
				if (null != jSONObject) {
					// Only the first user in the parsed results is used. Its image path is
					// appended to the server base, and icon_head_img is passed as the image to use
					// in its place.
					if (null != jSONObject.get("data")) {
						List<User> infos = Utils.getResults(RehMineSettingActivity.this, jSONObject, User.class);
						AsyncImageLoader asset = new AsyncImageLoader(RehMineSettingActivity.this);
						asset.showImageAsync(headImage, "https://www.appserver.example/" + infos.get(0).getUdImgurl(),
								R.drawable.icon_head_img);
					}
				}
			}
		};
		roomTask.setHttpMethod("GET");
		roomTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		roomTask.setCache(false);
	}

}
