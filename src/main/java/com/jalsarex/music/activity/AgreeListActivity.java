/*
 * Shows the list of users who gave likes for the id in the "SuperId" intent extra; the list is
 * fetched from the server, not passed in. initView stores that id, and the request starts from
 * initSwipeBack, so it relies on initView having run first. The response is bound through
 * SearchUserAdapter, and tapping a row opens NewUserDetailActivity for that user.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SearchUserAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 点赞列表
 */
public class AgreeListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton searchButton;
	private Button appButton;
	private LinearLayout listLayout;
	private ListView singerList;
	// 点赞列表
	private List<RmdSingerList> likes;
	private RelativeLayout noDetailLayout;
	private TextView titleText;
	private LinearLayout centerTabBar;
	/**
	 * Id whose likes are listed, read once from the intent and passed to loadOtherLikes.
	 */
	private String superId;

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
		noDetailLayout = (RelativeLayout) view
				.findViewById(R.id.no_detail_layout);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("点赞列表");
		app.setRefreshFlag(true);
		searchButton.setOnClickListener(this);
		// The key is spelled "SuperId" with a capital S; an extra under any other spelling leaves
		// superId null.
		superId = getIntent().getStringExtra("SuperId");
	}

	@Override
	public void initSwipeBack(Context context) {
		// Uses type "10" together with the stored superId; superId is still null here if initView
		// has not run.
		loadOtherLikes(superId, "10");
		super.initSwipeBack(context);
	}

	/**
	 * 点赞列表
	 * 
	 * @param superId
	 * @param type
	 */
	private void loadOtherLikes(String superId, String type) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "iosNew_getOtherLikes.do?");
		// Sorted keys put the endpoint first, then "loginId=", "superId=" and "type="; the login
		// id comes from the app, not the intent.
		params.put("loginId=", app.getLoginUserId(this) + "");
		params.put("superId=", superId);
		params.put("type=", type);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					likes = Utils.getResults(AgreeListActivity.this, result,
							RmdSingerList.class);
					// An empty or missing list leaves the view without an adapter or click
					// listener, so no row can be tapped.
					if (likes != null && likes.size() > 0) {
						SearchUserAdapter adapter = new SearchUserAdapter(
								AgreeListActivity.this, likes);
						singerList.setAdapter(adapter);
						singerList.setOnItemClickListener(AgreeListActivity.this);
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			this.finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent details = new Intent(this, NewUserDetailActivity.class);
		// position indexes likes directly, which lines up because the adapter was built from this
		// same list.
		details.putExtra("superId", likes.get(position).getMusUser()
				.getUserId() + "");
		startActivity(details);
	}

}
