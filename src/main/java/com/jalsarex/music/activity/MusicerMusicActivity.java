/*
 * Shows one musician's songs or albums in a single list, with two tab buttons switching between
 * them and the musician chosen by the superId intent extra. The songs tab is reached from
 * initSwipeBack, onRestoreInstanceState, onResume and the first tab's click: each resets the tab
 * styling and calls loadMusic. The second tab hides the play-all row and calls loadAlbums. Both
 * loaders send a GET through ApiTask, and their onPostExecute either installs a new adapter or
 * shows the empty-state layout. The musicList filled by loadMusic is shared with the play-all
 * handler, which adds it to the app playlist and starts the player binder.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.AlbumAdapter2;
import com.jalsarex.music.adapter.MusicListAdapter3;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.MusicerAlbum;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicerMusicActivity extends BaseActivity implements OnClickListener{

	private ImageButton searchBtn;
	private Button appNameBtn;
	private Button hotBtn;
	private Button newBtn;
	private ListView subMusicerList;
	private AlbumAdapter2 albumAdapter;
	private MusicListAdapter3 musicAdapter;
	/**
	 * Songs from the last loadMusic response that had data. It is null until then and is read by
	 * the play-all handler.
	 */
	private List<MusicDo> musicList;
	private List<MusicerAlbum> albumList;
	private RelativeLayout noDetailLayout;
	private LinearLayout listLayout;
	private ImageView listLayoutImage;
	private TextView listLayoutText;
	private Intent intent;
	/**
	 * Musician id from the "superId" extra. It is saved and restored with instance state and sent
	 * with every request.
	 */
	private String superId;
	private LinearLayout centerTabBar;
	private ImageView noSearchIcon;
	private TextView noDetailText;
	
	@Override
	public int getLayoutId() {
		return R.layout.fact_musicer_music;
	}

	@Override
	public void initView(View view) {
		subMusicerList = (ListView) view.findViewById(R.id.sub_musicer_list);
		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appNameBtn = (Button) view.findViewById(R.id.app_name);
		// Hides the app name and shows the center tab bar, so the hot and new buttons act as the
		// songs and albums tabs.
		appNameBtn.setVisibility(View.GONE);
		centerTabBar = (LinearLayout) view.findViewById(R.id.center_tab_bar);
		centerTabBar.setVisibility(View.VISIBLE);
		listLayoutText = (TextView) view.findViewById(R.id.list_layout_txt);
		listLayoutText.setText(" 收听全部");
		listLayoutImage = (ImageView) view.findViewById(R.id.list_layout_img);
		listLayoutImage.setBackgroundResource(R.drawable.icon_music_img);
		listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
		listLayout.setOnClickListener(this);
		noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
		noSearchIcon = (ImageView) view.findViewById(R.id.icon_no_search);
		noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);
		hotBtn = (Button) view.findViewById(R.id.hot_btn);
		newBtn = (Button) view.findViewById(R.id.new_btn);
		hotBtn.setText("音乐");
		newBtn.setText("专辑");
		intent = getIntent();
		// initSwipeBack, onResume and the click handlers all read this id.
		superId = intent.getStringExtra("superId");
		hotBtn.setOnClickListener(this);
		newBtn.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void initSwipeBack(Context context) {
		hotBtn.setBackgroundResource(R.drawable.bg_tab_hot_btn);
		hotBtn.setTextColor(getResources().getColor(R.color.black));
		newBtn.setBackgroundResource(R.color.transparent);
		newBtn.setTextColor(getResources().getColor(R.color.white));
		// The first screen always starts on the songs tab.
		loadMusic(superId);
		super.initSwipeBack(context);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the id in the bundle so onRestoreInstanceState can reload the songs.
		outState.putString("superId", superId);
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			superId = savedInstanceState.getString("superId");
			hotBtn.setBackgroundResource(R.drawable.bg_tab_hot_btn);
			hotBtn.setTextColor(getResources().getColor(R.color.black));
			newBtn.setBackgroundResource(R.color.transparent);
			newBtn.setTextColor(getResources().getColor(R.color.white));
			loadMusic(superId);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		hotBtn.setBackgroundResource(R.drawable.bg_tab_hot_btn);
		hotBtn.setTextColor(getResources().getColor(R.color.black));
		newBtn.setBackgroundResource(R.color.transparent);
		newBtn.setTextColor(getResources().getColor(R.color.white));
		// Runs on every resume, so returning to this screen switches back to the songs tab and
		// fetches again, even if the albums tab was showing.
		loadMusic(superId);
		super.onResume();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The search button closes this screen.
			finish();
			break;
		case R.id.hot_btn:
			hotBtn.setBackgroundResource(R.drawable.bg_tab_hot_btn);
			hotBtn.setTextColor(getResources().getColor(R.color.black));
			newBtn.setBackgroundResource(R.color.transparent);
			newBtn.setTextColor(getResources().getColor(R.color.white));
			loadMusic(superId);
			break;
		case R.id.new_btn:
			newBtn.setBackgroundResource(R.drawable.bg_tab_new_btn);
			newBtn.setTextColor(getResources().getColor(R.color.black));
			hotBtn.setBackgroundResource(R.color.transparent);
			hotBtn.setTextColor(getResources().getColor(R.color.white));
			// The play-all row acts on songs only, so it is hidden while albums are shown.
			listLayout.setVisibility(View.GONE);
			loadAlbums(superId);
			break;
		case R.id.list_layout:
			// Play-all needs both the player service and a loaded song list. musicList may still
			// be empty, which makes get(0) throw.
			if(JalsarexApplication.playerBinder != null && musicList != null){
				if(!JalsarexApplication.playerBinder.isPlaying()){
					Utils.showToast("开始播放", this);
				} else {
					Utils.showToast("正在播放", this);
				}
				// If the first song is not in the app playlist, the list is saved under
				// "musician_" plus superId and playback starts at index 0. Short-circuiting means
				// saveMusicList runs only when the playlist is null or lacks a song. Otherwise
				// playback starts at that song's position in the existing playlist.
				if(app.getMusicAt(musicList.get(0).getId()) == null){
					if (app.getPlayList() != null && app.getPlayList().containsAll(musicList)
							|| app.saveMusicList(musicList, "musician_" + superId)) {
						
					}
					// The progress bar is bound before playAt, so the new track reports progress
					// to it.
					JalsarexApplication.playerBinder.bindProgressBar(progressBar);
					JalsarexApplication.playerBinder.playAt(0,0);
					// Redraws the song rows after playback changes.
					musicAdapter.notifyDataSetChanged();
				} else {
					int id = findMusicIndex(musicList.get(0).getId());
					JalsarexApplication.playerBinder.bindProgressBar(progressBar);
					JalsarexApplication.playerBinder.playAt(id,0);
					musicAdapter.notifyDataSetChanged();
				}
				// Because && short-circuits, the list is saved again only if the playlist still
				// lacks any of its songs after playback started.
				if (!app.getPlayList().containsAll(musicList)
						&& app.saveMusicList(musicList, "musician_" + superId)) {
					
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Scans the whole playlist for entries whose music id matches the entry found for musicId and
	 * returns the last matching position. For example, ids [7, 3, 7] with a match on 7 give 2.
	 */
	private int findMusicIndex(int musicId) {
		List<TMusic> list = app.getPlayList();
		TMusic music = app.getMusicAt(musicId);
		// Stays 0 when nothing matches, so playback then starts at the head of the playlist.
		int id = 0;
		for(int i=0; i<app.getPlayList().size(); i++){
			if(list.get(i).getMusicid() == music.getMusicid()){
				id = i;
			}
		}
		return id;
	}
	
	
	/**
	 * 加载单个乐人列表
	 * 
	 * @param musicianId
	 */
	private void loadMusic(String musicianId) {
		// The TreeMap orders keys in String order. The empty key holding the endpoint comes first,
		// followed by "countPage=", "page=" and "superId=".
		SortedMap<String, Object> signParams = new TreeMap<String, Object>();
		signParams.put("", "iosUser_searchMusicByUserId.do?");
		signParams.put("superId=", musicianId);
		signParams.put("page=", "1");
		// Only page 1 is requested, with countPage 100. No further pages are fetched.
		signParams.put("countPage=", "100");
		ApiTask apiTask = new ApiTask(this) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A null result, or one without data, leaves the list, the adapter and musicList
				// as they were.
				if (result != null && result.get("data") != null) {
					musicList = new ArrayList<MusicDo>();
					// Replaces the ArrayList created on the line above with the parsed results.
					musicList = Utils.getResults(MusicerMusicActivity.this, result,
							MusicDo.class);
					if(musicList.size() > 0){
						noDetailLayout.setVisibility(View.GONE);
						showMusicList();
					} else {
						noDetailLayout.setVisibility(View.VISIBLE);
						noSearchIcon.setImageResource(R.drawable.icon_no_music);
						// There is nothing to play, so the play-all row is hidden too.
						listLayout.setVisibility(View.GONE);
						noDetailText.setText("TA还没有添加音乐\n快去提醒TA添加吧");
					}
				}
			}
		};
		apiTask.setHttpMethod("GET");
		apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, signParams);
	}
	
	
	/**
	 * 加载乐人专辑列表
	 * 
	 * @param superId
	 */
	private void loadAlbums(String superId) {
		SortedMap<String, Object> signParams = new TreeMap<String, Object>();
		// Unlike loadMusic, this request sends no page parameters.
		signParams.put("", "iosUser_getMusicerAllAbl.do?");
		signParams.put("superId=", superId);
		ApiTask apiTask = new ApiTask(this) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					albumList = new ArrayList<MusicerAlbum>();
					albumList = Utils.getResults(MusicerMusicActivity.this, result,
							MusicerAlbum.class);
					if(albumList.size() > 0){
						noDetailLayout.setVisibility(View.GONE);
						// Replaces whatever adapter the list held, including the song adapter.
						albumAdapter = new AlbumAdapter2(MusicerMusicActivity.this, albumList);
						subMusicerList.setAdapter(albumAdapter);
					} else {
						noDetailLayout.setVisibility(View.VISIBLE);
						noSearchIcon.setImageResource(R.drawable.icon_no_music);
						// listLayout is left alone here because the albums tab click already hid
						// it.
						noDetailText.setText("TA还没有添加专辑\n快去提醒TA添加吧");
					}
				}
			}
		};
		apiTask.setHttpMethod("GET");
		apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, signParams);
	}

	/**
	 * Shows the play-all row and replaces the list adapter with a new one built on the current
	 * musicList.
	 */
	private void showMusicList() {
		// Makes the play-all row visible again after the albums tab hid it.
		listLayout.setVisibility(View.VISIBLE);
		musicAdapter = new MusicListAdapter3(this, musicList, superId, 0);
		subMusicerList.setAdapter(musicAdapter);
	}
}
