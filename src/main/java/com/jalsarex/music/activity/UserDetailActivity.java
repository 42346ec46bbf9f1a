/*
 * Shows one user's profile page for the user whose id arrives as the superId intent extra: the
 * header, follow and letter buttons, three counters, and three tabs holding posted dynamics, play
 * history and a fixed list of like categories. Each server call builds a TreeMap whose empty key
 * holds the endpoint and whose other keys are parameter prefixes, runs it through an ApiTask, and
 * updates the views in onPostExecute. initView must run first because it reads superId;
 * initSwipeBack then requests the profile and the follow state, and onResume refreshes the
 * counters. The currentTab field decides which list the profile callback fills and what a pull-up
 * load does. The lastShareId and page fields carry paging state from one load to the next.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.adapter.LikeAdapter;
import com.jalsarex.music.adapter.TitleAdapter;
import com.jalsarex.music.adapter.MusicHistoryAdapter2;
import com.jalsarex.music.adapter.DynamicAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.entity.MusicHistory;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.entity.User;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.fragment.DynamicFragment;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener, PullableScrollView.ScrollCallbacks {
	private ImageButton searchBtn;
	private ImageButton commonBtn;
	private ImageButton privateLetterBtn;
	private Button appNameBtn;
	private TextView userName;
	private TextView personalIntroTxt;
	private RoundedImageView headImg;
	private ImageButton developBtn;
	private RelativeLayout chooseLayout;
	private RelativeLayout dynamicLayout;
	private LinearLayout playerNotesLayout;
	private LinearLayout likeLayout;
	private LinearLayout mineDynamicLayout;
	private ListView detailsList;
	private ListView historyList;
	private ListView likesList;
	private ListView userTitleList;
	private TextView playerNotesTxt;
	private TextView likeTxt;
	private TextView dynamicTxt;
	private LinearLayout concernerBtn;
	private LinearLayout concernBtn;
	private LinearLayout dynamicBtn;
	private TextView dynamicNum;
	private TextView concernNum;
	private TextView concernerNum;
	private Button editPersonalPageBtn;
	private LikeAdapter likeAdapter;
	/**
	 * Icons for the like categories, index-aligned with the five titles built in showLikes.
	 * onItemClick reads both by the same clicked position, so adding a category means extending
	 * both in the same order.
	 */
	private int[] likeIcons = { R.drawable.icon_like_musicer, R.drawable.icon_like_music,
			R.drawable.icon_like_allmus, R.drawable.icon_like_act, R.drawable.icon_like_topic };
	private List<String> likeTitles;
	private PullToRefreshLayout refreshView;
	private PullableScrollView scrollView;
	private RelativeLayout noDetailLayout;
	private RelativeLayout loadMoreLayout;
	private RelativeLayout isFlagLayout;
	private RelativeLayout playAllLayout;
	private ImageView noSearchIcon;
	private TextView noDetailTxt;
	/**
	 * Id of the profile's owner, read from the intent in initView. It is compared as a string with
	 * the logged-in user id to tell one's own page from someone else's.
	 */
	private String superId;
	/**
	 * Holds the profile response, of which only the first element is read. It starts empty, which
	 * is why the click handlers check its size before touching it.
	 */
	private List<User> userList = new ArrayList<User>();
	private AsyncImageLoader imageLoader;
	/**
	 * 0 is dynamics, 1 is play history and 2 is likes. The tab clicks set it, and showUserInfo,
	 * the dynamics callback and onPullUpToLoadMore read it.
	 */
	private int currentTab = 0;
	private List<Dynamics> dynamicList;
	/**
	 * The last batch of older dynamics fetched by a pull-up. It is appended to dynamicList, and
	 * its size also decides where the list selection goes.
	 */
	private List<Dynamics> olderDynamicList;
	private MusicHistoryAdapter2 musicHistoryAdapter;
	/** 播放曲目变化时刷新播放记录列表的播放标记 */
	private PlayerService.PlayerCallback playerCallback = new PlayerService.PlayerCallback() {
		@Override
		public void onMusicChanged(int index) {
			// The adapter exists only after the history tab has loaded once, so track changes
			// before that only skip the refresh.
			if (musicHistoryAdapter != null) {
				musicHistoryAdapter.notifyDataSetChanged();
			}
		}
	};
	private List<MusicHistory> musicHistoryList;
	/**
	 * History page number. It is reset to 1 on each fresh history load and increased by one per
	 * pull-up. loadHistory's callback replaces the list when it is 1 and appends otherwise.
	 */
	int page = 1;
	/**
	 * Share id of the last dynamic shown. It is sent as superId with operationType "old" on the
	 * next pull-up.
	 */
	private String lastShareId;

	@Override
	public int getLayoutId() {
		return R.layout.fact_user_detail;
	}

	@Override
	public void initView(View view) {
		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		appNameBtn = (Button) view.findViewById(R.id.app_name);
		commonBtn = (ImageButton) view.findViewById(R.id.btn_common);
		appNameBtn.setVisibility(View.GONE);
		userName = (TextView) view.findViewById(R.id.user_name);
		personalIntroTxt = (TextView) view.findViewById(R.id.personal_introduction_txt);
		detailsList = (ListView) view.findViewById(R.id.mine_details_list);
		historyList = (ListView) view.findViewById(R.id.mine_history_list);
		likesList = (ListView) view.findViewById(R.id.mine_likes_list);
		detailsList.setFocusable(false);
		historyList.setFocusable(false);
		likesList.setFocusable(false);
		headImg = (RoundedImageView) view.findViewById(R.id.main_head_img);
		developBtn = (ImageButton) view.findViewById(R.id.develop_btn);
		playerNotesLayout = (LinearLayout) view.findViewById(R.id.player_notes_layout);
		likeLayout = (LinearLayout) view.findViewById(R.id.mine_like_layout);
		mineDynamicLayout = (LinearLayout) view.findViewById(R.id.mine_dynamic_layout);
		chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_layout);
		dynamicLayout = (RelativeLayout) view.findViewById(R.id.dynamic_layout);
		dynamicNum = (TextView) view.findViewById(R.id.dynamic_num);
		concernNum = (TextView) view.findViewById(R.id.concern_num);
		concernerNum = (TextView) view.findViewById(R.id.concerner_num);
		playerNotesTxt = (TextView) view.findViewById(R.id.player_notes_txt);
		likeTxt = (TextView) view.findViewById(R.id.mine_like_txt);
		dynamicTxt = (TextView) view.findViewById(R.id.mine_dynamic_txt);
		privateLetterBtn = (ImageButton) view.findViewById(R.id.private_letter_btn);
		privateLetterBtn.setOnClickListener(this);
		editPersonalPageBtn = (Button) view.findViewById(R.id.edit_personal_page_btn);
		editPersonalPageBtn.setOnClickListener(this);
		// Tag "0" marks the follow button as not followed. toggleFollowButton and the follow
		// callbacks change it to "1" or back.
		editPersonalPageBtn.setTag("0");
		concernerBtn = (LinearLayout) view.findViewById(R.id.concerner_btn);
		concernerBtn.setOnClickListener(this);
		concernBtn = (LinearLayout) view.findViewById(R.id.concern_btn);
		concernBtn.setOnClickListener(this);
		dynamicBtn = (LinearLayout) view.findViewById(R.id.dynamic_btn);
		dynamicBtn.setOnClickListener(this);
		refreshView = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshView.setOnRefreshListener(this);
		scrollView = (PullableScrollView) view.findViewById(R.id.observable_scrollview);
		scrollView.setCallbacks(this);
		// The tab bar position is recomputed after every layout pass, so it is placed correctly
		// even before the user scrolls.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScrollChanged(scrollView.getScrollY());
					}
				});
		playerNotesLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		mineDynamicLayout.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		commonBtn.setOnClickListener(this);
		// superId is set here, so this must run before initSwipeBack and onResume use it. The
		// intent must carry the extra, because equals is called on it directly.
		superId = getIntent().getStringExtra("superId");
		if (superId.equals(app.getLoginUserId(this) + "")) {
			editPersonalPageBtn.setVisibility(View.GONE);
			privateLetterBtn.setVisibility(View.GONE);
		}
		isFlagLayout = (RelativeLayout) view.findViewById(R.id.is_flag_layout);
		userTitleList = (ListView) view.findViewById(R.id.user_title_list);
		loadMoreLayout = (RelativeLayout) view.findViewById(R.id.load_more);
		noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
		noSearchIcon = (ImageView) view.findViewById(R.id.icon_no_search);
		noDetailTxt = (TextView) view.findViewById(R.id.no_detail_txt);
		playAllLayout = (RelativeLayout) view.findViewById(R.id.play_all_layout);
		playAllLayout.setOnClickListener(this);
		imageLoader = new AsyncImageLoader(this);
		app.setPlaying(true);
	}

	@Override
	public void initSwipeBack(Context context) {
		// Both requests depend on superId from initView. The profile callback then goes on to load
		// whichever tab is current.
		loadUserInfo(superId);
		checkFollowState(app.getLoginUserId(this) + "", superId, "7");
		super.initSwipeBack(context);
	}

	@Override
	protected void onResume() {
		// The counters are requested again on every resume, so changes made on other screens show
		// after returning.
		loadDynamicCount("7", superId);
		super.onResume();
	}

	private void loadUserInfo(String superId) {
		// With natural ordering, the empty key sorts before every other key, so the endpoint path
		// comes first when the map is iterated.
		SortedMap map = new TreeMap();
		map.put("", "iosUser_getMusicerInfo2.do?");
		map.put("superId=", superId);
		ApiTask task = new ApiTask(this) {
			protected void onPostExecute(JSONObject data) {
				super.onPostExecute(data);
				if (data != null) {
					// When the response has no data field, nothing is shown and userList keeps its
					// previous content.
					if (data.get("data") != null) {
						userList = Utils.getResults(UserDetailActivity.this, data,
								User.class);
						// showUserInfo reads userList.get(0), so it relies on the response holding
						// at least one user.
						showUserInfo();
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		task.setCache(false);
	}

	private void showUserInfo() {
		// Dynamics need the user id that comes in the profile, which is why the current tab is
		// loaded from this callback and not from initView.
		if (currentTab == 0) {
			loadDynamics(app.getLoginUserId(this) + "", "", userList.get(0)
					.getMusUser().getUserId() + "", "now");
		} else if (currentTab == 1) {
			page = 1;
			loadHistory(superId, page + "");
		} else if (currentTab == 2) {
			showLikes();
		}
		// On one's own page the decoded nickname is shown bare. For other users a location suffix
		// is added only when a city is set.
		if (superId.equals(app.getLoginUserId(this) + "")) {
			userName.setText(Utils
					.HexStr2str(userList.get(0).getUdNickname()));
		} else {
			if (userList.get(0).getUdAddressC().equals("")) {
				userName.setText(Utils.HexStr2str(userList.get(0)
						.getUdNickname()));
			} else {
				// For these four province values only the city goes in brackets. For any other
				// province, province and city are joined, so province P and city C give
				// "Name(PC)".
				if (userList.get(0).getUdAddressP().equals("其他")
						|| userList.get(0).getUdAddressP().equals("香港")
						|| userList.get(0).getUdAddressP().equals("台湾")
						|| userList.get(0).getUdAddressP().equals("澳门")) {
					userName.setText(Utils.HexStr2str(userList.get(0)
							.getUdNickname())
							+ "("
							+ userList.get(0).getUdAddressC()
							+ ")");
				} else {
					userName.setText(Utils.HexStr2str(userList.get(0)
							.getUdNickname())
							+ "("
							+ userList.get(0).getUdAddressP()
							+ userList.get(0).getUdAddressC() + ")");
				}
			}
		}
		imageLoader.showImageAsync(headImg, "https://images.example/"
				+ userList.get(0).getUdImgurl(), R.drawable.icon_head_img);
		// One's own page gets first-person labels. Otherwise udSex 0 picks one pair of labels and
		// any other value picks the other pair.
		if (superId.equals(app.getLoginUserId(this) + "")) {
			likeTxt.setText("我喜欢的");
			dynamicTxt.setText("我的动态");
		} else {
			if (userList.get(0).getUdSex() == 0) {
				likeTxt.setText("他喜欢的");
				dynamicTxt.setText("他的动态");
			} else {
				likeTxt.setText("她喜欢的");
				dynamicTxt.setText("她的动态");
			}
		}
		personalIntroTxt.setText(Utils.HexStr2str(userList.get(0).getUdMark()));
		// The introduction starts collapsed to two lines with tag "1". develop_btn switches
		// between this and an unlimited line count.
		personalIntroTxt.setMaxLines(2);
		developBtn.setVisibility(View.VISIBLE);
		developBtn.setOnClickListener(this);
		personalIntroTxt.setTag("1");
		// The titles block appears only for a non-empty title list. The list's height is then set
		// to fit all of its rows.
		if (userList.get(0).getTitle() != null
				&& userList.get(0).getTitle().size() > 0) {
			isFlagLayout.setVisibility(View.VISIBLE);
			TitleAdapter titleAdapter = new TitleAdapter(this, userList.get(0)
					.getTitle());
			userTitleList.setAdapter(titleAdapter);
			ListScrollUtil.setListViewHeightBasedOnChildren(userTitleList, this, 0);
		} else {
			isFlagLayout.setVisibility(View.GONE);
		}

	}

	private void loadDynamicCount(String superType, String superId) {
		SortedMap map = new TreeMap();
		map.put("", "indexAction_doAllNum.do?");
		map.put("superType=", superType);
		map.put("superId=", superId);
		ApiTask task = new ApiTask(this) {
			protected void onPostExecute(JSONObject data) {
				super.onPostExecute(data);
				if (data != null) {
					if (data.get("data") != null) {
						List<AllNum> allNum = Utils.getResults(
								UserDetailActivity.this, data, AllNum.class);
						// Only the first AllNum is read, and its three values fill the dynamic,
						// concern and concerner labels.
						dynamicNum.setText(allNum.get(0).getDongtaiNum() + "");
						concernNum.setText(allNum.get(0).getGuanzhuNum() + "");
						concernerNum.setText(allNum.get(0).getLovesNum() + "");
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		task.setCache(false);
	}

	private void showLikes() {
		detailsList.setVisibility(View.GONE);
		historyList.setVisibility(View.GONE);
		likesList.setVisibility(View.VISIBLE);
		noDetailLayout.setVisibility(View.GONE);
		noDetailLayout.setVisibility(View.GONE);
		loadMoreLayout.setVisibility(View.GONE);
		// The titles are rebuilt on each call. They must stay in the same order as likeIcons and
		// the LIKE_MODE cases in onItemClick.
		likeTitles = new ArrayList<String>();
		likeTitles.add("关注的音乐人主页");
		likeTitles.add("喜欢的音乐");
		likeTitles.add("喜欢的专辑");
		likeTitles.add("喜欢的活动");
		likeTitles.add("喜欢的专题");
		likeAdapter = new LikeAdapter(this, likeTitles, likeIcons);
		likesList.setAdapter(likeAdapter);
		likesList.setOnItemClickListener(this);
		app.setListViewHeight(likesList, 0);
	}

	private void loadDynamics(String loginId, String superId, String musicerId,
			final String operationType) {
		// Before the request, the dynamics list is hidden only when the previous load came back
		// empty. While dynamicList is still null, the list is shown.
		if (dynamicList != null && dynamicList.size() == 0) {
			detailsList.setVisibility(View.GONE);
		} else {
			detailsList.setVisibility(View.VISIBLE);
		}
		historyList.setVisibility(View.GONE);
		likesList.setVisibility(View.GONE);
		SortedMap map = new TreeMap();
		map.put("", "shareAction_getUserShareIosM.do?");
		map.put("loginId=", loginId);
		map.put("superId=", superId);
		map.put("musicerId=", musicerId);
		map.put("operationType=", operationType);
		ApiTask task = new ApiTask(this) {
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						// A "now" load replaces dynamicList, and an empty result switches to the
						// empty-state view. An "old" load appends to the list.
						if (operationType.equals("now")) {
							dynamicList = Utils.getResults(UserDetailActivity.this,
									result, Dynamics.class);
							if (dynamicList.size() == 0) {
								noDetailLayout.setVisibility(View.VISIBLE);
								detailsList.setVisibility(View.GONE);
								noSearchIcon
										.setImageResource(R.drawable.icon_no_dynamic);
								noDetailTxt.setText("TA还没有发布动态哦~");
							} else {
								// The response can arrive after the user has switched tabs, so the
								// list is made visible only if the dynamics tab is still current.
								if (currentTab == 0) {
									detailsList.setVisibility(View.VISIBLE);
								}
								noDetailLayout.setVisibility(View.GONE);
							}
						} else if (operationType.equals("old")) {
							olderDynamicList = Utils.getResults(
									UserDetailActivity.this, result,
									Dynamics.class);
							if (olderDynamicList.size() > 0) {
								// loadMoreFinish(0) when older items arrived, loadMoreFinish(1)
								// when the server returned none.
								refreshView.loadMoreFinish(0);
								// Older items are appended in server order. dynamicList must
								// already exist from a "now" load, because it is not created here.
								for (int i = 0; i < olderDynamicList.size(); i++) {
									dynamicList.add(olderDynamicList.get(i));
								}
							} else {
								refreshView.loadMoreFinish(1);
							}
						}
						// A new adapter is built after every load. lastShareId is taken from the
						// last item so the next pull-up continues from it.
						if (dynamicList != null && dynamicList.size() > 0) {
							DynamicAdapter2 dynamicAdapter = new DynamicAdapter2(
									UserDetailActivity.this, dynamicList, 0, detailsList);
							lastShareId = dynamicList.get(dynamicList.size() - 1)
									.getShareInfo().getShareId()
									+ "";
							detailsList.setAdapter(dynamicAdapter);
						}
						detailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
							}
						});
						// The list height is fitted to its rows plus an extra 100dp converted to
						// pixels.
						ListScrollUtil.setListViewHeightBasedOnChildren(detailsList, 
								UserDetailActivity.this, Utils.dip2px(UserDetailActivity.this, 100));
						if (operationType.equals("old")) {
							if (olderDynamicList.size() > 0) {
								// After a batch of older items, the selection goes to the old size
								// minus two: with 10 items and 5 new ones, 15 - 5 - 2 = 8. With no
								// new items it goes to the end.
								detailsList.setSelection(dynamicList.size() - olderDynamicList.size() - 2);
							} else {
								detailsList.setSelection(dynamicList.size()); 
							}
						}
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		task.setCache(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_all_layout:
			// Play-all needs a non-empty history and a bound player. Otherwise a toast says there
			// is no play history.
			if (musicHistoryList != null && musicHistoryList.size() > 0 && JalsarexApplication.playerBinder != null) {
				if (!JalsarexApplication.playerBinder.isPlaying()) {
					Utils.showToast("开始播放", this);
				} else {
					Utils.showToast("正在播放", this);
				}
				// When getMusicAt does not find the first history song, playback starts at index
				// 0. When it finds the song, playback starts at the song's position from
				// findMusicIndex.
				if (app.getMusicAt(musicHistoryList.get(0).getBoMusicid()) == null) {
					// the history is saved as play list only when the play list lacks it
					if ((app.getPlayList() != null
							&& app.getPlayList().containsAll(musicHistoryList))
							|| app.saveMusicHistoryList(musicHistoryList,
									"history_" + app.getLoginUserId(this))) {
					}
					// The callback is set before playAt, so the history list redraws its playing
					// marker when the track changes.
					JalsarexApplication.playerBinder.setCallback(playerCallback);
					JalsarexApplication.playerBinder.playAt(0, 0);
					if (musicHistoryAdapter != null) {
						musicHistoryAdapter.notifyDataSetChanged();
					}
				} else {
					int index = findMusicIndex(musicHistoryList.get(0)
							.getBoMusicid());
					JalsarexApplication.playerBinder.setCallback(playerCallback);
					JalsarexApplication.playerBinder.playAt(index, 0);
					if (musicHistoryAdapter != null) {
						musicHistoryAdapter.notifyDataSetChanged();
					}
				}
				// The history is saved once more whenever the play list does not contain every
				// history entry. The result of the save is not acted on.
				if (!(app.getPlayList().containsAll(musicHistoryList))) {
					if (app.saveMusicHistoryList(musicHistoryList,
							"history_" + app.getLoginUserId(this))) {

					} else {

					}
				}
			} else {
				Utils.showToast("您还没有播放记录", this);
			}
			break;
		case R.id.concerner_btn:
			if (userList.size() > 0) {
				// Opens the follower list for the profile user's id, with Type "0".
				Intent array = new Intent(this, FollowsActivity.class);
				array.putExtra("superId", userList.get(0).getMusUser()
						.getUserId()
						+ "");
				array.putExtra("Type", "0");
				startActivity(array);
			}
			break;
		case R.id.concern_btn:
			if (userList.size() > 0) {
				Intent concern = new Intent(this, ConcernActivity.class);
				concern.putExtra("superId", userList.get(0).getMusUser()
						.getUserId()
						+ "");
				startActivity(concern);
			}
			break;
		// Does the same as mine_dynamic_layout: it switches to tab 0 and reloads the newest
		// dynamics.
		case R.id.dynamic_btn:
			playAllLayout.setVisibility(View.GONE);
			dynamicTxt.setTextColor(Color.parseColor("#F94D4D"));
			playerNotesTxt.setTextColor(Color.parseColor("#9b9b9b"));
			likeTxt.setTextColor(Color.parseColor("#9b9b9b"));
			currentTab = 0;
			loadMoreLayout.setVisibility(View.VISIBLE);
			if (userList.size() > 0) {
				loadDynamics(app.getLoginUserId(this) + "", "", userList.get(0)
						.getMusUser().getUserId() + "", "now");
			}
			break;
		case R.id.edit_personal_page_btn:
			if (app.isLoggedIn(this)) {
				// The button flips at once, before the server answers. requestLikeMusicer's
				// callback then sets the tag from the returned code.
				toggleFollowButton(editPersonalPageBtn);
				requestLikeMusicer(app.getLoginUserId(this) + "", superId);
			} else {
				redirectToLogin();
			}
			break;
		case R.id.private_letter_btn:
			if (app.isLoggedIn(this)) {
				Intent letter = new Intent(this, PrivateLetterActivity.class);
				letter.putExtra("sendId", superId);
				startActivity(letter);
			} else {
				redirectToLogin();
			}
			break;
		case R.id.develop_btn:
			// Tag "1" means collapsed, so the text expands to unlimited lines and the icon
			// changes. Any other tag collapses the text back to two lines.
			if (personalIntroTxt.getTag().equals("1")) {
				personalIntroTxt.setMaxLines(Integer.MAX_VALUE);
				personalIntroTxt.setTag("2");
				developBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_style_more_click));
			} else {
				personalIntroTxt.setMaxLines(2);
				personalIntroTxt.setTag("1");
				developBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_style_more));
			}
			break;
		case R.id.player_notes_layout:
			playerNotesTxt.setTextColor(Color.parseColor("#F94D4D"));
			likeTxt.setTextColor(Color.parseColor("#9b9b9b"));
			dynamicTxt.setTextColor(Color.parseColor("#9b9b9b"));
			// Switching to history always restarts at page 1, so the callback replaces the list
			// instead of appending.
			currentTab = 1;
			page = 1;
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadHistory(superId + "", page + "");
			break;
		case R.id.mine_like_layout:
			playAllLayout.setVisibility(View.GONE);
			likeTxt.setTextColor(Color.parseColor("#F94D4D"));
			playerNotesTxt.setTextColor(Color.parseColor("#9b9b9b"));
			dynamicTxt.setTextColor(Color.parseColor("#9b9b9b"));
			currentTab = 2;
			showLikes();
			break;
		case R.id.mine_dynamic_layout:
			playAllLayout.setVisibility(View.GONE);
			dynamicTxt.setTextColor(Color.parseColor("#F94D4D"));
			playerNotesTxt.setTextColor(Color.parseColor("#9b9b9b"));
			likeTxt.setTextColor(Color.parseColor("#9b9b9b"));
			currentTab = 0;
			loadMoreLayout.setVisibility(View.VISIBLE);
			if (userList.size() > 0) {
				loadDynamics(app.getLoginUserId(this) + "", "", userList.get(0)
						.getMusUser().getUserId() + "", "now");
			}
			break;
		case R.id.search_btn:
			// search_btn closes this page.
			finish();
			break;
		}
	}

	@Override
	public void redirectToLogin() {
		Utils.showToast("您还未登录，请登录后进行操作", this);
		// A stored login_token equal to "LOGINED" opens the welcome-back screen with the login
		// type. A missing or different token opens the WeChat login screen.
		String token = app.getPreference("login_token");
		if (Utils.isEmpty(token) || !token.equals("LOGINED")) {
			Intent login = new Intent(this, WeChatLoginActivity.class);
			startActivity(login);
		} else {
			Intent intent = new Intent(this, WelcomeBackActivity.class);
			intent.putExtra("LoginType", app.getLoginType(this) + "");
			startActivity(intent);
		}
		overridePendingTransition(R.anim.activity_down_in,
				R.anim.activity_hold);
	}

	/**
	 * Scans the whole play list and returns the last position whose music id matches the song that
	 * getMusicAt gives for musicId, or 0 when nothing matches. The only caller uses it after
	 * getMusicAt returned non-null.
	 */
	private int findMusicIndex(int musicId) {
		List<TMusic> tMusicList = app.getPlayList();
		TMusic tMusic = app.getMusicAt(musicId);
		int index = 0;
		for (int i = 0; i < app.getPlayList().size(); i++) {
			if (tMusicList.get(i).getMusicid() == tMusic.getMusicid()) {
				index = i;
			}
		}
		return index;
	}

	private void toggleFollowButton(Button button) {
		// Tag "0" means not followed, so the button switches to the followed text, background and
		// tag "1". Any other tag goes back to "0".
		if (button.getTag().equals("0")) {
			button.setText("已关注");
			button.setBackgroundResource(R.drawable.bg_follow_btn_click);
			button.setTag("1");
		} else {
			button.setTag("0");
			button.setText("关注");
			button.setBackgroundResource(R.drawable.bg_follow_btn);
		}
	}

	// 点击喜欢音乐人
	private void requestLikeMusicer(final String countPage, String superId) {
		// The caller passes the login id as countPage, and page is always "7". Code 000000 sets
		// the tag to followed, 999999 refreshes DynamicFragment and sets it to not followed, and
		// 111111 leads to the login flow.
		SortedMap map = new TreeMap();
		map.put("", "iosUser_doMusicerLike.do?");
		map.put("countPage=", countPage);
		map.put("superId=", superId);
		map.put("page=", "7");
		ApiTask task = new ApiTask(this) {
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						if (result.get("code").equals("000000")) {
							editPersonalPageBtn.setTag("1");
						} else if (result.get("code").equals("999999")) {
							refreshDynamicFragment(countPage);
							editPersonalPageBtn.setTag("0");
						} else if (result.get("code").equals("111111")) {
							redirectToLogin();
						}
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		task.setCache(false);
	}

	public void refreshDynamicFragment(String superId) {
		// Takes the third fragment of MainViewPager.fragments6 and asks it to reload its likes,
		// passing superId as both of the first two arguments together with "7".
		DynamicFragment fragment = (DynamicFragment) MainViewPager.fragments6.get(2);
		if (MainViewPager.fragments6 != null) {
			fragment.loadLikes(superId, superId, "7");
		}
	}

	private void checkFollowState(String countPage, String superId,
			final String page) {
		SortedMap map = new TreeMap();
		map.put("", "iosUser_getMusicerByLoverFlag.do?");
		map.put("countPage=", countPage);
		map.put("superId=", superId);
		map.put("page=", page);
		ApiTask task = new ApiTask(this) {
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						if (result.get("code").equals("000000")) {
							editPersonalPageBtn
									.setBackgroundResource(R.drawable.bg_follow_btn_click);
							editPersonalPageBtn.setText("已关注");
							editPersonalPageBtn.setTag("1");
						}
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		task.setCache(false);
	}

	// keeps the tab bar pinned once it reaches the top while scrolling
	@Override
	@SuppressLint("NewApi")
	public void onScrollChanged(int scrollY) {
		// The bar never sits above dynamicLayout's top and follows the scroll beyond it. With a
		// top of 300, a scrollY of 100 gives 300 and a scrollY of 500 gives 500.
		chooseLayout.setTranslationY(Math.max(dynamicLayout.getTop(), scrollY));
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks do nothing until the profile has loaded.
		if (userList != null && userList.size() > 0) {
			Intent like = new Intent(this, MineLikeDetilsActivity.class);
			// Positions map to LIKE_MODE values 1, 0, 2, 8 and 11, in the order of likeTitles.
			switch (position) {
			case 0:
				like.putExtra("LIKE_MODE",
						"1");
				break;
			case 1:
				like.putExtra("LIKE_MODE", "0");
				break;
			case 2:
				like.putExtra("LIKE_MODE", "2");
				break;
			case 3:
				like.putExtra("LIKE_MODE",
						"8");
				break;
			case 4:
				like.putExtra("LIKE_MODE",
						"11");
				break;
			default:
				break;
			}
			like.putExtra("superId", superId);
			// USER_NAME uses the raw nickname. For the four listed provinces only the city is
			// added. For other provinces the bare name is used when province and city are both
			// empty; otherwise both are added in brackets.
			if (!userList.get(0).getUdAddressP().equals("其他")
					&& !userList.get(0).getUdAddressP().equals("香港")
					&& !userList.get(0).getUdAddressP().equals("台湾")
					&& !userList.get(0).getUdAddressP().equals("澳门")) {
				if (userList.get(0).getUdAddressP().equals("")
						&& userList.get(0).getUdAddressC().equals("")) {
					like.putExtra("USER_NAME",
							userList.get(0).getUdNickname() + "");
				} else {
					like.putExtra(
							"USER_NAME",
							userList.get(0).getUdNickname() + "("
									+ userList.get(0).getUdAddressP()
									+ userList.get(0).getUdAddressC() + ")");
				}
			} else {
				like.putExtra(
						"USER_NAME",
						userList.get(0).getUdNickname() + "("
								+ userList.get(0).getUdAddressC() + ")");
			}
			like.putExtra("TITLE_NAME", likeTitles.get(position));
			like.putExtra("TITLE_ICON", likeIcons[position] + "");
			startActivity(like);
		}
	}

	/**
	 * Shows the history list and the play-all bar first, then requests 20 entries for pageNo.
	 */
	private void loadHistory(final String superId, final String pageNo) {
		playAllLayout.setVisibility(View.VISIBLE);
		detailsList.setVisibility(View.GONE);
		historyList.setVisibility(View.VISIBLE);
		likesList.setVisibility(View.GONE);
		SortedMap map = new TreeMap();
		map.put("", "musicAction_getHistoryIos.do?");
		map.put("superId=", superId);
		map.put("page=", pageNo);
		map.put("countPage=", "20");
		ApiTask task = new ApiTask(this) {
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						refreshView.loadMoreFinish(0);
						// The page field, not pageNo, picks replace or append. Page 1 builds a new
						// adapter, and later pages append to musicHistoryList and notify the
						// existing adapter.
						if (page == 1) {
							musicHistoryList = Utils.getResults(
									UserDetailActivity.this, result,
									MusicHistory.class);
							musicHistoryAdapter = new MusicHistoryAdapter2(UserDetailActivity.this, musicHistoryList);
							historyList.setAdapter(musicHistoryAdapter);
							// An empty first page hides the list and the play-all bar and shows
							// the empty-history message.
							if (musicHistoryList.size() == 0) {
								historyList.setVisibility(View.GONE);
								noDetailLayout.setVisibility(View.VISIBLE);
								playAllLayout.setVisibility(View.GONE);
								noSearchIcon
										.setImageResource(R.drawable.icon_no_history);
								noDetailTxt.setText("TA还没有播放记录哦~");
							} else {
								noDetailLayout.setVisibility(View.GONE);
							}
						} else {
							List<MusicHistory> historyList = Utils.getResults(
									UserDetailActivity.this, result,
									MusicHistory.class);
							for (int i = 0; i < historyList.size(); i++) {
								musicHistoryList.add(historyList.get(i));
							}
							musicHistoryAdapter.notifyDataSetChanged();
						}
						app.setListViewHeight(historyList, 0);
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down has nothing to reload here, so it just ends the refresh with status 0.
		refreshView.refreshFinish(0);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Tab 0 loads dynamics older than lastShareId, tab 1 requests the next history page, and
		// tab 2 has no paging, so it ends the load at once.
		if (currentTab == 0) {
			if (userList.size() > 0) {
				loadDynamics(app.getLoginUserId(this) + "", lastShareId, userList
						.get(0).getMusUser().getUserId() + "", "old");
			}
		} else if (currentTab == 1) {
			page++;
			loadHistory(superId + "", page + "");
		} else if (currentTab == 2) {
			refreshView.loadMoreFinish(0);
		}
	}
}
