/*
 * Main screen activity that shows four fragments (main, find, dynamic, mine) in a pager whose
 * swiping is turned off, so pages change only through the bottom tab buttons and selectTab.
 * selectTab moves the pager and recolors the tabs. It also sends logged-out users to a login
 * screen for the last two tabs, and on first visits shows one-time guide overlays whose seen state
 * is kept in the "find_guide" and "main_guide" preferences. Guide backgrounds are blurred
 * snapshots of the root view made by blurBackground. Followed-musician and style data come from
 * ApiTask requests; their callbacks fill the horizontal musician strip and reveal the find guide.
 * The fragment list is also published in the static fragments6, which this class reads when
 * calling into individual pages.
 */
package com.jalsarex.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.application.ActivityCounter;
import com.jalsarex.music.application.AppManager;
import com.jalsarex.music.adapter.ConcernMusicianAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.entity.StyleMusic;
import com.jalsarex.music.fragment.DynamicFragment;
import com.jalsarex.music.fragment.FindFragment;
import com.jalsarex.music.fragment.MainFragment;
import com.jalsarex.music.fragment.NewMineFragment;
import com.jalsarex.music.ui.images.ninegrid.NineGridView;
import com.jalsarex.music.utils.FastBlurUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyHorizontalScrollView;
import com.jalsarex.music.widget.MyViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 新版主界面
 */
public class MainViewPager extends BaseActivity implements View.OnClickListener {

	/**
	 * Static alias of the fragment list built in initView. Indices 0–3 match tab positions and are
	 * cast to concrete fragment types in initContext, selectTab and loadFindConcern.
	 */
	public static ArrayList<BaseFragment> fragments6;
	private MyViewPager mainPager;
	public static String ACTION_APP_RECEIVER = "com.jalsarex.music.APP_RECEIVER";
	/** 主界面，视听，动态，我的 */
	private RelativeLayout mainBtn, findBtn, dynamicBtn, mineBtn;
	/** 主界面，视听，动态，我的图片 */
	private ImageView mainImg, findImg, dynamicImg, mineImg;
	/** 主界面，视听，动态，我的文字 */
	private TextView mainTxt, findTxt, dynamicTxt, mineTxt;
	private ArrayList<RelativeLayout> tabLayouts;
	private ChooseRoomPagerAdapter pagerAdapter;

	/**
	 * Starts as true. onResume overwrites it from the app's login check before calling selectTab,
	 * and selectTab uses it to gate tabs 2 and 3.
	 */
	private boolean loggedIn = true;
	/**
	 * Last requested tab. It is recorded even when selectTab opens a login screen instead of
	 * moving the pager, so onResume can reselect that tab once the user comes back logged in.
	 */
	private int currentTab = 0;
	/** 主页引导图 */
	private ImageView imgBg, mainGuideHand;
	private RelativeLayout mainGuideLayout;

	private Animation handAnimation;
	private View rootView;

	@Override
	public int getLayoutId() {
		return R.layout.viewpager_main;
	}

