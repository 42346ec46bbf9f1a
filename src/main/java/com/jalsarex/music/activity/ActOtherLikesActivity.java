/*
 * Shows a list of users whose data arrives as a JSON string in the "likes_details" intent extra.
 * The string is parsed with fastjson into RmdSingerList entries and bound through
 * SearchUserAdapter, and no request is made. The same extra is copied into the saved-state bundle
 * so the list can be rebuilt after restoration. Tapping a row opens NewUserDetailActivity for that
 * entry's user, and search_btn closes the screen.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.adapter.SearchUserAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;

import java.util.List;

/**
 * 感兴趣的人
 */
public class ActOtherLikesActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton searchButton;
	private Button appButton;
	private LinearLayout listLayout, centerTabBar;
	private ListView singerList;
	/**
	 * Backs the adapter and is indexed by row position in onItemClick, so it must be the same list
	 * the adapter was built from.
	 */
	private List<RmdSingerList> singers;
	private RelativeLayout noDetailLayout;
	private TextView titleText;

	@Override
	public int getLayoutId() {
		return R.layout.fact_submusicer;
	}

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		appButton = (Button) view.findViewById(R.id.app_name);
		appButton.setVisibility(View.GONE);
		listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
		listLayout.setVisibility(View.GONE);
		centerTabBar = (LinearLayout) view.findViewById(R.id.center_tab_bar);
		centerTabBar.setVisibility(View.GONE);
		singerList = (ListView) view.findViewById(R.id.sub_musicer_list);
		noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("感兴趣的人");
		searchButton.setOnClickListener(this);
		// A null or empty parse leaves the list without an adapter or click listener, so
		// onItemClick cannot fire on an empty screen.
		singers = JSONArray.parseArray(
				getIntent().getStringExtra("likes_details"),
				RmdSingerList.class);
		if (singers != null && singers.size() > 0) {
			SearchUserAdapter adapter = new SearchUserAdapter(this, singers);
			singerList.setAdapter(adapter);
			singerList.setOnItemClickListener(this);
		} 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the raw JSON text is saved, under the same key the intent uses, and
		// onRestoreInstanceState parses it again.
		outState.putString("likes_details", getIntent().getStringExtra("likes_details"));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			singers = JSONArray.parseArray(savedInstanceState.getString("likes_details"),
					RmdSingerList.class);
			if (singers != null && singers.size() > 0) {
				SearchUserAdapter adapter = new SearchUserAdapter(this, singers);
				singerList.setAdapter(adapter);
				singerList.setOnItemClickListener(this);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent details = new Intent(this, NewUserDetailActivity.class);
		// Appending an empty string turns the numeric user id into text, so the extra is stored as
		// a String.
		details.putExtra("superId", singers.get(position).getMusUser()
				.getUserId() + "");
		startActivity(details);
	}

}
