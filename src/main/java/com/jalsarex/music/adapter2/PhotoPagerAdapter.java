/*
 * Pages through musician photos with one fragment per list entry, each built by
 * PhotoFragment.newInstance from that entry's getMusicerImg value. The page count follows the list
 * size, and the final field keeps the adapter bound to the list it was given.
 */
package com.jalsarex.music.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsarex.music.entity.MusicianBacks;
import com.jalsarex.music.fragment.photo.PhotoFragment;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<MusicianBacks> musicianBacks;
    public PhotoPagerAdapter(FragmentManager fragmentManager, ArrayList<MusicianBacks> musicianBacks) {
        super(fragmentManager);
        this.musicianBacks = musicianBacks;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoFragment.newInstance(musicianBacks.get(position).getMusicerImg());
    }

    @Override
    public int getCount() {
        return musicianBacks.size();
    }
}