	@Override
	public void initView(View view) {
		setBackHandledView(false, view);

		rootView = view;

		mainBtn = (RelativeLayout) view.findViewById(R.id.main_btn);
		findBtn = (RelativeLayout) findViewById(R.id.find_btn);

		dynamicBtn = (RelativeLayout) view.findViewById(R.id.dynamic_btn);
		mineBtn = (RelativeLayout) view.findViewById(R.id.mine_btn);

		mainPager = (MyViewPager) view.findViewById(R.id.main_Pager);
		mainImg = (ImageView) view.findViewById(R.id.main_img);
		findImg = (ImageView) findViewById(R.id.find_img);
		dynamicImg = (ImageView) view.findViewById(R.id.dynamic_img);
		mineImg = (ImageView) view.findViewById(R.id.mine_img);
		mainTxt = (TextView) view.findViewById(R.id.main_txt);
		findTxt = (TextView) findViewById(R.id.find_txt);
		dynamicTxt = (TextView) view.findViewById(R.id.dynamic_txt);
		mineTxt = (TextView) view.findViewById(R.id.mine_txt);

		imgBg = (ImageView) view.findViewById(R.id.img_bg);

		mainGuideLayout = (RelativeLayout) view.findViewById(R.id.fact_main_guide);
		findGuideLayout = (RelativeLayout) view.findViewById(R.id.fact_find_guide);

		mainGuideIseeBtn = (ImageButton) view.findViewById(R.id.main_guide_isee_btn);
		mainGuideIseeBtn.setOnClickListener(this);
		findGuideIseeBtn = (ImageButton) view.findViewById(R.id.find_guide_isee_btn);
		findGuideIseeBtn.setOnClickListener(this);
		findTopGuideIseeBtn = (ImageButton) view.findViewById(R.id.find_top_guide_isee_btn);
		findTopGuideIseeBtn.setOnClickListener(this);

		findGuideTopImgBg = (RelativeLayout) view.findViewById(R.id.find_guide_top_img_bg);
		findGuideTopImgLayout = (RelativeLayout) view.findViewById(R.id.find_guide_top_img_layout);
		findGuideBottomImgLayout = (RelativeLayout) view.findViewById(R.id.find_guide_bottom_img_layout);
		findGuideTopImg = (ImageView) view.findViewById(R.id.find_guide_top_img);

		mainGuideHand = (ImageView) view.findViewById(R.id.main_guide_hand);
		findTopGuideHand = (ImageView) view.findViewById(R.id.find_top_guide_hand);
		findGuideHand = (ImageView) view.findViewById(R.id.find_guide_hand);

		alreadyConcernMusician = (MyHorizontalScrollView) view.findViewById(R.id.already_concern_musician);

		// One animation instance is shared by the main and find guide hands; each use clears the
		// hand's animation first and then restarts it.
		handAnimation = AnimationUtils.loadAnimation(this, R.anim.action_scale_hand_bg);

		// The order here fixes each page index (0 main, 1 find, 2 dynamic, 3 mine), which must
		// match tabLayouts below and the position checks in selectTab and updateTabColors.
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new MainFragment());
		fragments.add(new FindFragment());
		fragments.add(new DynamicFragment());
		fragments.add(new NewMineFragment());
		fragments6 = fragments;

		tabLayouts = new ArrayList<>();
		tabLayouts.add(mainBtn);
		tabLayouts.add(findBtn);
		tabLayouts.add(dynamicBtn);
		tabLayouts.add(mineBtn);

		// Must run after fragments6 is assigned, because the adapter is built from that list.
		setupPagerAdapter();

