/*
 * Lists the bands of the logged-in user for selection. initSwipeBack resolves the user id, or
 * sends the user to login. onResume starts a GET request through ApiTask while no bands are held.
 * The task's onPostExecute runs on the main thread and hands the parsed list to showBands, which
 * shows either the list or the empty-state layout.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.UserBandAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.UserTitle;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MyBandActivity extends BaseActivity implements View.OnClickListener {

	private ListView bandList;
	private RelativeLayout emptyLayout;
	private View rootView;
	private ImageButton backButton;
	private TextView titleView;
	/**
	 * Stays null until a response with data arrives, and onResume uses that to decide whether to
	 * fetch.
	 */
	private List<UserTitle> bands = null;
	private UserBandAdapter bandAdapter;
	private String userId;

	@Override
	public int getLayoutId() {
		return R.layout.act_my_band;
	}

	@Override
	public void initView(View view) {
		rootView = view;
		backButton = (ImageButton) view.findViewById(R.id.search_btn);
		backButton.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.user_name);
		titleView.setText("选择乐队");
		bandList = (ListView) view.findViewById(R.id.my_band_list);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
	}

	@Override
	public void initSwipeBack(Context ctx) {
		if(app.isLoggedIn(this)){
			// Appending "" turns the returned id into the String used in the query.
			userId = app.getLoginUserId(MyBandActivity.this) + "";
		}else{
			redirectToLogin();
		}
		super.initSwipeBack(ctx);
	}

	@Override
	protected void onResume() {
		// A fetch that returns no bands leaves the list empty, so every later resume requests it
		// again.
		if (bands == null || bands.size() == 0) {
			loadBands(userId);
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			this.finish();
			break;
		}
	}

	private void loadBands(String userId) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		// The user id is appended to the path as a query parameter. When the user is not logged
		// in, userId is still null and becomes the text null.
		params.put("", "/app/v1/menber/list" + "?userId=" + userId);
		ApiTask task = new ApiTask(MyBandActivity.this) {
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				// A null result, for example from a failed request, returns early and changes
				// neither the list nor the empty layout.
				if (json == null)
					return;
				// 显示列表
				if (json.get("data") != null) {
					bands = new ArrayList<UserTitle>();
					// The empty list made on the line above is replaced by the list getResults
					// returns.
					bands = Utils.getResults(MyBandActivity.this, json,
							UserTitle.class);
					showBands(bands);
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(true);
	}

	private void showBands(List<UserTitle> bands2) {
		// The check reads the field bands while the adapter gets the bands2 parameter. The only
		// caller passes the field, so both refer to the same list.
		if (bands != null && bands.size() > 0) {
			bandAdapter = new UserBandAdapter(MyBandActivity.this, bands2);
			bandList.setAdapter(bandAdapter);
			bandList.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			bandList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

}
