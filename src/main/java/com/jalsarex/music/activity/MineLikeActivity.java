package com.jalsarex.music.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.fragment.serach.MineLikeActFragment;
import com.jalsarex.music.fragment.serach.MineLikeAlbumFragment;
import com.jalsarex.music.fragment.serach.MineLikeMusicFragment;
import com.jalsarex.music.fragment.serach.MineLikeSubjectFragment;
import com.jalsarex.music.widget.MyViewPager;

import java.util.ArrayList;

public class MineLikeActivity extends BaseActivity implements View.OnClickListener {
	private MyViewPager viewPager;
	public static ArrayList<BaseFragment> fragments7;

	private MineLikeMusicFragment musicFragment;
	private MineLikeAlbumFragment albumFragment;
	private MineLikeActFragment actFragment;
	private MineLikeSubjectFragment subjectFragment;
	private ImageButton searchBtn;

	private Button appName;
	private TextView userName;
	private RelativeLayout musicBtn;
	private RelativeLayout albumBtn;
	private RelativeLayout actBtn;
	private RelativeLayout subjectBtn;

	private ArrayList<RelativeLayout> layouts;

	private TextView musicTxt;
	private TextView albumTxt;
	private TextView actTxt;
	private TextView subjectTxt;
	
	private TextView musicLine;
	private TextView albumLine;
	private TextView actLine;
	private TextView subjectLine;
	
	private String superId;
	private ChooseRoomPagerAdapter pagerAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.fact_mine_like;
	}

	@Override
	public void initView(View layout) {
		searchBtn = (ImageButton) layout.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appName = (Button) layout.findViewById(R.id.app_name);
		appName.setVisibility(View.GONE);
		userName = (TextView) layout.findViewById(R.id.user_name);
		userName.setText("我喜欢的");
		viewPager = (MyViewPager) layout.findViewById(R.id.mine_like_Pager);
		viewPager.setScanScroll(true);
		musicFragment = new MineLikeMusicFragment();
		albumFragment = new MineLikeAlbumFragment();
		actFragment = new MineLikeActFragment();
		subjectFragment = new MineLikeSubjectFragment();
		fragments7 = new ArrayList<BaseFragment>();
		fragments7.add(musicFragment);
		fragments7.add(albumFragment);
		fragments7.add(actFragment);
		fragments7.add(subjectFragment);
		superId = getIntent().getStringExtra("superId");
		if (!superId.equals(app.getLoginUserId(this) + "")) {
			String name = getIntent().getStringExtra("userName");
			userName.setText(name+"喜欢的");
		}
		
		musicFragment.userId = superId;
		albumFragment.loginId = superId;
		actFragment.loginId = superId;
		subjectFragment.userId = superId;

		musicBtn = (RelativeLayout) layout.findViewById(R.id.music_btn);
		albumBtn = (RelativeLayout) layout.findViewById(R.id.album_btn);
		actBtn = (RelativeLayout) layout.findViewById(R.id.act_btn);
		subjectBtn = (RelativeLayout) layout.findViewById(R.id.subject_btn);

		layouts = new ArrayList<RelativeLayout>();
		layouts.add(musicBtn);
		layouts.add(albumBtn);
		layouts.add(actBtn);
		layouts.add(subjectBtn);

		musicTxt = (TextView) layout.findViewById(R.id.music_txt);
		albumTxt = (TextView) layout.findViewById(R.id.album_txt);
		actTxt = (TextView) layout.findViewById(R.id.act_txt);
		subjectTxt = (TextView) layout.findViewById(R.id.subject_txt);
		
		musicLine=(TextView)layout.findViewById(R.id.music_line);
		albumLine=(TextView)layout.findViewById(R.id.album_line);
		actLine=(TextView)layout.findViewById(R.id.act_line);
		subjectLine=(TextView)layout.findViewById(R.id.subject_line);
	}

	@Override
	public void initSwipeBack(Context context) {
		setupPager();
		setupTabListeners();
		selectTab(0);
		super.initSwipeBack(context);
	}

	private void setupTabListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				updateTabColors(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		for (int i = 0; i < layouts.size(); i++) {
			final int index = i;
			layouts.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					selectTab(index);
				}
			});
		}
	}

	private void setupPager() {
		pagerAdapter = new ChooseRoomPagerAdapter(getSupportFragmentManager(), fragments7);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(3);
	}

	private void selectTab(int tab_postion) {
		viewPager.setCurrentItem(tab_postion);
		updateTabColors(tab_postion);
	}

	public void updateTabColors(int selectedIndex) {
		int defaultClolor = getResources().getColor(R.color.foura_txt_bg);
		int selectClolor = getResources().getColor(R.color.tab_txt_bg);
		int selectBgClolor = getResources().getColor(R.color.transparent_background);
		musicTxt.setTextColor(selectedIndex == 0 ? selectClolor : defaultClolor);
		albumTxt.setTextColor(selectedIndex == 1 ? selectClolor : defaultClolor);
		actTxt.setTextColor(selectedIndex == 2 ? selectClolor : defaultClolor);
		subjectTxt.setTextColor(selectedIndex == 3 ? selectClolor : defaultClolor);
		musicLine.setBackgroundColor(selectedIndex == 0 ? selectClolor : selectBgClolor);
		albumLine.setBackgroundColor(selectedIndex == 1 ? selectClolor : selectBgClolor);
		actLine.setBackgroundColor(selectedIndex == 2 ? selectClolor : selectBgClolor);
		subjectLine.setBackgroundColor(selectedIndex == 3 ? selectClolor : selectBgClolor);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.search_btn:
			finish();
			break;
		}
	}
}
