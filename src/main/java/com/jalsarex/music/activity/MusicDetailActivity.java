/*
 * Shows one song's details, fetched by the id in the launching Intent, and lets the user play it,
 * queue it after the current track, collect it, follow its owner, open comments and share it.
 * loadMusic stores the response in musicDetails, and bindMusicDetail fills the views, then fires
 * the follow-state and collect-state queries. loadMusicStats refreshes the share, comment and
 * collect counts on every resume and after a counted share. Each network call puts the endpoint
 * path under the empty-string key of a TreeMap, which sorts it ahead of the parameter keys ending
 * in "=". It then runs an ApiTask on the thread pool, whose onPostExecute updates views. Playlist
 * changes go through the application object and the static player binder.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.MusicDetail;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Music详情页面
 */
public class MusicDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button appNameButton;
	private ImageButton searchButton;
	private TextView userName, musicName, musicerName, musicerAlbum,
			musicAlbum, followNum;
	private UseImageView musicImage;
	private Button timeButton, shareButton, commentButton, collectButton,
			followButton, listenButton, playNextButton,nextPlayButton;
	/**
	 * Id of the shown song, read from the "MusicId" extra or from saved state, and passed to
	 * loadMusic.
	 */
	private String musicId;
	/**
	 * Follower count shown in followNum. It is seeded from the loaded detail and then changed
	 * locally by toggleFollow, one per click, without waiting for the server.
	 */
	private int loveNum;
	private RoundedImageView musicerImage;
	/**
	 * Set by loadMusic's response and null until then. The click handlers check it is non-empty
	 * before reading element 0.
	 */
	private List<MusicDetail> musicDetails;
	private AsyncImageLoader imageLoader;
	/**
	 * Last result of loadMusicStats. Only element 0 is read.
	 */
	List<AllNum> allNums;

	/**
	 * Static, so every instance of this screen shares the one binder copied from the application
	 * in initView.
	 */
	public static PlayerService.PlayerBinder playerController;

	@Override
	public int getLayoutId() {
		return R.layout.fact_music_detial;
	}

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		appNameButton = (Button) view.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		userName = (TextView) view.findViewById(R.id.user_name);
		musicImage = (UseImageView) view.findViewById(R.id.music_img);
		timeButton = (Button) view.findViewById(R.id.music_time_btn);
		shareButton = (Button) view.findViewById(R.id.music_share_btn);
		commentButton = (Button) view.findViewById(R.id.music_comment_btn);
		collectButton = (Button) view.findViewById(R.id.music_collect_btn);
		followButton = (Button) view.findViewById(R.id.follow_btn);
		musicName = (TextView) view.findViewById(R.id.music_name);
		musicerAlbum = (TextView) view.findViewById(R.id.musicer_alb);
		musicAlbum = (TextView) view.findViewById(R.id.music_alb);
		musicerName = (TextView) view.findViewById(R.id.musicer_name);
		followNum = (TextView) view.findViewById(R.id.follow_num);
		musicerImage = (RoundedImageView) view.findViewById(R.id.musicer_img);
		// Only some views get this listener here. musicAlbum gets it later in bindMusicDetail, and
		// listenButton and playNextButton get none.
		musicerImage.setOnClickListener(this);
		listenButton = (Button) view.findViewById(R.id.music_listen_btn);
		playNextButton = (Button) view.findViewById(R.id.play_next_btn);

		nextPlayButton = (Button)view.findViewById(R.id.next_play_btn);
		nextPlayButton.setOnClickListener(this);

		searchButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		// toggleFollow reads this tag, "0" for not followed and "1" for followed. loadFollowState
		// switches it to "1" when the server answers "000000".
		followButton.setTag("0");
		collectButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);

		// Can be null if the application has no binder yet. The play and queue branches of onClick
		// test for null before using it.
		playerController = JalsarexApplication.playerBinder;

		imageLoader = new AsyncImageLoader(this);
	}

	@Override
	public void initSwipeBack(Context context) {
		// The first load starts here, before the superclass setup, using the same extra that
		// onResume and onSaveInstanceState read.
		musicId = getIntent().getStringExtra("MusicId");
		loadMusic(musicId);
		super.initSwipeBack(context);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the id from the Intent extra, not from the musicId field, so both always hold the
		// same value here.
		outState.putString("MusicId", getIntent().getStringExtra("MusicId"));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A restore issues one more loadMusic with the saved id. bindMusicDetail then rebinds the
		// views when that response arrives.
		if (savedInstanceState != null) {
			musicId = savedInstanceState.getString("MusicId");
			loadMusic(musicId);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Runs on each return to the screen, for example coming back from comments, so the three
		// counts are fetched again with superType "0".
		loadMusicStats("0", getIntent().getStringExtra("MusicId"));
		super.onResume();
	}

	private void loadMusic(String musicId) {
		SortedMap<Object, Object> params = new TreeMap<Object, Object>();
		// The empty key holds the endpoint path. The "superId=" key carries the song id.
		params.put("", "iosUser_getMusicById2.do?"); // 1°头信息
		params.put("superId=", musicId);
		ApiTask loadMusicTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(final JSONObject result) {
				super.onPostExecute(result);
				// On a null result, a missing "data" field or an empty list nothing is bound, and
				// the views keep their layout defaults.
				if (result != null && result.get("data") != null) {
					musicDetails = Utils.getResults(MusicDetailActivity.this, result, MusicDetail.class);
					if (musicDetails != null && musicDetails.size() > 0) {
						bindMusicDetail(musicDetails.get(0));
					}
				}
			}
		};
		loadMusicTask.setShowProgress(false);
		loadMusicTask.setHttpMethod("GET");
		loadMusicTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);

	}

	/**
	 * 填充试听详情的信息
	 * 
	 * @param userMusicDetail
	 */
	private void bindMusicDetail(MusicDetail userMusicDetail) {
		// A detail without a music object shows a toast and closes the screen.
		if (userMusicDetail.getMusic() != null) {
			userName.setText(userMusicDetail.getMusic().getSongName());
			imageLoader.showImageAsync(musicImage, "https://www.tunehub.example/" + userMusicDetail.getMusic().getAlbumImg(), R.drawable.icon_music_noimg);
			timeButton.setText(userMusicDetail.getMusic().getDuration());
			musicerAlbum.setText(userMusicDetail.getMusic().getSinger());
			musicAlbum.setText(userMusicDetail.getMusic().getAlbumName());
			musicAlbum.setOnClickListener(this);
			musicName.setText(userMusicDetail.getMusic().getSongName());
			musicerName.setText(userMusicDetail.getMusic().getSinger());
			// Concatenating with "" turns the numeric count into text. A bare int passed to
			// setText would be treated as a resource id.
			listenButton.setText("" + userMusicDetail.getMusic().getPlayCount());
			followNum.setText("" + userMusicDetail.getLoveNum() + "人关注");
			loveNum = userMusicDetail.getLoveNum();
			imageLoader.showImageAsync(musicerImage, "https://www.tunehub.example/" + userMusicDetail.getUdImg(), R.drawable.icon_head_img);

			// The follow and collect checks call the same endpoint. The follow check sends the
			// song owner's id with page "1", and the collect check sends the song's id with page
			// "0".
			loadFollowState("" + app.getLoginUserId(this), "" + userMusicDetail.getMusic().getOwner(), "1");
			loadCollectState("" + app.getLoginUserId(this), "" + userMusicDetail.getMusic().getId(), "0");
		} else {
			Utils.showToast("歌曲信息为空", this);
			finish();
		}
	}

	/**
	 * check the follow state
	 * 
	 * @param countPage
	 * @param superId
	 * @param page
	 */
	private void loadFollowState(String countPage, String superId, String page) {
		// countPage carries the login user id, not a page count, as the callers in bindMusicDetail
		// show.
		SortedMap<Object, Object> params = new TreeMap<Object, Object>();
		params.put("", "iosUser_getMusicerByLoverFlag.do?"); // 是否已关
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", page);
		ApiTask chcekFollowTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(final JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					Object code = result.get("code");
					// Only the code "000000" marks the button as followed. Any other code leaves
					// the tag at "0".
					if (code.equals("000000")) {
						followButton.setText("已关注");
						followButton.setTag("1");
						followButton.setBackgroundResource(R.drawable.bg_follow_btn_click);
					}
				}
			}
		};
		chcekFollowTask.setShowProgress(false);
		chcekFollowTask.setHttpMethod("GET");
		chcekFollowTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);

	}

	/**
	 * check the collect state
	 * 
	 * @param countPage
	 * @param superId
	 * @param page
	 */
	private void loadCollectState(String countPage, String superId, String page) {
		// The same request shape as loadFollowState. Callers here pass the song id as superId and
		// "0" as page.
		SortedMap<Object, Object> params = new TreeMap<Object, Object>();
		params.put("", "iosUser_getMusicerByLoverFlag.do?");
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", page);
		ApiTask loadCollectStateTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(final JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					Object code = result.get("code");
					if (code.equals("000000")) {
						app.setButtonIcon(collectButton, R.drawable.icon_collect_click);
					}
				}
			}
		};
		loadCollectStateTask.setShowProgress(false);
		loadCollectStateTask.setHttpMethod("GET");
		loadCollectStateTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * get three number of music stats(share, comment and collect)
	 * 
	 * @param superType
	 * @param superId
	 */
	private void loadMusicStats(String superType, String superId) {
		// superType and superId pick whose counts are returned. onResume passes "0" and the
		// Intent's song id, and addShareNum passes the values it was given.
		SortedMap<Object, Object> params = new TreeMap<Object, Object>();
		params.put("", "indexAction_doAllNum.do?");
		params.put("superType=", superType);
		params.put("superId=", superId);
		ApiTask allstatsTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					allNums = Utils.getResults(MusicDetailActivity.this, result, AllNum.class);
					// Reads element 0 when the list has one. The three counts fill the share, comment
					// and collect buttons.
					if (allNums != null && allNums.size() > 0) {
						shareButton.setText("" + allNums.get(0).getShareNum());
						commentButton.setText("" + allNums.get(0).getCommentsNum());
						collectButton.setText("" + allNums.get(0).getLovesNum());
					}
				}
			}
		};
		allstatsTask.setShowProgress(false);
		allstatsTask.setHttpMethod("GET");
		allstatsTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		allstatsTask.setCache(false);
	}

	@Override
	public void onClick(View v) {
		// The handlers that use the song read musicDetails element 0, and each of them checks the
		// list first. Taps made before the detail arrives do nothing.
		switch (v.getId()) {
		case R.id.music_time_btn:
			if (playerController != null && musicDetails != null	&& musicDetails.size() > 0) {
				// This compares the song currently playing with the song shown, by music id. If
				// they match, the player screen opens with code "0". Otherwise the song is ensured
				// to be in the store and playback is restarted through openPlayer.
				if (playerController.isPlaying()&& app.getPlayList().get(playerController.syncIndex()).getMusicid() == musicDetails.get(0).getMusic().getId()) {
					Intent i = new Intent(this,	PlayerActivity.class);
					i.putExtra("PLAYER_CODE", "0");
					startActivity(i);
				} else {
					// A song already in the store goes straight to openPlayer. Otherwise it is
					// first saved into the "single" list, and the player opens only if saveMusic
					// returns true.
					if (app.getMusicAt(musicDetails.get(0).getMusic().getId())	!= null) {
						openPlayer();
					} else {
						if (app.saveMusic(musicDetails.get(0).getMusic(),"single")) {
							openPlayer();
						}
					}
				}
			}
			break;
		case R.id.music_share_btn:// 分享
			if (musicDetails != null && musicDetails.size() > 0) {
				shareMusic(musicDetails.get(0).getMusic().getSinger(),
						musicDetails.get(0).getMusic().getSongUrl(),
						musicDetails.get(0).getMusic().getSongName(),
						musicDetails.get(0).getMusic().getAlbumImg(),
						musicDetails.get(0).getMusic().getShareUrl(),
						"音乐");
			}
			break;
		case R.id.music_comment_btn:
			if (musicDetails != null && musicDetails.size() > 0) {
				Intent et = new Intent(this, MusicerCommentActivity.class);
				// Opens the comment screen with superType "4", the song id and its favourite count
				// passed as strings.
				et.putExtra("superId", ""+ musicDetails.get(0).getMusic().getId());// 歌曲ID
				et.putExtra("likeNum", ""+ musicDetails.get(0).getMusic().getFav_count());// 歌曲的收藏数量
				et.putExtra("superType", "4");
				startActivity(et);
			}
			break;
		case R.id.music_collect_btn:
			if (musicDetails != null && musicDetails.size() > 0) {
				if (app.isLoggedIn(this)) {
					toggleCollect("" + app.getLoginUserId(this),""+ musicDetails.get(0).getMusic().getId());
				} else {
					redirectToLogin();
				}
			}
			break;
		case R.id.music_alb:
			if (musicDetails != null && musicDetails.size() > 0) {
				Intent as = new Intent(this, AblumDetailsActivity.class);
				as.putExtra("AblumId", "" + musicDetails.get(0).getMusic().getAlbumId());
				startActivity(as);
			}
			break;
		case R.id.musicer_img:
			if (musicDetails != null && musicDetails.size() > 0) {
			}
			break;
		case R.id.follow_btn:
			if (musicDetails != null && musicDetails.size() > 0) {
				if (app.isLoggedIn(this)) {
					// The button and counter flip before the request is sent. followMusicer only
					// reacts to a "111111" answer, by sending the user to login, and the flipped
					// state stays as it is.
					toggleFollow(followButton);
					followMusicer("" + app.getLoginUserId(this),""+ musicDetails.get(0).getMusic().getOwner());
				} else {
					redirectToLogin();
				}
			}
			break;
		case R.id.next_play_btn:

			// Inserts the shown song right after the track at the player's current index, or saves
			// it into the current list when the playlist is empty.
			List<TMusic> allPlayList = app.getPlayList();

			// The queue is edited only with a binder and a loaded song. When the same song is
			// already playing, a toast is shown and nothing changes.
			if (allPlayList != null && allPlayList.size() > 0) {
				if (playerController != null && musicDetails != null && musicDetails.size() > 0) {
					if (playerController.isPlaying()&& allPlayList.get(playerController.syncIndex()).getMusicid() == musicDetails.get(0).getMusic().getId()) {
						Utils.showToast("当前歌曲正在播放", this);
					} else {
						if (app.getMusicAt(musicDetails.get(0).getMusic().getId()) != null) {
							List<TMusic> listNew;
							// The current track is the last one. If it is the song itself, a toast
							// is shown. Otherwise the song's existing entry must lie before it, so
							// that entry is deleted first.
							if (playerController.syncIndex() + 1 >= allPlayList.size()) {
								if(allPlayList.get(playerController.syncIndex()).getMusicid() == musicDetails.get(0).getMusic().getId()) {
									Utils.showToast("您已添加了这首歌，无需再次操作", this);
								}else {
									// After the deletion the current track is taken to sit one
									// slot earlier, which is why syncIndex()-1 is the anchor.
									app.deleteMusicById(musicDetails.get(0).getMusic().getId());
									listNew = addMusicAfter(app.getPlayList(), playerController.syncIndex()-1);
									if (app.replaceMusicList(listNew, app.getCurrentListId())) {
										Utils.showToast("添加成功", MusicDetailActivity.this);
									}
								}
							} else {
								// When the song is already the next entry or the current one,
								// nothing is changed and a toast is shown.
								if (allPlayList.get(playerController.syncIndex() + 1).getMusicid() == musicDetails.get(0).getMusic().getId()) {
									Utils.showToast("您已添加了这首歌，无需再次操作", this);
								} else {//添加到下一首
									if (allPlayList.get(playerController.syncIndex()).getMusicid() == musicDetails.get(0).getMusic().getId()) {
										Utils.showToast("您已添加了这首歌，无需再次操作", this);
									} else {
										// 当前播放位置在这首歌之后时，先删除这首歌再添加
										if(playerController.syncIndex() > findMusicIndex(allPlayList)){
											app.deleteMusicById(musicDetails.get(0).getMusic().getId());
											listNew = addMusicAfter(app.getPlayList(), playerController.syncIndex()-1);

										}else {
											listNew = addMusicAfter(allPlayList, playerController.syncIndex());
										}
										if (app.replaceMusicList(listNew, app.getCurrentListId())) {
											Utils.showToast("添加成功", MusicDetailActivity.this);
										}
									}
								}
							}
						} else {
							// A song not yet in the store is inserted after the current track. The
							// play mode value goes up by one only when replaceMusicList returns
							// true.
							List<TMusic> list = addMusicAfter(allPlayList,playerController.syncIndex());
							if (app.replaceMusicList(list,app.getCurrentListId())) {
								Utils.showToast("添加成功", MusicDetailActivity.this);
								app.setPlayMode(app.getPlayMode()+1);
							}
						}
					}
				}
			}else {//当前播放列表为空
				// With an empty playlist the song is saved into the current list id, or into
				// "single" when there is none.
				String currentListId;
				if(app.getCurrentListId() != null){
					currentListId = app.getCurrentListId();
				}else {
					currentListId = "single";
				}

				// The detail check comes first, so saveMusic is never reached without a loaded
				// song.
				if (musicDetails != null && musicDetails.size() > 0 && app.saveMusic(musicDetails.get(0).getMusic(),currentListId)) {
					Utils.showToast("添加成功", MusicDetailActivity.this);
					app.setPlayMode(app.getPlayMode()+1);
				}
			}
			break;
		case R.id.search_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Scans the whole list and keeps the last position whose id matches the shown song. It returns
	 * 0 when nothing matches, the same as a match at index 0.
	 */
	private int findMusicIndex(List<TMusic> allPlayList){
		int index = 0;
		for(int n=0;n<allPlayList.size();n++){
			if(allPlayList.get(n).getMusicid() == musicDetails.get(0).getMusic().getId()){
				index = n;
			}
		}
		return index;
	}

	/**
	 * Sets the player's current index to the anchor, then edits the list it was given in place and
	 * returns that same list.
	 */
	private List<TMusic> addMusicAfter(List<TMusic> allPlayList, int  currentIndex) {
		playerController.setCurrentIndex(currentIndex);

		MusicDo musicDo;
		TMusic tmusic;
		for (int z = 0; z < allPlayList.size(); z++) {
			// Every entry with the same id as the anchor gets a copy of the shown song inserted
			// right after it. Example: [A,B,C] with anchor 1 becomes [A,B,X,C]. size() is read
			// again each pass, so the inserted entries are visited as well.
			if (allPlayList.get(currentIndex).getMusicid() == allPlayList.get(z).getMusicid()) {
				musicDo = musicDetails.get(0).getMusic();
				tmusic = new TMusic();
				tmusic.setUserid(0);
				tmusic.setMusicid(musicDo.getId());
				tmusic.setMusicname(musicDo.getSongName());
				tmusic.setMusicurl(musicDo.getSongUrl());
				tmusic.setMusicimg(musicDo.getAlbumImg());
				tmusic.setMusicuser(musicDo.getSinger());
				tmusic.setMusicuserid(musicDo.getOwner());
				tmusic.setMusicalbum(musicDo.getAlbumName());
				tmusic.setMusicalbumid(musicDo.getAlbumId());
				tmusic.setLyricUrl(musicDo.getLyricUrl());
				tmusic.setPhoneimg(musicDo.getAlbumImg());
				tmusic.setMusicTime(musicDo.getDuration());
				tmusic.setMusicIntroduction(musicDo.getSongUrlMp3());
				// The new entry is built from the song: user id 0, the album image as both images,
				// and the mp3 URL stored as the introduction.
				allPlayList.add(z + 1, tmusic);
			}
		}
		return allPlayList;
	}

	/**
	 * pause playback and start PlayerActivity
	 */
	private void openPlayer() {
		// Pauses through the application's binder rather than the static field, then opens the
		// player with code "1". onClick uses code "0" for a song that is already playing.
		JalsarexApplication.playerBinder.pausePlayback();

		Intent intent = new Intent(this, PlayerActivity.class);
		intent.putExtra("musicId", "" + musicDetails.get(0).getMusic().getId());
		intent.putExtra("musicUrl", "https://www.tunehub.example/" + musicDetails.get(0).getMusic().getSongUrl());
		intent.putExtra("musicName", musicDetails.get(0).getMusic().getSongName());
		intent.putExtra("musicImg", musicDetails.get(0).getMusic().getAlbumId());
		intent.putExtra("PLAYER_CODE", "1");
		startActivity(intent);
	}

	/**
	 * collect this music
	 * 
	 * @param countPage
	 * @param superId
	 */
	private void toggleCollect(String countPage, String superId) {
		// Same endpoint as followMusicer, but with page "0". countPage carries the login user id.
		SortedMap<Object, Object> params = new TreeMap<Object, Object>();
		params.put("", "iosUser_doMusicerLike.do?"); // 收藏（音乐）
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", "0");
		saveCollection(params);
	}

	/**
	 * The server's answer decides the change. "000000" adds one to the number shown in
	 * collectButton and sets the collected icon, "999999" takes one away and restores the normal
	 * icon, and "111111" sends the user to login.
	 */
	private void saveCollection(SortedMap<Object, Object> params) {
		ApiTask apiTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					Object code = result.get("code");
					if (code.equals("000000")) {
						// 收藏
						collectButton.setText(""+ (Integer.parseInt(collectButton.getText().toString()) + 1));
						app.setButtonIcon(collectButton, R.drawable.icon_collect_click);
					} else if (code.equals("999999")) {
						// 取消收藏
						collectButton.setText(""+ (Integer.parseInt(collectButton.getText().toString()) - 1));
						app.setButtonIcon(collectButton, R.drawable.icon_music_collect);
					} else if (code.equals("111111")) {

						redirectToLogin();
					}
				}
			}
		};
		apiTask.setShowProgress(false);
		apiTask.setHttpMethod("POST");
		apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		apiTask.setCache(false);
	}

	/**
	 * toggle following
	 * 
	 * @param button
	 */
	private void toggleFollow(Button button) {
		// The tag decides the direction. Example: loveNum 10 with tag "0" shows 11 followers and
		// sets the tag to "1". A second tap brings it back to 10 and "0".
		if (button.getTag().equals("0")) {
			button.setText("已关注");
			button.setTag("1");
			loveNum = loveNum + 1;
			followNum.setText("" + loveNum + "人关注");
			button.setBackgroundResource(R.drawable.bg_follow_btn_click);
		} else {
			button.setText("关注");
			button.setTag("0");
			loveNum = loveNum - 1;
			followNum.setText("" + loveNum + "人关注");
			button.setBackgroundResource(R.drawable.bg_private_letter_gray_btn);
		}
	}

	/**
	 * follow this musicer
	 * 
	 * @param countPage
	 * @param superId
	 */
	private void followMusicer(String countPage, String superId) {
		SortedMap<Object, Object> params = new TreeMap<Object, Object>();
		params.put("", "iosUser_doMusicerLike.do?"); // 爱他
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", "1");

		ApiTask followTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(final JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					Object code = result.get("code");

					if (code.equals("111111")) {
						redirectToLogin();
					}
				}
			}
		};
		followTask.setShowProgress(false);
		followTask.setHttpMethod("POST");
		followTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		followTask.setCache(false);
	}

	/**
	 * Receives callbacks for the shares started in shareMusic. Those shares need a loaded song, so
	 * musicDetails has element 0 when onResult reads it.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			MyLog.d("platform", "platform:" + platform);
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			MyLog.d("plat", "platform" + platform);
			// Both branches count the share with superType "0". Only the toast text depends on
			// whether the platform name is WEIXIN_FAVORITE.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				addShareNum("" + musicDetails.get(0).getMusic().getId(), "0");
				Toast.makeText(MusicDetailActivity.this, " 收藏成功",Toast.LENGTH_SHORT).show();
			} else {
				addShareNum("" + musicDetails.get(0).getMusic().getId(), "0");
				Toast.makeText(MusicDetailActivity.this, " 分享成功",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MusicDetailActivity.this, " 分享失败",Toast.LENGTH_SHORT).show();
			if (t != null) {
				MyLog.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MusicDetailActivity.this, " 取消分享",Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * add the share number of this music
	 * 
	 * @param superId
	 * @param superType
	 */
	private void addShareNum(final String superId, final String superType) {
		// Sends the login user id with the song, then refreshes the counts after a "000000"
		// answer.
		SortedMap<Object, Object> params = new TreeMap<Object, Object>();
		params.put("", "indexAction_doAddShareNum.do?");
		params.put("loginId=", "" + app.getLoginUserId(this));
		params.put("superId=", superId);
		params.put("superType=", superType);
		ApiTask addShareNumTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(final JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					Object code = result.get("code");
					// The reload reuses the superType and superId given here, so it fetches the
					// same counts that onResume does.
					if (code.equals("000000")) {
						loadMusicStats(superType, superId);
					}
				} 
			}
		};
		addShareNumTask.setHttpMethod("GET");
		addShareNumTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		addShareNumTask.setCache(false);
	}

	/**
	 * show share dialog
	 */
	private void showShareDialog() {
		// Reuses a two-option dialog layout with its labels replaced. Setting y to the display
		// height together with match-parent width places it along the bottom edge.
		final Dialog dialog = new Dialog(MusicDetailActivity.this,R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_sex_select, null);
		LinearLayout ll_sex_man = (LinearLayout) rootView.findViewById(R.id.ll_sex_man);
		LinearLayout ll_sex_woman = (LinearLayout) rootView.findViewById(R.id.ll_sex_woman);

		TextView tvTopSelector = (TextView) rootView.findViewById(R.id.top_selector);
		tvTopSelector.setText("分享到本平台");
		TextView tvBottomSelector = (TextView) rootView.findViewById(R.id.bottom_selector);
		tvBottomSelector.setText("分享到其他平台");

		dialog.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = 0;
		lp.y = getWindowManager().getDefaultDisplay().getHeight();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setCanceledOnTouchOutside(true);
		dialog.onWindowAttributesChanged(lp);
		dialog.show();
		// The first option opens ShareDynamicActivity with request code 0. onActivityResult counts
		// the share only when that screen returns RESULT_OK.
		ll_sex_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sd = new Intent(MusicDetailActivity.this,ShareDynamicActivity.class);
				sd.putExtra("Dynamic_Type", "0");
				sd.putExtra("Dynamic_ID", ""+ musicDetails.get(0).getMusic().getId());
				sd.putExtra("Dynamic_IMG", musicDetails.get(0).getMusic().getAlbumImg());
				sd.putExtra("Dynamic_MusicName", musicDetails.get(0).getMusic().getSongName());
				sd.putExtra("Dynamic_MusicMusier", musicDetails.get(0).getMusic().getSinger());
				startActivityForResult(sd, 0);
				dialog.dismiss();
			}
		});

		ll_sex_woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareMusic(
						musicDetails.get(0).getMusic().getSinger(),
						musicDetails.get(0).getMusic().getSongUrl(),
						musicDetails.get(0).getMusic().getSongName(),
						musicDetails.get(0).getMusic().getAlbumImg(),
						musicDetails.get(0).getMusic().getShareUrl(),
						"音乐");
				dialog.dismiss();
			}
		});

		LinearLayout ll_cancel = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in showShareDialog.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			addShareNum("" + musicDetails.get(0).getMusic().getId(), "0");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * share this music
	 * 
	 * @param singerName
	 * @param songUrl
	 * @param songName
	 * @param imgUrl
	 * @param songUrlMp3
	 * @param cotegory
	 */
	protected void shareMusic(final String singerName, final String songUrl,
			final String songName, final String imgUrl,
			final String songUrlMp3, final String cotegory) {

		// Each URL is built as the fixed host prefix plus the UTF-8 URL-encoded path, with ":",
		// "/" and "%" put back.
		StringBuilder sb = new StringBuilder();
		try {
			// Turning "%25" back into "%" keeps escapes already in the path. Example: "a b/%20"
			// encodes to "a+b%2F%2520" and ends as "a+b/%20".
			sb.append("https://www.tunehub.example/")
					.append(URLEncoder
							.encode(Utils.str2PlayerStr(songUrl), "utf-8")
							.replace("%3A", ":").replace("%25", "%")
							.replace("%2F", "/").toString());
			System.out.println("-------" + sb.toString());
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb1 = new StringBuilder();
		try {
			sb1.append("https://www.tunehub.example/")
					.append(URLEncoder
							.encode(Utils.str2PlayerStr(imgUrl), "utf-8")
							.replace("%3A", ":").replace("%25", "%")
							.replace("%2F", "/").toString());
			System.out.println("-------" + sb1.toString());
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The audio link is the song URL built above. The click-through target is the hex form of
		// the last URL argument, which both callers in onClick and showShareDialog fill with the
		// song's share URL.
		final UMusic uMusic = new UMusic(sb.toString());
		uMusic.setTitle(songName);
		uMusic.setmTargetUrl(Utils.str2HexStr(songUrlMp3));
		uMusic.setThumb(new UMImage(MusicDetailActivity.this, sb1.toString()));
		uMusic.setDescription(singerName);

		// Five platforms are offered. SINA gets a text-only share that embeds the singer, the song
		// name and the hex link. Every other platform gets the UMusic media with the singer as
		// text. Both kinds report to shareListener.
		new ShareAction(MusicDetailActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA. WEIXIN_CIRCLE,SHARE_MEDIA. WEIXIN_FAVORITE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ)
		.setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(final SnsPlatform snsPlatform,final com.umeng.socialize.bean.SHARE_MEDIA share_media) {
				if (share_media == SHARE_MEDIA.SINA) {
					new ShareAction(MusicDetailActivity.this)
					.setPlatform(share_media)
					.withText("分享" + singerName + "的单曲" + songName+ ":" + Utils.str2HexStr(songUrlMp3) + "（来自@TUNEHUB）")
					.setCallback(shareListener).share();
				} else {

					new ShareAction(MusicDetailActivity.this)
					.setPlatform(share_media)
					.withText(singerName)
					.withMedia(uMusic)
					.setCallback(shareListener).share();
				}

			}
		}).open();
	}
}
