/*
 * Shows the about screen: it sets the title, hides the app-name button and displays the version
 * string from Utils.getVersion. The back button closes the screen, and tapping the update row asks
 * the shared UpdateManager instance to check for an app update, passing true.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.UpdateManager;
import com.jalsarex.music.utils.Utils;

public class VersionActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private RelativeLayout updateLayout;
	private TextView versionText;
	private Button appNameView;
	private TextView titleView;

	@Override
	public int getLayoutId() {
		return R.layout.fact_version;
	}

	@Override
	public void initView(View root) {

		backButton = (ImageButton) root.findViewById(R.id.search_btn);
		appNameView = (Button) root.findViewById(R.id.app_name);
		appNameView.setVisibility(View.GONE);
		titleView = (TextView) root.findViewById(R.id.user_name);
		titleView.setText("关于我们");
		updateLayout = (RelativeLayout) root.findViewById(R.id.updata_version_layout);
		versionText = (TextView) root.findViewById(R.id.version);
		versionText.setText(Utils.getVersion(this));

		backButton.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break;
		case R.id.updata_version_layout:
			UpdateManager.getInstance().checkAppUpdate(true);
			break;

		default:
			break;
		}
	}

}
