package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SettingAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.RemindNum;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 消息分类
 */
public class MsgCategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView settingList;
	private Button appName;
	private TextView userName;

	private List<String> menuItems;
	private ImageButton addBtn;
	private ImageButton searchBtn;
	private SettingAdapter2 menuAdapter;
	private RemindNum remindNum;

	@Override
	public int getLayoutId() {
		return R.layout.fact_message_cate;
	}

	@Override
	public void initView(View view) {
		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appName = (Button) view.findViewById(R.id.app_name);
		appName.setVisibility(View.GONE);
		userName = (TextView) view.findViewById(R.id.user_name);
		userName.setText("我的消息");
		settingList = (ListView) view.findViewById(R.id.setting_list);
		addBtn = (ImageButton) view.findViewById(R.id.btn_common);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setImageResource(R.drawable.icon_new_add_friends);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void initSwipeBack(Context context) {
		super.initSwipeBack(context);
	}

	@Override
	protected void onResume() {
		loadRemindNum(app.getLoginUserId(this) + "", "7");
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.search_btn:
			finish();
			break;
		case R.id.btn_common:
			MobclickAgent.onEventValue(this, "movement_addFriend", null, 0);
			startActivity(new Intent(this, FindFriendActivity.class));
			break;
		}
	}

	private void loadAllNum(final String superType, final String superId) {
		SortedMap<String, String> maps = new TreeMap<String, String>();
		maps.put("", "indexAction_doAllNum.do?");
		maps.put("superType=", superType);
		maps.put("superId=", superId);

		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						List<AllNum> allNums = Utils.getResults(MsgCategoryActivity.this, result, AllNum.class);
						if (allNums.size() > 0) {
							remindNum.setPrivateNum(allNums.get(0).getMsgNum());
						}
						loadNoticeNum(superId);
					}
				}
			}
		};

		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
		task.setCache(false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg2) {
		case 0:
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("type", "notification");
			MobclickAgent.onEvent(this, "message_type", maps);
			startActivity(new Intent(this, NoticeActivity.class));
			break;
		case 2:
			HashMap<String, String> maps1 = new HashMap<String, String>();
			maps1.put("type", "remind");
			MobclickAgent.onEvent(this, "message_type", maps1);
			Intent intent = new Intent(this, RemindActivity.class);
			intent.putExtra("Type", 7 + "");
			startActivity(intent);
			break;
		case 3:
			HashMap<String, String> maps2 = new HashMap<String, String>();
			maps2.put("type", "commentAndReturn");
			MobclickAgent.onEvent(this, "message_type", maps2);
			Intent intent3 = new Intent(this, CommentAndMessageActivity.class);
			intent3.putExtra("Type", 7 + "");
			startActivity(intent3);
			break;
		case 4:
			HashMap<String, String> maps3 = new HashMap<String, String>();
			maps3.put("type", "letter");
			MobclickAgent.onEvent(this, "message_type", maps3);
			startActivity(new Intent(this, PrivateLetterlistActivity.class));
			break;
		}
	}

	private void buildMenuList() {
		menuItems = new ArrayList<String>();
		menuItems.add("通知");
		menuItems.add("...");
		menuItems.add("提醒");
		menuItems.add("评论和回复");
		menuItems.add("私信");
		menuAdapter = new SettingAdapter2(this, menuItems, remindNum);
		settingList.setAdapter(menuAdapter);
		settingList.setOnItemClickListener(this);
	}

	// 获取通知信息数量
	private void loadNoticeNum(final String superId) {
		SortedMap<String, String> maps = new TreeMap<String, String>();
		maps.put("", "adminAction_getNoticeNum.do?");
		maps.put("superId=", superId);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						remindNum.setNoticeNum(Integer.parseInt(result.get("url").toString()));
						buildMenuList();
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
		task.setCache(false);
	}

	// 获取红点数量
	private void loadRemindNum(final String superId, final String type) {
		SortedMap<String, String> maps = new TreeMap<String, String>();
		maps.put("", "enlistAction_getRemindNum.do?");
		maps.put("superId=", superId);
		maps.put("type=", type);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						List<RemindNum> remindNums = Utils.getResults(MsgCategoryActivity.this, result, RemindNum.class);
						remindNum = remindNums.get(0);
						loadAllNum(type, superId);
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
		task.setCache(false);
	}
}
