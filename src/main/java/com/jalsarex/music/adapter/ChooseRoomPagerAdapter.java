/*
 * Serves a fixed list of BaseFragment pages to a view pager through FragmentPagerAdapter, taking
 * the page count and each page straight from the list given at construction.
 */
package com.jalsarex.music.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.jalsarex.music.base.BaseFragment;

import java.util.ArrayList;

public class ChooseRoomPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	/*****************************************************
	 * fragment列表的adapter
	 */
	
	private ArrayList<BaseFragment> fragments;
	
	public ChooseRoomPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<BaseFragment> fragments) {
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
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages are kept, nothing is destroyed
	}

	@Override
	public int getItemPosition(Object object) {
		// Keeps the base result, which reports each page as unchanged, so pages are not rebuilt
		// when the data set changes.
		return super.getItemPosition(object);
	}

}
