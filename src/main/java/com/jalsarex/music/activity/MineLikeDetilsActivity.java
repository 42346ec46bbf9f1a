package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ActiveListAdapter;
import com.jalsarex.music.adapter.AlbumAdapter2;
import com.jalsarex.music.adapter.MusicListAdapter3;
import com.jalsarex.music.adapter.SubMusicerAdapter;
import com.jalsarex.music.adapter.TopicAdapter2;
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.MusicerAlbum;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.DampingListView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MineLikeDetilsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton searchBtn;
	private Button appName;
	private TextView userName;

	private List<RmdSingerList> subMusicers;
	private List<BroadCastSubject> broadCastSubjects;
	private List<ActiveList> activeLists;
	private List<MusicDo> musicList;

	private DampingListView listView;
	private ImageView titleIcon;
	private TextView titleTxt;
	private String likeMode;
	private String superId;
	private MusicListAdapter3 musicAdapter;
	private RelativeLayout noDetailLayout;
	private ImageView noDetailIcon;
	private TextView noDetailTxt;
	private RelativeLayout playAllLayout;
	public AnimationDrawable playAnim;
	public ImageButton btnCommon;

	@Override
	public int getLayoutId() {
		return R.layout.fact_submusicer;
	}

	@SuppressLint("CutPasteId")
	@Override
	public void initView(View layout) {
		searchBtn = (ImageButton) layout.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appName = (Button) layout.findViewById(R.id.app_name);
		appName.setVisibility(View.GONE);
		userName = (TextView) layout.findViewById(R.id.user_name);
		if (getIntent().getStringExtra("USER_NAME") != null) {
			userName.setText(getIntent().getStringExtra("USER_NAME"));
		}
		titleIcon = (ImageView) layout.findViewById(R.id.list_layout_img);
		titleTxt = (TextView) layout.findViewById(R.id.list_layout_txt);
		listView = (DampingListView) layout.findViewById(R.id.sub_musicer_list);
		noDetailLayout = (RelativeLayout) layout.findViewById(R.id.no_detail_layout);
		playAllLayout = (RelativeLayout) layout.findViewById(R.id.play_all_layout);
		titleTxt.setText(getIntent().getStringExtra("TITLE_NAME"));
		likeMode = getIntent().getStringExtra("LIKE_MODE");
		if (likeMode.equals("0")) {
			playAllLayout.setVisibility(View.VISIBLE);
		}
		playAllLayout.setOnClickListener(this);
		superId = getIntent().getStringExtra("superId");
		titleIcon.setBackgroundResource(Integer.parseInt(getIntent().getStringExtra("TITLE_ICON")));
		noDetailIcon = (ImageView) layout.findViewById(R.id.icon_no_search);
		noDetailTxt = (TextView) layout.findViewById(R.id.no_detail_txt);
		btnCommon = (ImageButton) layout.findViewById(R.id.btn_common);
		playAnim = (AnimationDrawable) btnCommon.getBackground();
		playAnim.stop();
		playAnim.setLevel(7);
	}

	@Override
	public void initSwipeBack(Context context) {
		loadLikes(superId, likeMode);
		super.initSwipeBack(context);
	}

	@Override
	protected void onResume() {
		loadLikes(superId, likeMode);
		super.onResume();
	}

	private void loadLikes(final String superId, final String mode) {
		SortedMap<String, String> maps = new TreeMap<String, String>();
		maps.put("", "iosNew_getMyLoves.do?");
		maps.put("loginId=", superId);
		maps.put("type=", mode);

		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// a missing or empty data list shows the empty hint
					if (result.get("data") == null || JSONArray.parseArray(result.get("data").toString()).size() <= 0) {
						listView.setVisibility(View.GONE);
						noDetailLayout.setVisibility(View.VISIBLE);
						String name = "您";
						if (!superId.equals(app.getLoginUserId(MineLikeDetilsActivity.this) + ""))
							name = "TA";
						switch (Integer.parseInt(mode)) {
						case 0:
							noDetailIcon.setImageResource(R.drawable.icon_no_like_music);
							noDetailTxt.setText(name + "还没有喜欢的音乐");
							break;
						case 1:
							noDetailIcon.setImageResource(R.drawable.icon_no_musicer);
							noDetailTxt.setText(name + "还没关注任何音乐人主页");
							break;
						case 2:
							noDetailIcon.setImageResource(R.drawable.icon_no_alb);
							noDetailTxt.setText(name + "还没有喜欢的专辑");
							break;
						case 8:
							noDetailIcon.setImageResource(R.drawable.icon_no_active);
							noDetailTxt.setText(name + "还没有喜欢的活动");
							break;
						case 11:
							noDetailIcon.setImageResource(R.drawable.icon_no_topic);
							noDetailTxt.setText(name + "还没有喜欢的专题文章");
							break;
						}
					} else {
						switch (Integer.parseInt(mode)) {
						case 0:
							musicList = Utils.getResults(MineLikeDetilsActivity.this, result, MusicDo.class);
							musicAdapter = new MusicListAdapter3(MineLikeDetilsActivity.this, musicList, "", 0);
							listView.setAdapter(musicAdapter);
							break;
						case 1:
							subMusicers = Utils.getResults(MineLikeDetilsActivity.this, result, RmdSingerList.class);
							listView.setAdapter(new SubMusicerAdapter(MineLikeDetilsActivity.this, subMusicers, 0));
							break;
						case 2:
							List<MusicerAlbum> albumList = Utils.getResults(MineLikeDetilsActivity.this, result, MusicerAlbum.class);
							AlbumAdapter2 adapter = new AlbumAdapter2(MineLikeDetilsActivity.this, albumList);
							listView.setAdapter(adapter);
							break;
						case 8:
							activeLists = Utils.getResults(MineLikeDetilsActivity.this, result, ActiveList.class);
							ActiveListAdapter activeListAdapter = new ActiveListAdapter(MineLikeDetilsActivity.this, activeLists);
							listView.setAdapter(activeListAdapter);
							break;
						case 11:
							broadCastSubjects = Utils.getResults(MineLikeDetilsActivity.this, result, BroadCastSubject.class);
							TopicAdapter2 adapter2 = new TopicAdapter2(MineLikeDetilsActivity.this, broadCastSubjects, "");
							listView.setAdapter(adapter2);
							break;
						}
						listView.setOnItemClickListener(MineLikeDetilsActivity.this);
						listView.setVisibility(View.VISIBLE);
						noDetailLayout.setVisibility(View.GONE);
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (Integer.parseInt(likeMode)) {
		case 8:
			Intent intent = new Intent(this, ActDetailsActivity.class);
			intent.putExtra("superId", activeLists.get(arg2).getAtiveId() + "");
			startActivity(intent);
			break;
		case 11:
			getHelper().openActivity(TopicDetailsActivity.class);
			app.putPreference("commId", broadCastSubjects.get(arg2).getId() + "");
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.play_all_layout:
			if (musicList != null && musicList.size() > 0 && app.playerBinder != null) {
				int musicId = musicList.get(0).getId();
				if (app.getMusicAt(musicId) == null) {
					if (app.getPlayList() == null || !app.getPlayList().containsAll(musicList)) {
						app.saveMusicList(musicList, "love_" + superId);
					}
					app.playerBinder.bindProgressBar(progressBar);
					app.playerBinder.playAt(0, 0);
					musicAdapter.notifyDataSetChanged();
				} else {
					int position = findMusicIndex(musicId);
					app.playerBinder.bindProgressBar(progressBar);
					app.playerBinder.playAt(position, 0);
					musicAdapter.notifyDataSetChanged();
				}
				if (!app.getPlayList().containsAll(musicList)) {
					app.saveMusicList(musicList, "love_" + superId);
				}
				playAnim.start();
			} else {
				String name = "您";
				if (!superId.equals(app.getLoginUserId(MineLikeDetilsActivity.this) + ""))
					name = "TA";
				Utils.showToast(name + "还没有喜欢的音乐", MineLikeDetilsActivity.this);
			}
			break;
		case R.id.search_btn:
			finish();
			break;
		}
	}

	private int findMusicIndex(int musicId) {
		List<TMusic> musicDos = app.getPlayList();
		TMusic m = app.getMusicAt(musicId);
		int index = 0;
		for (int i = 0; i < app.getPlayList().size(); i++) {
			if (musicDos.get(i).getMusicid() == m.getMusicid()) {
				index = i;
			}
		}
		return index;
	}
}
