/*
 * Reacts only to broadcasts whose action equals MainViewPager.ACTION_APP_RECEIVER, calling
 * MainViewPager.launchMainIfNeeded; any other action is ignored.
 */
package com.jalsarex.music.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsarex.music.activity.MainViewPager;

public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MainViewPager.ACTION_APP_RECEIVER)) {
            MainViewPager.launchMainIfNeeded();
        }
    }
}
