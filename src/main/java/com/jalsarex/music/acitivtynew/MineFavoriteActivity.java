/*
 * Shows a two-page favourites screen whose pages are a liked-music fragment and a liked-album
 * fragment, switched by two tab layouts. initView builds the fragment list and the tab list in the
 * same order, so index 0 means music and index 1 means album in both. initSwipeBack attaches the
 * pager adapter, then wires the listeners, then selects tab 0. A tab tap and a page swipe both
 * lead to updateTabColors, which keeps the text colours and underlines in step with the current
 * page.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.fragment.serach.MineLikeAlbumFragment;
import com.jalsarex.music.fragment.serach.MineLikeMusicFragment;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.widget.MyViewPager;

import java.util.ArrayList;

public class MineFavoriteActivity extends BaseActivity implements
		View.OnClickListener {

	private MineLikeMusicFragment musicFragment;
	private MineLikeAlbumFragment albumFragment;
	/**
	 * The order of this list fixes the page index of each fragment, and it must match the order of
	 * tabLayouts.
	 */
	private ArrayList<BaseFragment> fragments2;
	@Bind(R.id.mine_like_Pager)
	private MyViewPager viewPager;
	@Bind(R.id.music_btn)
	private RelativeLayout musicTab;
	@Bind(R.id.musician_btn)
	private RelativeLayout musicianTab;
	@Bind(R.id.music_txt)
	private TextView musicTextView;
	@Bind(R.id.musician_txt)
	private TextView musicianTextView;
	@Bind(R.id.music_line)
	private TextView musicLine;
	@Bind(R.id.musician_line)
	private TextView musicianLine;
	@Bind(R.id.search_btn)
	private ImageButton backButton;
	@Bind(R.id.user_name)
	private TextView titleView;
	private ArrayList<RelativeLayout> tabLayouts;
	private ChooseRoomPagerAdapter pagerAdapter;

	@Override
	public int getLayoutId() {

		return R.layout.fact_mine_like;
	}

	@Override
	public void initView(View view) {
		ViewBinder.bind(this);
		backButton.setOnClickListener(this);
		titleView.setText("喜欢");
		musicFragment = new MineLikeMusicFragment();
		albumFragment = new MineLikeAlbumFragment();
		fragments2 = new ArrayList<BaseFragment>();
		fragments2.add(musicFragment);
		fragments2.add(albumFragment);
		// Tab order matches fragments2, so the loop in setupTabListeners can pass each tab's list
		// index straight to setCurrentItem.
		tabLayouts = new ArrayList<RelativeLayout>();
		tabLayouts.add(musicTab);
		tabLayouts.add(musicianTab);
	}

	private void setupPager() {
		pagerAdapter = new ChooseRoomPagerAdapter(getSupportFragmentManager(),
				fragments2);
		viewPager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 3 keeps both fragments alive instead of letting the
		// pager destroy the one off screen.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void initSwipeBack(Context context) {
		setupPager();
		setupTabListeners();
		// selectTab calls updateTabColors itself, so the initial colours do not depend on the page
		// listener firing for page 0.
		selectTab(0);
		super.initSwipeBack(context);
	}

	private void setupTabListeners() {
		viewPager.setScanScroll(true);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				updateTabColors(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		for (int i = 0; i < tabLayouts.size(); i++) {
			// A final copy of the loop index is needed for the anonymous listener to capture it.
			// Each tab then selects its own page.
			final int index = i;
			tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					selectTab(index);
				}
			});
		}
	}

	/**
	 * Used for tab taps and the initial state. A swipe reaches updateTabColors through
	 * onPageSelected instead.
	 */
	private void selectTab(int index) {
		viewPager.setCurrentItem(index);
		updateTabColors(index);
	}

	/**
	 * Index 0 gives the music text and underline the selected colour, while the other tab gets the
	 * normal text colour and a transparent underline. Index 1 does the reverse, and any other
	 * index leaves both tabs unselected.
	 */
	public void updateTabColors(int index) {
		int selectColor = getResources().getColor(R.color.tab_txt_bg);
		int naomalColor = getResources().getColor(R.color.foura_txt_bg);
		int whiteColor = getResources().getColor(R.color.transparent_background);
		musicTextView.setTextColor(index == 0 ? selectColor : naomalColor);
		musicianTextView.setTextColor(index == 1 ? selectColor : naomalColor);
		musicLine.setBackgroundColor(index == 0 ? selectColor : whiteColor);
		musicianLine
				.setBackgroundColor(index == 1 ? selectColor : whiteColor);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
}
