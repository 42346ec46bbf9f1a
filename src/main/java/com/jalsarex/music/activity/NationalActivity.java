/*
 * Shows the fact_national layout and does no view setup or data loading of its own.
 */
package com.jalsarex.music.activity;

import android.view.View;

import com.jalsarex.music.base.BaseActivity;

public class NationalActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.fact_national;
	}

	@Override
	public void initView(View view) {

	}
}
