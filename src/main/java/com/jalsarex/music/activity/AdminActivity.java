/*
 * Builds the management screen for the logged-in user's musician page: a header with avatar and
 * nickname, and a settings menu. Each onResume fires two GET requests through ApiTask, both keyed
 * by the login user id: one for reminder counts and one for musician info. The reminder response
 * triggers showMenu, which rebuilds the menu groups and a new SettingAdapter3 carrying the counts,
 * so the menu appears only after that request succeeds. The musician response fills the header and
 * stores the list that several menu entries pass on.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SettingAdapter3;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.RemindNum;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 管理音乐人主页
 */
public class AdminActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton searchButton;
	private Button appButton;
	private TextView titleText;
	private SettingAdapter3 menuAdapter;
	private ListView settingList;
	private List<Category> categories;
	/**
	 * Set from the first entry of the reminder response and handed to the menu adapter; stays null
	 * until that response arrives.
	 */
	private RemindNum remindNum;
	private RelativeLayout topLayout;

	private RoundedImageView headImage;
	private AsyncImageLoader imageLoader;
	/**
	 * Stays null until loadMusicerInfo succeeds; onItemClick checks it before opening screens that
	 * need it.
	 */
	private List<RmdSingerList> musicers;

	private TextView nicknameText;

	@Override
	public int getLayoutId() {
		return R.layout.fact_admin;
	}

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		appButton = (Button) view.findViewById(R.id.app_name);
		appButton.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("管理音乐人主页");
		imageLoader = new AsyncImageLoader(this);
		settingList = (ListView) view.findViewById(R.id.setting_list);
		headImage = (RoundedImageView) view.findViewById(R.id.head_img);
		nicknameText = (TextView) view.findViewById(R.id.musicer_main_txt);
		topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
		topLayout.setOnClickListener(this);
	}

	@Override
	public void initSwipeBack(Context context) {
		super.initSwipeBack(context);
	}

	@Override
	protected void onResume() {
		// Because the loads run here rather than in initView, the counts and header are fetched
		// again each time the screen returns to the foreground.
		loadRemindNum(app.getLoginUserId(this) + "", "1");
		loadMusicerInfo();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		loadRemindNum(app.getLoginUserId(this) + "", "1");
		loadMusicerInfo();
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void loadRemindNum(String superId, String type) {
		// A TreeMap keeps its keys sorted, so the endpoint held under the empty key comes first,
		// followed by "superId=" and then "type=".
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "enlistAction_getRemindNum.do?");
		params.put("superId=", superId);
		params.put("type=", type);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// Only a response with a data field rebuilds the menu; otherwise any menu already
				// shown stays in place.
				if (result != null && result.get("data") != null) {
					remindNum = Utils.getResults(AdminActivity.this, result,
							RemindNum.class).get(0);
					showMenu();
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	private void showMenu() {
		// categories is rebuilt from scratch on every call, so repeated responses do not stack
		// duplicate groups.
		addCategories();
		menuAdapter = new SettingAdapter3(AdminActivity.this, categories,
				remindNum);
		settingList.setAdapter(menuAdapter);
		settingList.setOnItemClickListener(AdminActivity.this);
	}

	// 添加菜单分类
	private void addCategories() {
		// Three groups with empty titles: basic info and members, reminders and comments, and
		// followers. Their item order fixes the positions handled in onItemClick.
		categories = new ArrayList<Category>();
		Category playlist = new Category("", 0);
		playlist.addItem("编辑基本信息");
		playlist.addItem("成员管理");

		Category album = new Category("", 0);
		album.addItem("提醒");
		album.addItem("评论和留言");

		Category artis = new Category("", 0);
		artis.addItem("粉丝列表");

		categories.add(playlist);
		categories.add(album);
		categories.add(artis);
	}

	private void loadMusicerInfo() {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "iosUser_getMusicerInfo.do?");
		params.put("superId=", app.getLoginUserId(this) + "");
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					musicers = Utils.getResults(AdminActivity.this, result,
							RmdSingerList.class);
					// Only the first entry fills the header: its image path is appended to the
					// server base address, and its nickname is shown as the title text.
					imageLoader.showImageAsync(headImage, "https://www.app-server.example/"
							+ musicers.get(0).getUdImgurl(),
							R.drawable.icon_head_img);
					nicknameText.setText(musicers.get(0).getUdNickname());
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Positions follow the layout built in addCategories; other positions, presumably
	 * group headers, are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent details;
		switch (position) {
		case 1:
			// Positions 1, 2 and 5 need the musician info, so a tap before loadMusicerInfo returns
			// is ignored.
			if (musicers == null) {
				break;
			}
			details = new Intent(AdminActivity.this,
					EditMusicerActivity.class);
			// The whole list is passed as JSON text under "MusicerDetail".
			details.putExtra("MusicerDetail", JSONArray.toJSONString(musicers));
			startActivity(details);
			break;
		case 2:
			if (musicers == null) {
				break;
			}
			details = new Intent(AdminActivity.this, CrewAddActivity.class);
			// Only the first entry's members go to CrewAddActivity, serialized as JSON under
			// "Menbers".
			details.putExtra("Menbers", JSONArray.toJSONString(musicers.get(0).getMenbers()));
			startActivity(details);
			break;
		// Reminders and followers rely only on the login id, so they open without waiting for
		// musician info.
		case 4:
			details = new Intent(AdminActivity.this, RemindActivity.class);
			details.putExtra("Type", "1");
			startActivity(details);
			break;
		case 5:
			if (musicers == null) {
				break;
			}
			details = new Intent(AdminActivity.this,
					CommentAndMessageActivity.class);
			details.putExtra("Type", "1");
			details.putExtra("MusicerName", musicers.get(0).getUdNickname());
			startActivity(details);
			break;
		case 7:
			details = new Intent(AdminActivity.this, FollowsActivity.class);
			details.putExtra("Type", "1");
			details.putExtra("superId", app.getLoginUserId(AdminActivity.this) + "");
			startActivity(details);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			this.finish();
			break;
		}
	}
}
