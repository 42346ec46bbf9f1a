/*
 * Shows a list of musicians under two tabs: a hot tab with weekly and monthly rankings, and a new
 * tab of newly joined musicians that loads more pages on pull-up. Each tab or period click
 * restyles the controls, logs a MobclickAgent event and starts an ApiTask. Its onPostExecute
 * parses the data into RmdSingerList items with Utils.getResults and rebuilds a MusicerAdapter on
 * the one ListView. Both tabs share the musicers list, so isNewTab and currentPage decide whether
 * a late response is still applied. initSwipeBack relies on the views and icons found in initView
 * and opens on the weekly hot ranking.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.jalsarex.music.adapter.MusicerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SubMusicerActivity extends BaseActivity implements OnClickListener, OnRefreshListener {

	private ImageButton searchBtn;

	private Button appNameBtn;
	private ImageView listIcon;
	private TextView listTitle;
	private LinearLayout centerTabBar;
	private RelativeLayout hotBtn;
	private RelativeLayout newBtn;
	private TextView hotMusicBtn;
	private TextView newMusicBtn;
	private View hotMusicBottomLine;
	private View newMusicBottomLine;
	private RelativeLayout rankingListLayout;
	private Button monthBtn;
	private Button weekBtn;
	/**
	 * Both icons are shared by the month and week buttons and swapped in as their left drawable to
	 * mark the chosen period. The new tab gives both buttons the normal icon.
	 */
	private Drawable clickRankingIcon;
	private Drawable normalRankingIcon;
	private ListView musicerList;
	private MusicerAdapter adapter = null;
	/**
	 * Holds whichever list is on screen. Ranking responses replace it, and new-tab pages either
	 * replace it (page 1) or are appended to it.
	 */
	private List<RmdSingerList> musicers = null;
	private List<RmdSingerList> nextPageMusicers = null;
	/**
	 * The next page to request on the new tab. The new-tab click resets it to 1, and
	 * showNewMusicers raises it by one after each applied page.
	 */
	private int currentPage = 1;
	private PullToRefreshLayout refreshLayout;
	private RelativeLayout loadMoreLayout;
	/**
	 * False on the hot tab. Ranking responses that arrive while this is true are dropped, and so
	 * are new-tab responses that arrive while it is false.
	 */
	private boolean isNewTab = false;

	@Override
	public int getLayoutId() {
		return R.layout.fact_submusic;
	}

	@Override
	public void initView(View view) {
		musicerList = (ListView) view.findViewById(R.id.sub_musicer_list);
		LayoutInflater inflater = getLayoutInflater();
		// The footer is added before any setAdapter call, which older Android versions require for
		// ListView footers.
		View footView = inflater.inflate(R.layout.iv_footview, null);
		musicerList.addFooterView(footView);
		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appNameBtn = (Button) view.findViewById(R.id.app_name);
		appNameBtn.setVisibility(View.GONE);
		listIcon = (ImageView) view.findViewById(R.id.list_layout_img);
		listTitle = (TextView) view.findViewById(R.id.list_layout_txt);
		listTitle.setText("音乐人排行");
		centerTabBar = (LinearLayout) view.findViewById(R.id.center_tab_bar);
		centerTabBar.setVisibility(View.VISIBLE);
		hotBtn = (RelativeLayout) view.findViewById(R.id.hot_btn);
		newBtn = (RelativeLayout) view.findViewById(R.id.new_btn);
		hotMusicBtn = (TextView) view.findViewById(R.id.hot_music_btn);
		newMusicBtn = (TextView) view.findViewById(R.id.new_music_btn);
		hotMusicBottomLine = (View) view.findViewById(R.id.hot_music_bottom_line);
		newMusicBottomLine = (View) view.findViewById(R.id.new_music_bottom_line);
		rankingListLayout = (RelativeLayout) view.findViewById(R.id.ranking_list_layout);
		rankingListLayout.setVisibility(View.VISIBLE);
		monthBtn = (Button) view.findViewById(R.id.ranking_list_month);
		weekBtn = (Button) view.findViewById(R.id.ranking_list_week);
		monthBtn.setOnClickListener(this);
		weekBtn.setOnClickListener(this);

		hotBtn.setOnClickListener(this);
		newBtn.setOnClickListener(this);

		Resources res = getResources();
		clickRankingIcon = (Drawable) res.getDrawable(R.drawable.icon_ranking_list_click);
		// Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, draws nothing for a drawable without bounds.
		clickRankingIcon.setBounds(0, 0, clickRankingIcon.getMinimumWidth(), clickRankingIcon.getMinimumHeight());
		normalRankingIcon = (Drawable) res.getDrawable(R.drawable.icon_ranking_list_normal);
		normalRankingIcon.setBounds(0, 0, normalRankingIcon.getMinimumWidth(), normalRankingIcon.getMinimumHeight());

		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		loadMoreLayout = (RelativeLayout) view.findViewById(R.id.load_more);
		refreshLayout.setOnRefreshListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void initSwipeBack(Context context) {
		selectTab(0);
		monthBtn.setTextColor(0xff000000);
		weekBtn.setTextColor(0xffff0000);
		weekBtn.setCompoundDrawables(clickRankingIcon, null, null, null);
		monthBtn.setCompoundDrawables(normalRankingIcon, null, null, null);
		loadWeekRanking();
		super.initSwipeBack(context);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// Re-applies the same default state as initSwipeBack, so a restored activity shows the hot
		// tab with the weekly ranking.
		selectTab(0);
		monthBtn.setTextColor(0xff000000);
		weekBtn.setTextColor(0xffff0000);
		weekBtn.setCompoundDrawables(clickRankingIcon, null, null, null);
		monthBtn.setCompoundDrawables(normalRankingIcon, null, null, null);
		loadWeekRanking();
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void loadNewMusicers() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "newest");
		MobclickAgent.onEvent(SubMusicerActivity.this, "billboard_musician_type", map);

		SortedMap<String, Object> param = new TreeMap<String, Object>();
		// The empty key holds the endpoint path, and the other keys carry their own "=". TreeMap
		// sorts "" first, then "countPage=" before "page=".
		param.put("", "webUser_getMusicerIosPage.do?");
		param.put("page=", "" + currentPage);
		// The page size of 50 must match the 50 used in the scroll position in
		// showNewMusicers.
		param.put("countPage=", "50");
		// Captures the page at send time so the callback can test whether it is still current.
		// Example: page 2 is in flight and the user taps the new tab again, so currentPage resets
		// to 1; then 2 != 1 and the response is dropped.
		final int requestPage = currentPage;
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						// Page 1 replaces the whole list and later pages land in nextPageMusicers
						// to be appended. This relies on musicers already holding page 1 from this
						// tab, or else the append in showNewMusicers finds no list to add
						// to.
						if (requestPage != currentPage || !isNewTab) {
							return;
						}
						if (currentPage > 1) {
							nextPageMusicers = new ArrayList<RmdSingerList>();
							nextPageMusicers = Utils.getResults(SubMusicerActivity.this, result, RmdSingerList.class);
						} else {
							musicers = Utils.getResults(SubMusicerActivity.this, result, RmdSingerList.class);
						}
						showNewMusicers();
					}
				}
			}
		};
		task.setHttpMethod("GET");
		// Results arrive on the UI thread in onPostExecute. Responses for different tabs can
		// finish in any order, and a page response is used only while it is still the page
		// awaited on the new tab.
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, param);
	}

	private void showNewMusicers() {
		if (currentPage > 1) {
			if (nextPageMusicers != null && nextPageMusicers.size() > 0) {
				refreshLayout.loadMoreFinish(0);
				for (int i = 0; i < nextPageMusicers.size(); i++) {
					musicers.add(nextPageMusicers.get(i));
				}
			}
		}

		// The adapter is rebuilt for every page with the first mode and type arguments 0, and
		// setAdapter puts the list back at the top. That is why setSelection follows.
		adapter = new MusicerAdapter(SubMusicerActivity.this, musicers, 0, 0);
		musicerList.setAdapter(adapter);

		if (currentPage > 1)
			musicerList.setSelection((currentPage - 1) * 50 - 6);

		// Incremented even when the page was empty, so the next pull-up asks for the page after
		// it.
		currentPage++;
	}

	/**
	 * rankingType is 1 for the week ranking and 2 for the month ranking, passed with adapter mode
	 * 1.
	 */
	private void showRanking(int rankingType) {
		adapter = new MusicerAdapter(SubMusicerActivity.this, musicers, 1, rankingType);
		musicerList.setAdapter(adapter);
		
		// Example: 30 musicers sets the title with "(TOP 30)". With more than 50, the title set by
		// the caller is left as it is.
		if (musicers.size() <= 50)
			listTitle.setText("音乐人排行" + "(TOP " + musicers.size() + ")");
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The month and week buttons only restyle and reload. They sit in rankingListLayout, which
		// the new tab hides.
		case R.id.ranking_list_month:
			weekBtn.setTextColor(0xff000000);
			monthBtn.setTextColor(0xffff0000);
			monthBtn.setCompoundDrawables(clickRankingIcon, null, null, null);
			weekBtn.setCompoundDrawables(normalRankingIcon, null, null, null);
			loadMonthRanking();
			break;
		case R.id.ranking_list_week:
			monthBtn.setTextColor(0xff000000);
			weekBtn.setTextColor(0xffff0000);
			weekBtn.setCompoundDrawables(clickRankingIcon, null, null, null);
			monthBtn.setCompoundDrawables(normalRankingIcon, null, null, null);
			loadWeekRanking();
			break;
		case R.id.search_btn:
			try {
				// The search button acts as a back button and closes this screen.
				SubMusicerActivity.this.finalize();
				this.finish();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case R.id.hot_btn:
			selectTab(0);
			listIcon.setBackgroundResource(R.drawable.icon_hot_musicer);
			listTitle.setText("音乐人排行(TOP 50)");
			rankingListLayout.setVisibility(View.VISIBLE);
			// Cleared before loadWeekRanking so that its response is not dropped by the isNewTab
			// check.
			isNewTab = false;
			loadMoreLayout.setVisibility(View.GONE);
			monthBtn.setTextColor(0xff000000);
			weekBtn.setTextColor(0xffff0000);
			weekBtn.setCompoundDrawables(clickRankingIcon, null, null, null);
			monthBtn.setCompoundDrawables(normalRankingIcon, null, null, null);
			loadWeekRanking();
			break;
		case R.id.new_btn:
			selectTab(1);
			listIcon.setBackgroundResource(R.drawable.icon_new_musicer);
			listTitle.setText("最新入驻音乐人");
			weekBtn.setTextColor(0xff000000);
			monthBtn.setTextColor(0xff000000);
			monthBtn.setCompoundDrawables(normalRankingIcon, null, null, null);
			weekBtn.setCompoundDrawables(normalRankingIcon, null, null, null);
			rankingListLayout.setVisibility(View.GONE);
			isNewTab = true;
			loadMoreLayout.setVisibility(View.VISIBLE);
			// Set before loading so that the first response counts as page 1 and replaces the
			// ranking data in musicers.
			currentPage = 1;
			loadNewMusicers();
			break;
		default:
			break;
		}
	}

	/**
	 * tabId 0 marks the hot tab and 1 marks the new tab. Any other value hides both underlines and
	 * greys both labels.
	 */
	public void selectTab(int tabId) {
		int NULL_COLOR = getResources().getColor(R.color.txt_font_bg);
		int SELECTED_COLOR = getResources().getColor(R.color.black);
		hotMusicBottomLine.setVisibility((tabId == 0) ? View.VISIBLE : View.GONE);
		newMusicBottomLine.setVisibility((tabId == 1) ? View.VISIBLE : View.GONE);
		hotMusicBtn.setTextColor((tabId == 0) ? SELECTED_COLOR : NULL_COLOR);
		newMusicBtn.setTextColor((tabId == 1) ? SELECTED_COLOR : NULL_COLOR);
	}

	/**
	 * 显示最热音乐人
	 */
	private void loadWeekRanking() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "week");
		MobclickAgent.onEvent(SubMusicerActivity.this, "billboard_musician_type", map);

		SortedMap<String, Object> param = new TreeMap<String, Object>();
		param.put("", "webUser_getManHotIosWeek.do");
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						// Drops a ranking that returns after the user moved to the new tab, so it
						// cannot overwrite the paged list.
						if (isNewTab) {
							return;
						}
						musicers = Utils.getResults(SubMusicerActivity.this, result, RmdSingerList.class);
						showRanking(1);
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, param);
		task.setCache(true);
	}

	/**
	 * 显示月最热音乐人
	 */
	private void loadMonthRanking() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "month");
		MobclickAgent.onEvent(SubMusicerActivity.this, "billboard_musician_type", map);

		SortedMap<String, Object> param = new TreeMap<String, Object>();
		param.put("", "webUser_getManHotIosMonth.do");

		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						if (isNewTab) {
							return;
						}
						musicers = Utils.getResults(SubMusicerActivity.this, result, RmdSingerList.class);
						showRanking(2);
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, param);
		task.setCache(true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down only closes the refresh header and fetches nothing.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onPullUpToLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Load-more fetches data only on the new tab. The footer is closed after a fixed 2000 ms
		// whatever the outcome of the request, and it is also closed earlier by
		// showNewMusicers when a non-empty page arrives.
		if (!isNewTab) {
			pullToRefreshLayout.loadMoreFinish(0);
		} else {
			loadNewMusicers();
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.loadMoreFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 2000);
		}
	}
}
