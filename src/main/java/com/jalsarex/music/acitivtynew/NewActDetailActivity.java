/*
 * Shows the fixed fact_new_active_details layout, with no view setup or data loading.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;

public class NewActDetailActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.fact_new_active_details;
	}

	@Override
	public void initView(View view) {

	}

}
