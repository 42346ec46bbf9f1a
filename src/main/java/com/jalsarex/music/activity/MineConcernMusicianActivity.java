/*
 * Lists the musicians followed by the user whose id arrives in the superId intent extra. The list
 * is fetched again on every onResume through an ApiTask call. A non-empty data array fills the
 * damping list through a SubMusicerAdapter, while an empty or missing array shows the no-detail
 * layout instead. The title and empty-state text switch between wording for the viewer's own list
 * and wording for another user's, depending on whether superId equals the login user id.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.adapter.SubMusicerAdapter;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.DampingListView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 我关注的音乐人
 */
public class MineConcernMusicianActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LinearLayout listLayout;

	private DampingListView musicerListView;

	private ImageButton searchBtn;
	private Button appNameBtn;

	private TextView titleText;

	private ImageView noDetailIcon;
	private TextView noDetailText;

	private RelativeLayout noDetailLayout;
	private RelativeLayout playAllLayout;

	public AnimationDrawable loadingAnimation;

	private List<RmdSingerList> musicers;
	/**
	 * The user whose follows are listed. It is read once in initView from the launching intent and
	 * reused on every onResume.
	 */
	private String superId;

	@Override
	public int getLayoutId() {

		return R.layout.fact_submusicer;
	}

	@Override
	@SuppressLint("CutPasteId")
	public void initView(View view) {
		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appNameBtn = (Button) view.findViewById(R.id.app_name);
		appNameBtn.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("关注的音乐人列表");
		listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
		// The list_layout and the play-all bar are hidden here and are not shown again anywhere on
		// this screen.
		listLayout.setVisibility(View.GONE);
		musicerListView = (DampingListView) view.findViewById(R.id.sub_musicer_list);
		noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);

		playAllLayout = (RelativeLayout) view.findViewById(R.id.play_all_layout);
		playAllLayout.setVisibility(View.GONE);

		// superId must be present, because equals is called on it. When it is not the logged-in
		// user's id, the title is prefixed with the userName extra.
		superId = getIntent().getStringExtra("superId");
		if (!superId.equals(app.getLoginUserId(this) + "")) {
			String name = getIntent().getStringExtra("userName");
			titleText.setText(name + "关注的音乐人列表");
		}
		noDetailIcon = (ImageView) view.findViewById(R.id.icon_no_search);
		noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);

	}

	@Override
	public void initSwipeBack(Context context) {
		super.initSwipeBack(context);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			MineConcernMusicianActivity.this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Loading in onResume refreshes the list each time the screen comes back to the front, not
		// only on creation.
		loadMusicers(superId, "1");
		super.onResume();
	}

	private void loadMusicers(String superId, String type) {

		// The empty key sorts first in the TreeMap, ahead of "loginId=" and "type=", so the
		// endpoint string leads the entries.
		SortedMap<String, String> params = new TreeMap<>();
		params.put("", "iosNew_getMyLoves.do?");
		params.put("loginId=", superId);
		params.put("type=", type);

		ApiTask task = new ApiTask(MineConcernMusicianActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// state is true only when data exists and parses to a JSON array with at least
					// one item. An empty array takes the empty-state branch just like missing
					// data, and a null result changes nothing.
					boolean state = result.get("data") != null
							&& JSONArray.parseArray(result.get("data").toString()).size() > 0;
					if (state) {
						musicers = Utils.getResults(MineConcernMusicianActivity.this, result, RmdSingerList.class);
						musicerListView.setAdapter(new SubMusicerAdapter(MineConcernMusicianActivity.this, musicers, 0));
						musicerListView.setOnItemClickListener(MineConcernMusicianActivity.this);
						musicerListView.setVisibility(View.VISIBLE);
						noDetailLayout.setVisibility(View.GONE);
					} else {
						musicerListView.setVisibility(View.GONE);
						noDetailLayout.setVisibility(View.VISIBLE);
						// The empty-state text says "您" (you) when viewing one's own list and "TA"
						// when viewing someone else's.
						String ta = MineConcernMusicianActivity.this.superId
								.equals(app.getLoginUserId(MineConcernMusicianActivity.this) + "") ? "您" : "TA";
						noDetailIcon.setImageResource(R.drawable.icon_no_musicer);
						noDetailText.setText(ta + "还没关注任何音乐人主页");
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
	}
}
