/*
 * Serves a fixed list of BaseFragment pages and their tab titles to a ViewPager through
 * FragmentStatePagerAdapter. getItem delegates to getFragment, and titles are read by the same
 * index, so titles needs at least as many entries as fragments.
 */
package com.jalsarex.music.adapter2;

import android.support.v4.app.Fragment;

import com.jalsarex.music.base.BaseFragment;

import java.util.List;

public class FragmentTabAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    public List<BaseFragment> fragments;
    private List<String> titles;

    public FragmentTabAdapter(android.support.v4.app.FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
