/*
 * Runs the home screen: a two-page pager switched only by tapping tab layouts, a side drawer with
 * a blurred backdrop and a user menu, and a bottom player bar driven by the app's player binder.
 * initView finds the views and builds the fragment list and pager. initContext then clears the
 * JSON cache when Utils.dateDiff between the stored open time and now is positive, wires the tab
 * listeners, selects page 0 and registers a broadcast receiver. Each onResume rebuilds the menu,
 * re-reads login state and refreshes the player bar, while the receiver keeps progress, duration
 * and the current song up to date. onDestroy unregisters the receiver.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.MainSearchActivity;
import com.jalsarex.music.acitivtynew.MainSettingActivity;
import com.jalsarex.music.acitivtynew.NewUpdateActivity;
import com.jalsarex.music.adapter.CategoryAdapter;
import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.MusicianBacks;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.fragment.newfragment.NewMainFragment;
import com.jalsarex.music.fragment.newfragment.PlayMusicFragment;
import com.jalsarex.music.utils.FastBlurUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyViewPager;
import com.jalsarex.music.widget.RoundedImageView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "NewMainActivity";
	/**
	 * Set by refreshLoginState; the drawer-opened callback reads it to decide whether to
	 * invalidate the options menu.
	 */
	private boolean loggedIn = true;
	/**
	 * Index last passed to selectPage; it is 0 or 1 because there are two pages.
	 */
	private int currentPage = 0;
	/**
	 * Latest value from the UPDATE_DURATION broadcast, logged and stored after division by 1000.
	 */
	private int duration;
	/**
	 * Backdrop alpha from 0 to 255, taken from the drawer slide offset; a value of 0 makes the
	 * next slide event capture a fresh blur.
	 */
	private int drawerOffsetAlpha = 0;

	private ImageButton drawerBarBtn;
	private ImageButton searchBtn;
	private TextView locationTxt;
	private ImageButton commonBtn;
	private Button playerBtn;
	private ImageButton messageBtn;
	private ImageButton settingBtn;
	private Button editProfileBtn;
	private Button logoutBtn;
	private RoundedImageView drawerHeadImg;
	private RelativeLayout drawerMineLayout;
	private RelativeLayout listenMusicLayout, playMusicLayout;
	private ChooseRoomPagerAdapter pagerAdapter;
	private CategoryAdapter menuAdapter;

	private DrawerLayout drawerLayout;
	private TextView drawerUserName;

	/**
	 * String form of the logged-in user's id, set in refreshLoginState and sent as the superId
	 * extra.
	 */
	private String userId;
	public RelativeLayout logoutLayout;

	/**
	 * Created in initContext and passed to app.startLocationUpdates when the location picker
	 * returns without RESULT_OK.
	 */
	private ImageView placeholderView;
	private View listenMusicBottomLine, playMusicBottomLine;
	/**
	 * Kept in the same order as fragments, so tapping tab i selects page i.
	 */
	private ArrayList<RelativeLayout> tabLayouts;
	private AsyncImageLoader imageLoader;
	private String province;
	private String city;

	private ListView mineList;
	private MyViewPager mainPager;
	private RadioGroup centerGroup;
	private RelativeLayout drawerHeadImgLayout;
	private LinearLayout orderBtn;
	private LinearLayout timesCardBtn;
	private LinearLayout contactsCardBtn;
	private RelativeLayout mainView;
	private Animation scaleAnimation;
	private View rootView;
	private List<Category> menuCategories;
	private LinearLayout spareLayout;
	/**
	 * Null means user info has not been loaded, which makes refreshLoginState fetch it; a logout
	 * result resets it to null.
	 */
	private List<NewUser> users;
	/**
	 * Holds one entry built from the user's head image, or none; it is sent to CoverDetailActivity
	 * as JSON.
	 */
	private List<MusicianBacks> coverImages;
	private TextView playMusicBtn;
	private TextView listenMusicBtn;
	private ImageView bgImg;
	/**
	 * Last positive playback position from an UPDATE_PROGRESS broadcast.
	 */
	private int progress;
	Bitmap blurredBitmap;
	Bitmap drawingCache;
	/**
	 * Six entries: entry 0 is 0, and entries 1 to 5 line up with the five labels added in
	 * setupMenu and with positions 1 to 5 in onItemClick.
	 */
	private int[] menuIcons = { 0, R.drawable.icon_music_history, R.drawable.icon_mine_like, R.drawable.icon_updata_pwd,
			R.drawable.icon_private_mess, R.drawable.icon_high_definition };
	private RelativeLayout musicLayout;
	private UseImageView musicImg;
	private TextView musicName;
	private TextView musicianName;
	private TextView noMusicTxt;
	private ImageButton playerNextBtn;
	private ImageButton playerPlayBtn;
	private ImageButton playerLastBtn;
	/**
	 * Copy of app.getPlayList(), re-read in refreshPlayerBar and on UPDATE_CURRENT_MUSIC; the
	 * player buttons act only while it is non-null.
	 */
	private List<TMusic> musicList;
	private ProgressReceiver receiver;
	/**
	 * Its max is set to 100 on the duration broadcast, so its progress is a percentage of the
	 * track.
	 */
	public SeekBar progressBar4;
	public RelativeLayout playerBarLayout;
	private int position;

	@Override
	public int getLayoutId() {
		return R.layout.newviewpager_main;
	}

	@Override
	public void initView(View mRootView) {
		this.setBackHandledView(false, mRootView);
		rootView = mRootView;
		// 模糊背景
		mainView = (RelativeLayout) rootView.findViewById(R.id.main_view);
		searchBtn = (ImageButton) rootView.findViewById(R.id.search_btn);
		// The search_btn view shows the header icon and opens the drawer in onClick, while
		// btn_common below shows the search icon and opens the search screen.
		searchBtn.setImageResource(R.drawable.icon_main_header);
		searchBtn.setOnClickListener(this);
		drawerBarBtn = (ImageButton) rootView.findViewById(R.id.draw_bar_btn);
		drawerBarBtn.setOnClickListener(this);
		commonBtn = (ImageButton) rootView.findViewById(R.id.btn_common);
		commonBtn.setImageResource(R.drawable.icon_new_search);
		commonBtn.setOnClickListener(this);
		locationTxt = (TextView) rootView.findViewById(R.id.location_txt);
		playerBtn = (Button) rootView.findViewById(R.id.btn_player);
		playerBtn.setClickable(false);
		messageBtn = (ImageButton) rootView.findViewById(R.id.btn_message);
		messageBtn.setOnClickListener(this);
		// The view with id btn_search acts as the settings button; onClick sends it to
		// MainSettingActivity.
		settingBtn = (ImageButton) rootView.findViewById(R.id.btn_search);
		settingBtn.setOnClickListener(this);
		drawerHeadImg = (RoundedImageView) rootView.findViewById(R.id.drawer_head_img);
		drawerHeadImg.setOnClickListener(this);
		drawerMineLayout = (RelativeLayout) rootView.findViewById(R.id.drawer_mine_layout);
		// Returning true consumes every touch on the drawer's user area, so those touches do not
		// fall through to the views behind it.
		drawerMineLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		drawerHeadImgLayout = (RelativeLayout) rootView.findViewById(R.id.drawer_head_img_layout);
		drawerHeadImgLayout.setOnClickListener(this);
		orderBtn = (LinearLayout) rootView.findViewById(R.id.order_btn);
		orderBtn.setOnClickListener(this);
		timesCardBtn = (LinearLayout) rootView.findViewById(R.id.times_card_btn);
		timesCardBtn.setOnClickListener(this);
		contactsCardBtn = (LinearLayout) rootView.findViewById(R.id.contacts_card_btn);
		contactsCardBtn.setOnClickListener(this);
		// 侧边栏
		drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawerLayout);
		drawerUserName = (TextView) rootView.findViewById(R.id.drawer_user_name);
		mineList = (ListView) rootView.findViewById(R.id.mine_list);
		editProfileBtn = (Button) rootView.findViewById(R.id.edit_personal_page_btn);
		editProfileBtn.setOnClickListener(this);
		logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);
		listenMusicBottomLine = (View) rootView.findViewById(R.id.listen_music_bottom_line);
		playMusicBottomLine = (View) rootView.findViewById(R.id.play_music_bottom_line);
		// 听音乐,演出中
		listenMusicBtn = (TextView) rootView.findViewById(R.id.listen_music_btn);
		playMusicBtn = (TextView) rootView.findViewById(R.id.play_music_btn);
		// 选项卡
		centerGroup = (RadioGroup) rootView.findViewById(R.id.center_group);
		centerGroup.setVisibility(View.VISIBLE);
		listenMusicLayout = (RelativeLayout) rootView.findViewById(R.id.listen_music_layout);
		playMusicLayout = (RelativeLayout) rootView.findViewById(R.id.play_music_layout);
		logoutLayout = (RelativeLayout) rootView.findViewById(R.id.log_out_layout);
		mainPager = (MyViewPager) rootView.findViewById(R.id.main_Pager);
		bgImg = (ImageView) rootView.findViewById(R.id.img_bg);
		// The blurred backdrop starts fully transparent; onDrawerSlide raises its alpha as the
		// drawer opens.
		bgImg.setAlpha(0);
		playerBarLayout = (RelativeLayout) rootView.findViewById(R.id.player_bar_layout);
		musicLayout = (RelativeLayout) rootView.findViewById(R.id.music_layout);
		musicImg = (UseImageView) rootView.findViewById(R.id.music_img);
		musicName = (TextView) rootView.findViewById(R.id.music_name);
		musicianName = (TextView) rootView.findViewById(R.id.musician_name);
		noMusicTxt = (TextView) rootView.findViewById(R.id.no_music_list_txt);
		playerNextBtn = (ImageButton) rootView.findViewById(R.id.player_bottom_next);
		playerPlayBtn = (ImageButton) rootView.findViewById(R.id.player_bottom_play);
		playerLastBtn = (ImageButton) rootView.findViewById(R.id.player_bottom_last);
		progressBar4 = (SeekBar) rootView.findViewById(R.id.music_progress);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.action_scale_hand_bg);
		// 设置ViewPager内容
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new NewMainFragment());
		fragments.add(new PlayMusicFragment());
		tabLayouts = new ArrayList<RelativeLayout>();
		tabLayouts.add(listenMusicLayout);
		tabLayouts.add(playMusicLayout);
		imageLoader = new AsyncImageLoader(this);
		// 初始化Fragment
		setupPager();
		setupDrawerListener();
	}

	@Override
	public void initContext(Context context, Bundle savedInstanceState) {
		// The first launch only records the open time. Later launches compare it with now and, on
		// a positive difference, clear the JSON cache and restart the clock.
		if (null == app.getPreference("OpenTime")) {
			app.putPreference("OpenTime", "" + Utils.getFetureDate(0, "yyyy-MM-dd HH:mm"));
		} else {
			long days = Utils.dateDiff(app.getPreference("OpenTime"), Utils.getFetureDate(0, "yyyy-MM-dd HH:mm"),
					"yyyy-MM-dd HH:mm");
			if (days > 0) {
				app.clearJsonCache();
				app.putPreference("OpenTime", "" + Utils.getFetureDate(0, "yyyy-MM-dd HH:mm"));
			}
		}
		placeholderView = new ImageView(this);
		// This relies on mainPager and tabLayouts from initView. selectPage(0) then shows the
		// first page and styles the tabs to match.
		setupPageListeners();
		selectPage(0);
		// The receiver is registered on the application context, and onDestroy unregisters it from
		// that same context.
		registerProgressReceiver();
		super.initSwipeBack(context);
	}

	public static ArrayList<BaseFragment> fragments;

	@Override
	protected void onResume() {
		// Many buttons disable themselves when they launch another screen; refreshLoginState
		// re-enables them here when the user returns.
		setupMenu();
		refreshLoginState();
		refreshPlayerBar();
		super.onResume();
	}

	// 刷新底部播放栏
	private void refreshPlayerBar() {
		// Without a bound player binder the whole method does nothing, so the bar keeps its
		// earlier state and the button listeners stay as they were.
		musicList = app.getPlayList();
		if (null != app.playerBinder) {
			musicImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The player screen gets PLAYER_CODE "0" while music is playing and "2"
					// otherwise.
					if (app.playerBinder.isPlaying()) {
						// 打开播放页面
						Intent intent = new Intent(NewMainActivity.this, PlayerActivity.class);
						intent.putExtra("PLAYER_CODE", "0");
						startActivity(intent);
					} else {
						Intent intent = new Intent(NewMainActivity.this, PlayerActivity.class);
						intent.putExtra("PLAYER_CODE", "2");
						startActivity(intent);
					}
				}
			});
			playerNextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// musicList is the list captured at the last refresh; with no play list the
					// button does nothing.
					if (null != musicList) {
						app.playerBinder.playNext();
					}
				}
			});
			playerPlayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != app.playerBinder && null != musicList) {
						if (app.playerBinder.isPlaying()) {
							// 暂停
							app.playerBinder.pausePlayback();
							playerPlayBtn.setImageResource(R.drawable.icon_player_bottom_play);
						} else {
							// 继续播放,或从头播放当前歌曲
							if (app.playerBinder.getCurrentPosition() > 0) {
								app.playerBinder.resumeAt(0);
							} else {
								app.playerBinder.bindProgressBar(progressBar4);
								app.playerBinder.playAt(app.playerBinder.syncIndex(), 0);
							}
							playerPlayBtn.setImageResource(R.drawable.icon_player_bottom_pause);
						}
					}
				}
			});
			playerLastBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != musicList) {
						app.playerBinder.playPrevious();
					}
				}
			});
			// While playing, the bar is filled from the play list at the binder's synced index,
			// when the list holds that index.
			if (app.playerBinder.isPlaying() && musicList != null
					&& app.playerBinder.syncIndex() < musicList.size()) {
				System.out.println("在播放");
				noMusicTxt.setVisibility(View.GONE);
				musicLayout.setVisibility(View.VISIBLE);
				playerPlayBtn.setImageResource(R.drawable.icon_player_bottom_pause);
				// 当前播放歌曲,加载信息.
				imageLoader.showImageAsync(musicImg, musicList.get(app.playerBinder.syncIndex()).getMusicimg(),
						R.drawable.icon_music_noimg);
				musicName.setText(musicList.get(app.playerBinder.syncIndex()).getMusicname());
				musicianName.setText(musicList.get(app.playerBinder.syncIndex()).getMusicuser());
			} else {
				// When nothing is playing but syncIndex is inside the list, the track is shown
				// with a play icon. Otherwise the no-music text and dimmed icons appear: a 3-item
				// list with syncIndex 3 falls into the else branch.
				if (null != musicList && app.playerBinder.syncIndex() < musicList.size()) {
					musicLayout.setVisibility(View.VISIBLE);
					noMusicTxt.setVisibility(View.GONE);
					// 当前播放歌曲,加载信息.
					imageLoader.showImageAsync(musicImg, musicList.get(app.playerBinder.syncIndex()).getMusicimg(),
							R.drawable.icon_music_noimg);
					musicName.setText(musicList.get(app.playerBinder.syncIndex()).getMusicname());
					musicianName.setText(musicList.get(app.playerBinder.syncIndex()).getMusicuser());
					playerPlayBtn.setImageResource(R.drawable.icon_player_bottom_play);
					playerLastBtn.setImageResource(R.drawable.icon_player_bottom_last);
					playerNextBtn.setImageResource(R.drawable.icon_player_bottom_next);
				} else {
					musicLayout.setVisibility(View.GONE);
					noMusicTxt.setVisibility(View.VISIBLE);
					noMusicTxt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NewMainActivity.this, PlayerActivity.class);
							intent.putExtra("PLAYER_CODE", "2");
							startActivity(intent);
						}
					});
					progressBar4.setProgress(0);
					playerPlayBtn.setImageResource(R.drawable.icon_player_bottom_no_play);
					playerLastBtn.setImageResource(R.drawable.icon_player_bottom_no_last);
					playerNextBtn.setImageResource(R.drawable.icon_player_bottom_no_next);
				}
			}
		}
	}

	/**
	 * Handles the three actions added in registerProgressReceiver, always on the application
	 * context this activity registered with.
	 */
	class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jalsarex.music.UPDATE_PROGRESS".equals(action)) {
				int prog = intent.getIntExtra("com.jalsarex.music.UPDATE_PROGRESS", 0);
				// With no binder the player is reconnected and this update is dropped. A position
				// or duration of zero or less is ignored, which also avoids dividing by zero.
				if (null == app.playerBinder) {
					app.connectPlayer();
				} else if (0 < prog && 0 < app.playerBinder.getDuration()) {
					progress = prog;
					// Integer percent: a position of 45000 in a 180000 duration gives
					// 45000*100/180000 = 25.
					int progressPercent = progress * 100 / app.playerBinder.getDuration();
					progressBar4.setProgress(progressPercent);
				}
			} else if ("com.jalsarex.music.UPDATE_CURRENT_MUSIC".equals(action)) {
				// The play list is read again because the current song may have changed. The bar
				// is shown whenever a list and a binder exist, and the play icon follows
				// isPlaying.
				musicList = app.getPlayList();
				if (null != musicList && null != app.playerBinder) {
					musicLayout.setVisibility(View.VISIBLE);
					noMusicTxt.setVisibility(View.GONE);
					if (app.playerBinder.isPlaying()) {
						playerPlayBtn.setImageResource(R.drawable.icon_player_bottom_pause);
					} else {
						playerPlayBtn.setImageResource(R.drawable.icon_player_bottom_play);
					}
					playerLastBtn.setImageResource(R.drawable.icon_player_bottom_last);
					playerNextBtn.setImageResource(R.drawable.icon_player_bottom_next);
					// A syncIndex outside the list throws here, so the catch leaves the name,
					// artist and image as they were.
					try {
						// 当前播放歌曲,加载信息.
						imageLoader.showImageAsync(musicImg, musicList.get(app.playerBinder.syncIndex()).getMusicimg(),
								R.drawable.icon_music_noimg);
						musicName.setText(musicList.get(app.playerBinder.syncIndex()).getMusicname());
						musicianName.setText(musicList.get(app.playerBinder.syncIndex()).getMusicuser());
						progressBar4.setProgress(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if ("com.jalsarex.music.UPDATE_DURATION".equals(action)) {
				duration = intent.getIntExtra("com.jalsarex.music.UPDATE_DURATION", 0);
				Log.v(TAG, "[Main ProgressReciver] Receive duration : " + (duration / 1000));
				// The max of 100 matches the percentage computed for UPDATE_PROGRESS. setTabIndex
				// gets whole thousands: 215000 becomes 215.
				progressBar4.setMax(100);
				app.setTabIndex(duration / 1000);
			}

		}
	}

	private void registerProgressReceiver() {
		receiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalsarex.music.UPDATE_PROGRESS");
		filter.addAction("com.jalsarex.music.UPDATE_DURATION");
		filter.addAction("com.jalsarex.music.UPDATE_CURRENT_MUSIC");
		getApplicationContext().registerReceiver(receiver, filter);
	}

	@SuppressLint("ResourceType")
	private void blurBackground(ImageView imgView) {
		// 获取模糊背景主视图
		View content = mainView;
		// Setting this to null makes the check below true, so every call takes a new capture of
		// mainView.
		blurredBitmap = null;
		// 将主视图转换成bitmap
		if (blurredBitmap == null) {
			content.setDrawingCacheEnabled(true);
			content.buildDrawingCache();
			drawingCache = content.getDrawingCache();
			if (drawingCache != null) {
				// The crop runs from imgView's position to the cache's bottom-right corner.
				// Example: a 1080x1920 cache with the view at (0,0) stays 1080x1920 and is scaled
				// to 108x192 before blurring.
				int left = (int) imgView.getX();
				int top = (int) imgView.getY();
				int w = drawingCache.getWidth();
				int h = drawingCache.getHeight();
				Bitmap bmCut = Bitmap.createBitmap(drawingCache, left, top, w - left, h - top);
				// 同时剪切,缩小图片,大大的提高模糊效率
				try {
					blurredBitmap = FastBlurUtil.doBlur(Bitmap.createScaledBitmap(bmCut, bmCut.getWidth() / 10,
							bmCut.getHeight() / 10, false), 10, true);
					imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgView.setImageBitmap(blurredBitmap);
				} catch (OutOfMemoryError e) {
					imgView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the scaled copy is blurred, so the full-size crop can be recycled once
				// blurring is done.
				bmCut.recycle();
			}
		} else {
			imgView.setImageBitmap(blurredBitmap);
		}
		// The drawing cache is switched off again after every call, because it is turned on only
		// for the capture.
		content.setDrawingCacheEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Each branch that starts another screen disables its own view right after the launch;
		// refreshLoginState turns it back on in onResume.
		switch (v.getId()) {
		case R.id.search_btn:
			// While the drawer layout is shown this opens the drawer; otherwise it only
			// invalidates the options menu.
			if (drawerLayout.isShown()) {
				drawerLayout.openDrawer(Gravity.START);
			} else {
				supportInvalidateOptionsMenu();
			}
			break;
		case R.id.drawer_head_img_layout:
			Intent headIntent = new Intent(this, NewUserDetailActivity.class);
			headIntent.putExtra("superId", userId);
			startActivity(headIntent);
			drawerHeadImgLayout.setClickable(false);
			break;
		case R.id.drawer_head_img:
			openCoverDetail(0);
			drawerHeadImg.setClickable(false);
			break;
		case R.id.draw_bar_btn:
			drawerLayout.closeDrawer(Gravity.START);
			break;
		case R.id.btn_common:
			startActivity(new Intent(this, MainSearchActivity.class));
			commonBtn.setClickable(false);
			break;
		case R.id.btn_message:
			startActivity(new Intent(this, MsgCategoryActivity.class));
			messageBtn.setClickable(false);
			break;
		case R.id.btn_search:
			startActivity(new Intent(this, MainSettingActivity.class));
			settingBtn.setClickable(false);
			break;
		// 退出登录
		case R.id.logout_btn:
			Intent logOutIntent = new Intent(this, LogOutDialog.class);
			// Request code 1 marks the logout dialog; on RESULT_OK onActivityResult clears users.
			startActivityForResult(logOutIntent, 1);
			logoutBtn.setClickable(false);
			break;
		// 编辑个人主页
		case R.id.edit_personal_page_btn:
			// 修改个人信息
			Intent editInfo = new Intent(this, EditProfileActivity.class);
			// Request code 3 makes onActivityResult reload user info whatever the result was.
			startActivityForResult(editInfo, 3);
			editProfileBtn.setClickable(false);
			break;
		case R.id.order_btn:
			startActivity(new Intent(this, RehOrderFromActivity.class));
			orderBtn.setClickable(false);
			break;
		case R.id.times_card_btn:
			startActivity(new Intent(this, RehearseCardActivity.class));
			timesCardBtn.setClickable(false);
			break;
		case R.id.contacts_card_btn:
			startActivity(new Intent(this, RehMContactsCardActivity.class));
			contactsCardBtn.setClickable(false);
			break;
		default:
			break;
		}
	}

	private void openCoverDetail(int position) {
		// Does nothing when no cover exists. Otherwise the list goes out as a fastjson string and
		// the position as a decimal string, for example "0".
		if (null != coverImages && 0 < coverImages.size()) {
			Intent backDetailIntent = new Intent(NewMainActivity.this, CoverDetailActivity.class);
			backDetailIntent.putExtra("Code", "0");
			backDetailIntent.putExtra("images", JSONArray.toJSONString(coverImages));
			backDetailIntent.putExtra("position", position + "");
			startActivity(backDetailIntent);
		}
	}

	// 侧边栏滑动时显示模糊背景
	private void setupDrawerListener() {
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The blur is captured only when the previous alpha was 0, which is the first
				// slide event from a closed drawer. Alpha then follows the offset: 0.5 gives
				// (int)(255*0.5) = 127.
				if (drawerOffsetAlpha == 0) {
					blurBackground(bgImg);
				}
				drawerOffsetAlpha = (int) (255 * slideOffset);
				bgImg.setAlpha(drawerOffsetAlpha);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (!loggedIn) {
					supportInvalidateOptionsMenu();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// The backdrop is hidden on close whatever the last slide offset was.
				bgImg.setAlpha(0);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
	}

	// Setup side menu
	private void setupMenu() {
		// Rebuilt on every onResume, so a new list and adapter are installed each time.
		menuCategories = new ArrayList<Category>();
		Category add = new Category("", 0);
		add.addItem("播放记录");
		add.addItem("我喜欢的");
		add.addItem("修改密码");
		add.addItem("隐私设置");
		add.addItem("播放音质");
		menuCategories.add(add);
		menuAdapter = new CategoryAdapter(this, menuCategories, menuIcons);
		mineList.setAdapter(menuAdapter);
		mineList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only positions 1 to 5 act; any other position falls to default and does nothing.
		switch (position) {
		case 1:
			Intent musicHistoryIntent = new Intent(this, MusicHistoryActivity.class);
			musicHistoryIntent.putExtra("superId", "" + userId);
			startActivity(musicHistoryIntent);
			break;
		case 2:
			startActivity(new Intent(this, MineLikeActivity.class).putExtra("superId", "" + userId));
			break;
		case 3:
			startActivity(new Intent(this, NewUpdateActivity.class));
			break;
		case 4:
			// Privacy settings open only after user info has loaded, because the three bind ids
			// are read from users.get(0). Request code 4 reloads user info on return.
			if (null != users && 0 < users.size()) {
				Intent otherIntent = new Intent(this, PrivateSettingActivity.class);
				otherIntent.putExtra("PhoneFlag", "0");
				otherIntent.putExtra("WechatFlag", "" + users.get(0).getBindWXId());
				otherIntent.putExtra("QQFlag", "" + users.get(0).getBindQQId());
				otherIntent.putExtra("WeiboFlag", "" + users.get(0).getBindWBId());
				startActivityForResult(otherIntent, 4);
			}
			break;
		case 5:
			startActivity(new Intent(this, ToneQualityActivity.class));
			break;
		default:
			break;
		}
	}

	private void refreshLoginState() {
		// When logged in, the profile is fetched only while users is null, so a profile that is
		// already held is not fetched again on each resume.
		if (app.isLoggedIn(this)) {
			userId = "" + app.getLoginRecord(this).getUserid();
			if (null == users) {
				loadUserInfo(userId);
			}
			loggedIn = true;
			mineList.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.VISIBLE);
			commonBtn.setClickable(true);
			drawerHeadImg.setClickable(true);
			orderBtn.setClickable(true);
			timesCardBtn.setClickable(true);
			contactsCardBtn.setClickable(true);
			editProfileBtn.setClickable(true);
			logoutBtn.setClickable(true);
			messageBtn.setClickable(true);
			drawerHeadImgLayout.setClickable(true);
			settingBtn.setClickable(true);
		} else {
			// When logged out, account-only entries are hidden or disabled, a placeholder name and
			// head image are shown, and the drawer is closed. editProfileBtn becomes visible again
			// only in showUserInfo.
			editProfileBtn.setVisibility(View.GONE);
			mineList.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.GONE);
			commonBtn.setClickable(true);
			messageBtn.setClickable(true);
			settingBtn.setClickable(true);
			orderBtn.setClickable(false);
			timesCardBtn.setClickable(false);
			contactsCardBtn.setClickable(false);
			drawerHeadImg.setClickable(false);
			drawerHeadImgLayout.setClickable(false);
			drawerUserName.setText("请登录");
			drawerHeadImg.setImageResource(R.drawable.icon_head_img);
			loggedIn = false;
			drawerLayout.closeDrawer(Gravity.START);
		}
	}

	private void loadUserInfo(String userId) {
		SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
		// The request path goes into the sorted parameter map that ApiTask receives, and the
		// request is sent as a GET.
		String method = "app/v1/userInfo/";
		parameters.put("", method);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				// users changes only when the response has a data entry. showUserInfo runs only
				// when that entry parses to at least one NewUser.
				if (null != json && null != json.get("data")) {
					users = Utils.getResults(NewMainActivity.this, json, NewUser.class);
					if (null != users && 0 < users.size()) {
						showUserInfo(users.get(0));
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
		task.setCache(false);
	}

	private void showUserInfo(NewUser user) {
		editProfileBtn.setVisibility(View.VISIBLE);
		// The raw head URL and nickname are stored on app; the nickname is passed through
		// Utils.HexStr2str only for display.
		app.setHeadImageUrl(user.getHeadImg());
		imageLoader.showImageAsync(drawerHeadImg, user.getHeadImg(), R.drawable.icon_head_img);
		app.setNickName(user.getNickName());
		drawerUserName.setText(Utils.HexStr2str(user.getNickName()));
		// The cover list is rebuilt on each call. An empty head image leaves it empty, and then
		// openCoverDetail does nothing.
		coverImages = new ArrayList<MusicianBacks>();
		if (!Utils.isEmpty(user.getHeadImg())) {
			MusicianBacks newCover = new MusicianBacks();
			newCover.setMusicerImg(user.getHeadImg());
			coverImages.add(newCover);
		}
	}

	private void setupPager() {
		pagerAdapter = new ChooseRoomPagerAdapter(getSupportFragmentManager(), fragments);
		mainPager.setAdapter(pagerAdapter);
		// A limit of 2 with only two pages keeps both fragments alive while either one is shown.
		mainPager.setOffscreenPageLimit(2);
	}

	private void setupPageListeners() {
		// Consuming every touch turns off swiping, so the page changes only through the tab clicks
		// wired below, which call selectPage.
		mainPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
			}
		});
		for (int i = 0; i < tabLayouts.size(); i++) {
			// The final copy gives each listener its own index: tab 0 selects page 0 and tab 1
			// selects page 1.
			final int index = i;
			tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPage(index);
				}
			});
		}
	}

	public void selectPage(int pageToShow) {
		// Moves the pager first and then restyles the tabs, so the tabs always match the page
		// shown.
		mainPager.setCurrentItem(pageToShow);
		updateTabs(pageToShow);
		currentPage = pageToShow;
	}

	public void updateTabs(int selectedPage) {
		int tabYellowColor = getResources().getColor(R.color.txt_font_bg);
		int tabWhiteColor = getResources().getColor(R.color.black);
		// Example with selectedPage 1: the common button turns INVISIBLE and keeps its space, the
		// play underline shows, the play label is R.color.black and the listen label is
		// txt_font_bg.
		commonBtn.setVisibility(0 == selectedPage ? View.VISIBLE : View.INVISIBLE);
		listenMusicBottomLine.setVisibility(0 == selectedPage ? View.VISIBLE : View.INVISIBLE);
		playMusicBottomLine.setVisibility(1 == selectedPage ? View.VISIBLE : View.INVISIBLE);
		listenMusicBtn.setTextColor(0 == selectedPage ? tabWhiteColor : tabYellowColor);
		playMusicBtn.setTextColor(1 == selectedPage ? tabWhiteColor : tabYellowColor);
	}

	@Override
	protected void onDestroy() {
		// The receiver is set to null after unregistering, so it is never unregistered twice.
		if (null != receiver) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 退出登录
		if (1 == requestCode) {
			if (resultCode == RESULT_OK) {
				users = null;
			}
		}
		// 修改地址选择
		else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// data is read only on RESULT_OK. Any other result restarts location updates,
				// showing the result in locationTxt.
				province = data.getStringExtra("Province");
				city = data.getStringExtra("Citis");
				app.currentProvince = this.province;
				app.locationCity = this.city;
				locationTxt.setText("" + city);
			} else {
				app.startLocationUpdates(locationTxt, placeholderView, 1);
			}
		} else if (3 == requestCode) {
			// Codes 3 and 4 reload the profile whatever resultCode is, using the userId set by
			// refreshLoginState.
			loadUserInfo(userId);
		} else if (4 == requestCode) {
			loadUserInfo(userId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
