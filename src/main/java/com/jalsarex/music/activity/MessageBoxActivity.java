/*
 * Message box screen that hides the app name button, takes its title from the launching intent's
 * Type extra and finishes when search_btn is tapped.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.adapter.MessageAdapter;
import com.jalsarex.music.base.BaseActivity;

public class MessageBoxActivity extends BaseActivity implements View.OnClickListener {

	private ListView messageList;
	private MessageAdapter messageAdapter;
	private TextView titleText;

	@Override
	public int getLayoutId() {

		return R.layout.fact_message_box;
	}

	private ImageButton searchBtn;
	private Button appNameBtn;

	@Override
	public void initView(View view) {
		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appNameBtn = (Button) view.findViewById(R.id.app_name);
		appNameBtn.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.user_name);
		// Type "1" gives the comments-and-messages title; any other value gives
		// comments-and-replies. The extra must be present, because equals is called on it
		// directly.
		if (getIntent().getStringExtra("Type").equals("1")) {
			titleText.setText("评论和留言");
		} else {
			titleText.setText("评论和回复");
		}

		messageList = (ListView) view.findViewById(R.id.message_box_list);

	}

	@Override
	public void onClick(View v) {
		// The search_btn view acts as the back control on this screen.
		if (v.getId() == R.id.search_btn) {
			finish();
		}
	}

}
