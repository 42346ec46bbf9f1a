/*
 * Serves a caller-supplied list of fragments to a ViewPager by index, and keeps each created
 * page's fragment attached by doing nothing when a page is destroyed.
 */
package com.jalsarex.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	
	private ArrayList<Fragment> fragments; 
	
	public FragmentListPagerAdapter (FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		
		this.fragments = fragments;
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	/**
	 * Skips super.destroyItem, so fragments that scroll off-screen are not detached and keep their
	 * views.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不销毁页面，保留已创建的Fragment
	}

}