		// At startup both guide overlays are hidden before any tab is chosen; the "seen" flags are
		// left untouched.
		findGuideLayout.setVisibility(View.GONE);
		mainGuideLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds a blurred backdrop from the current screen. It crops the root view's drawing cache
	 * from the target view's x/y offsets to the bottom-right corner, shrinks the crop to a tenth
	 * and blurs it with radius 10. For a 1080x1920 cache and a view at (0, 300), the crop is
	 * 1080x1620 and the blurred bitmap is 108x162, which CENTER_CROP scales back up. An
	 * OutOfMemoryError falls back to a static drawable.
	 */
	private void blurBackground(ImageView background) {
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap bmp = rootView.getDrawingCache();
		int x = (int) background.getX();
		int y = (int) background.getY();
		Bitmap newBitmap = Bitmap.createBitmap(bmp, x, y, bmp.getWidth() - x, bmp.getHeight() - y);
		try {
			Bitmap overlay = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth() / 10, newBitmap.getHeight() / 10,
					false);
			overlay = FastBlurUtil.doBlur(overlay, 10, true);
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			background.setImageBitmap(overlay);
		} catch (OutOfMemoryError e) {
			background.setImageResource(R.drawable.login_btn_f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The cropped intermediate is recycled whether or not scaling succeeded; only the scaled,
		// blurred bitmap stays in the view.
		newBitmap.recycle();
		rootView.setDrawingCacheEnabled(false);
	}

	private ImageButton mainGuideIseeBtn, findGuideIseeBtn, findTopGuideIseeBtn;

	@Override
	public void onClick(View v) {
		// The main guide button dismisses only the main guide. Both find-guide buttons go through
		// markGuidesSeen, which also marks the main guide as seen.
		switch (v.getId()) {
		case R.id.main_guide_isee_btn:
			app.putPreference("main_guide", "Isee");
			mainGuideLayout.setVisibility(View.GONE);
			break;
		case R.id.find_top_guide_isee_btn:// 寻找
			markGuidesSeen();
			break;
		case R.id.find_guide_isee_btn:
			markGuidesSeen();
			break;
		default:
			break;
		}
	}

	/** Marks both guides as seen and hides their overlays. */
	private void markGuidesSeen() {
		// Storing "Isee" makes the preference non-empty, which is the test selectTab, onResume and
		// initContext use to skip the guides from then on.
		app.putPreference("find_guide", "Isee");
		findGuideLayout.setVisibility(View.GONE);

		app.putPreference("main_guide", "Isee");
		mainGuideLayout.setVisibility(View.GONE);
	}

	@Override
	public void initContext(Context context, Bundle savedInstanceState) {
		// A login UUID is created only when the app requires one and none exists, so an existing
		// one is not regenerated.
		if (app.isUuidRequired() && app.isUuidMissing()) {
			app.createLoginUuid();
		}
		setupListeners();

		// Tab 0 needs no login, so this only moves the pager and colors the tabs.
		selectTab(0);

		// While the find guide is unseen, styles are preloaded with isShowFindGuide false so the
		// overlay stays hidden for now. Followed musicians are fetched with the current time in
		// milliseconds as timeData.
		if (Utils.isEmpty(app.getPreference("find_guide"))) {
			loadStyles("" + app.getLoginUserId(this), false);
			loadConcernMusicers("" + app.getLoginUserId(this), "" + new Date().getTime());
		}
		Intent in = getIntent();
		// A launch that carries an IsSearch extra runs a search on the main page using the KeyCode
		// extra and the login user id.
		if (getIntent().getStringExtra("IsSearch") != null) {
			MainFragment main = (MainFragment) fragments6.get(0);
			if (fragments6 != null) {
				main.search(MainViewPager.this, in.getStringExtra("KeyCode"), app.getLoginUserId(this) + "", 1);
			}

		}

		// Grid images are loaded through the Picasso-based loader defined at the end of this
		// class.
		NineGridView.setImageLoader(new PicassoImageLoader());
		super.initSwipeBack(context);

	}

	@Override
	protected void onResume() {
		// Login state is refreshed before any tab selection here, so selectTab sees the current
		// value. A logged-out user left on the mine tab is moved back to tab 0.
		if (!app.isLoggedIn(this)) {
			loggedIn = false;
			if (currentTab == 3) {
				selectTab(0);
			}
		} else {
			loggedIn = true;
			// Returning to the find tab while its guide is unseen fetches followed musicians and
			// styles again, this time allowing the find guide to appear.
			if (currentTab == 1 && Utils.isEmpty(app.getPreference("find_guide"))) {
				loadConcernMusicers("" + app.getLoginUserId(this), "" + new Date().getTime());
				loadStyles("" + app.getLoginUserId(this), true);
			}
			// Reselecting the stored tab completes a tab 2 or 3 request that was earlier diverted
			// to a login screen.
			selectTab(currentTab);
		}
		super.onResume();
	}

	/** Attaches the fragment adapter to the main pager. */
	private void setupPagerAdapter() {
		pagerAdapter = new ChooseRoomPagerAdapter(getSupportFragmentManager(), fragments6);
		mainPager.setAdapter(pagerAdapter);
		// With four pages, a limit of 3 keeps every page instantiated whichever tab is shown.
		mainPager.setOffscreenPageLimit(3);
	}

	private void setupListeners() {

		// Consuming every touch event stops swiping, so the page changes only through selectTab.
		mainPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return true;
			}
		});

		// Keeps the tab colors in step with page changes made in code.
		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				updateTabColors(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		for (int i = 0; i < tabLayouts.size(); i++) {
			// A final copy of the loop index, so each listener selects its own tab.
			final int finali = i;
			tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTab(finali);
				}
			});
		}
	}

	/**
	 * 底部tab导航条切换
	 * 
	 * @param position
	 *            the position
	 */
	public void selectTab(int position) {
		// Tabs 2 and 3 need a login. A logged-out user gets WeChatLoginActivity when the stored
		// login_token is empty or not "LOGINED", and WelcomeBackActivity with the saved login type
		// otherwise. In both cases the pager stays where it was.
		if ((position == 2 || position == 3) && !loggedIn) {
			String token = app.getPreference("login_token");
			if (Utils.isEmpty(token) || !token.equals("LOGINED")) {
				startActivity(new Intent(this, WeChatLoginActivity.class));
			} else {
				Intent intent = new Intent(this, WelcomeBackActivity.class);
				intent.putExtra("LoginType", "" + app.getLoginType(this));
				startActivity(intent);
			}
			overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
		} else {
			mainPager.setCurrentItem(position);
			updateTabColors(position);
		}
		currentTab = position;

		// On a find-tab visit by a logged-in user with the guide unseen, this loads the find
		// page's followed data, the musician strip and the styles. The guide itself appears only
		// if loadStyles receives a non-empty style list.
		if (position == 1 && loggedIn) {
			if (Utils.isEmpty(app.getPreference("find_guide"))) {
				loadFindConcern("" + app.getLoginUserId(this));
				loadConcernMusicers("" + app.getLoginUserId(this), "" + new Date().getTime());
				loadStyles("" + app.getLoginUserId(this), true);
			} else {
				findGuideLayout.setVisibility(View.GONE);
			}
		}
		if (position == 2 && loggedIn) {
			// The main guide is shown only once: the preference is written as soon as the overlay
			// appears, before the user taps its button.
			if (Utils.isEmpty(app.getPreference("main_guide"))) {
				blurBackground(imgBg);
				mainGuideLayout.setVisibility(View.VISIBLE);
				mainGuideHand.clearAnimation();
				mainGuideHand.startAnimation(handAnimation);
				app.putPreference("main_guide", "Isee");
			} else {
				mainGuideLayout.setVisibility(View.GONE);
			}
		}
		// Unlike the guides, this call runs on every selection of tab 3 while logged in, not only
		// the first.
		if (position == 3 && loggedIn) {
			NewMineFragment newm = (NewMineFragment) fragments6.get(3);
			if (fragments6 != null) {
				newm.loadAllNum("7", app.getLoginUserId(this) + "");
			}
		}
	}

	/**
	 * Starts NewMainActivity from the topmost tracked activity unless the currently resumed
	 * activity is already a NewMainActivity. Does nothing when no activity is tracked.
	 */
	public static void launchMainIfNeeded() {
		Activity top = AppManager.getInstance().currentActivity();
		if (top != null && !(ActivityCounter.getInstance().getResumedActivity() instanceof NewMainActivity)) {
			top.startActivity(new Intent(top, NewMainActivity.class));
		}
	}

	private RelativeLayout findGuideLayout;

	private MyHorizontalScrollView alreadyConcernMusician;

	/**
	 * Requests the style list. The empty key sorts before "userId=" in the TreeMap, so the
	 * endpoint string is the first entry. When isShowFindGuide is true and the list is non-empty,
	 * the find guide appears: its top image area is resized, the top layout is hidden, the bottom
	 * layout is shown, and "find_guide" is marked seen so later calls skip it.
	 */
	private void loadStyles(String loginId, final boolean isShowFindGuide) {
		SortedMap<String, String> map = new TreeMap<>();
		map.put("", "findAction_getStyles.do?");
		map.put("userId=", loginId);
		ApiTask task = new ApiTask(MainViewPager.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						// The result is kept in styleMusicList even when the guide is not shown.
						styleMusicList = Utils.getResults(MainViewPager.this, result, StyleMusic.class);
						if (styleMusicList != null && styleMusicList.size() > 0 && isShowFindGuide) {
							blurBackground(findGuideTopImg);
							findGuideLayout.setVisibility(View.VISIBLE);

							ViewGroup.LayoutParams viewParams = findGuideTopImgBg.getLayoutParams();
							viewParams.height = (getResources()).getDimensionPixelOffset(R.dimen.dimen_252_dip);
							findGuideTopImgBg.setLayoutParams(viewParams);
							findGuideTopImgLayout.setVisibility(View.GONE);
							findGuideBottomImgLayout.setVisibility(View.VISIBLE);

							findGuideHand.clearAnimation();
							findGuideHand.startAnimation(handAnimation);
							app.putPreference("find_guide", "Isee");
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

	private RelativeLayout findGuideTopImgBg, findGuideTopImgLayout, findGuideBottomImgLayout;
	private ImageView findGuideTopImg, findGuideHand, findTopGuideHand;
	List<StyleMusic> styleMusicList;

	private List<RmdSingerList> musicerList;
	private ConcernMusicianAdapter musicerAdapter = null;

	/**
	 * 已关注的音乐人
	 * 
	 * @param loginId
	 * @param timeData
	 */
	public void loadConcernMusicers(String loginId, String timeData) {

		// Keys sort as "", "loginId=", "timeData=", which puts the endpoint first. Each reply with
		// data replaces the adapter on the horizontal musician strip and sets its item count to
		// the list size.
		SortedMap<String, String> map = new TreeMap<>();
		map.put("", "shareAction_getMusicerLikes.do?");
		map.put("loginId=", loginId);
		map.put("timeData=", timeData);

		ApiTask task = new ApiTask(MainViewPager.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						musicerList = new ArrayList<>();
						musicerList = Utils.getResults(MainViewPager.this, result, RmdSingerList.class);
						musicerAdapter = new ConcernMusicianAdapter(MainViewPager.this, musicerList);
						alreadyConcernMusician.setAdapter(musicerAdapter);
						alreadyConcernMusician.setItemCount(musicerList.size());

					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		task.setCache(false);
	}

	/**
	 * Asks the find page to load its followed data starting from the stored "concern_time"
	 * preference, or from the current time in milliseconds when none is stored.
	 */
	public void loadFindConcern(String user) {
		FindFragment findf = (FindFragment) fragments6.get(1);
		if (fragments6 != null) {
			String time = app.getPreference("concern_time");
			if (Utils.isEmpty(time)) {
				time = new Date().getTime() + "";
			}
			findf.loadConcernData(user, time);
		}
	}

	/**
	 * 底部tab导航条切换
	 * 
	 * @param position
	 */
	public void updateTabColors(int position) {
		// Exactly one tab gets the selected color and its _click icon; a position outside 0–3
		// leaves all four tabs unselected.
		int norColor = getResources().getColor(R.color.gray);
		int selColor = getResources().getColor(R.color.tab_txt_bg);

		mainTxt.setTextColor(position == 0 ? selColor : norColor);
		findTxt.setTextColor(position == 1 ? selColor : norColor);
		dynamicTxt.setTextColor(position == 2 ? selColor : norColor);
		mineTxt.setTextColor(position == 3 ? selColor : norColor);

		mainImg.setImageResource(position == 0 ? R.drawable.icon_main_click : R.drawable.icon_main);
		findImg.setBackgroundResource(position == 1 ? R.drawable.icon_find_click : R.drawable.icon_find);
		dynamicImg.setImageResource(position == 2 ? R.drawable.icon_dynamic_click : R.drawable.icon_dynamic);
		mineImg.setImageResource(position == 3 ? R.drawable.icon_mine_click : R.drawable.icon_mine);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads grid images with Picasso as a 200dp square, center-cropped in RGB_565, using the same
	 * drawable for placeholder and error. getCacheImage always returns null, so no cached bitmap
	 * is ever offered.
	 */
	private class PicassoImageLoader implements NineGridView.ImageLoader {
		@Override
		public void displayImage(Context context, ImageView imageView, String url) {
			Picasso.with(context).load(url)
					.resize(Utils.dip2px(MainViewPager.this, 200), Utils.dip2px(MainViewPager.this, 200))
					.config(Bitmap.Config.RGB_565).centerCrop().placeholder(R.drawable.ic_default_color)
					.error(R.drawable.ic_default_color).into(imageView);
		}

		@Override
		public Bitmap getCacheImage(String url) {
			return null;
		}
	}

}
