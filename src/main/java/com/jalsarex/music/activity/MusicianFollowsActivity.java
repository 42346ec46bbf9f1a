/*
 * Shows the users who follow a musician, using the musician's id, name, fan count and header image
 * path taken from the intent. initView binds the views and, when the Type extra is "1", fills the
 * header. initSwipeBack then starts the header image load and a GET request that passes the
 * musician id and the logged-in user id. The request callback either fills the list through a
 * SearchUserAdapter or shows the empty-state panel. Tapping a row reads the same singers list that
 * fed the adapter, so row positions match list indices, and opens NewUserDetailActivity for that
 * follower.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SearchUserAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicianFollowsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private UseImageView backgroundImg;
	private ListView fansList;
	private String superId;
	private RelativeLayout noDetailLayout;
	private TextView userName;
	private TextView musicianNameView;
	private TextView musicianDetail;
	private ImageButton backButton;
	

	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_fans;
	}

	@Override
	public void initView(View view) {	
		backButton = ((ImageButton)view.findViewById(R.id.back_btn));
		backButton.setOnClickListener(this);	
		
		fansList = ((ListView)view.findViewById(R.id.musician_fans_list));
		noDetailLayout = (RelativeLayout)view.findViewById(R.id.no_detail_layout);
		userName = (TextView)view.findViewById(R.id.user_name);
		musicianNameView = (TextView)view.findViewById(R.id.musician_name);
		musicianDetail = (TextView)view.findViewById(R.id.musician_detail);
		backgroundImg = (UseImageView)view.findViewById(R.id.background_img);
		
		superId = getIntent().getStringExtra("superId");
		// The header is filled only for Type "1"; any other Type leaves the layout's own text in
		// the two header views.
		if(getIntent().getStringExtra("Type").equals("1")){
			musicianNameView.setText(getIntent().getStringExtra("musician_Name") +"的粉丝");
			musicianDetail.setText("("+getIntent().getStringExtra("musician_Fans")+")");
		}
		noDetailTxt = (TextView)view.findViewById(R.id.no_detail_txt);
		noSearchIcon = (ImageView)view.findViewById(R.id.icon_no_search);
		
		app.setRefreshFlag(false);
	}

	@Override
	public void initSwipeBack(Context context) {
		AsyncImageLoader imageLoader15 = new AsyncImageLoader(this);
		// The image path from the nowImg extra is appended to a fixed base URL. The follower
		// request is made only for Type "1", matching the header logic in initView.
		imageLoader15.showImageAsync(backgroundImg, "https://media.example/" + getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);

		if(getIntent().getStringExtra("Type").equals("1")){
			loadFollows(superId, "1", app.getLoginUserId(this)+"");
		}
		
		super.initSwipeBack(context);
	}

	/**
	 * superId and Type are saved so onRestoreInstanceState can issue the same request again after
	 * the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("superId", superId);
		outState.putString("Type", getIntent().getStringExtra("Type"));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This reloads the followers with the restored id, for the same Type "1" case that
		// initSwipeBack handles.
		if(savedInstanceState != null){
			superId = savedInstanceState.getString("superId");
			if(savedInstanceState.getString("Type").equals("1")){
				loadFollows(superId, "1", app.getLoginUserId(this)+"");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void loadFollows(String superId, final String type, final String loginId){
		// the empty key carries the endpoint path
		SortedMap<String, String> mMap = new TreeMap<String, String>();
		mMap.put("", "iosNew_getOtherLikes.do?");
		mMap.put("superId=", superId);
		mMap.put("type=", type);
		mMap.put("loginId=", loginId);
		ApiTask myApiTask = new ApiTask(this){
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				if(json != null){			
					// The data field must be present and parse as a non-empty JSON array,
					// otherwise the empty-state branch runs. A null response skips both branches
					// and leaves the screen unchanged.
					if((json.get("data") != null)&&JSONArray.parseArray(json.get("data").toString()).size() > 0){
						// The result is kept in a field because onItemClick indexes into this same
						// list.
						singers = Utils.getResults(MusicianFollowsActivity.this, json, RmdSingerList.class);
						
						SearchUserAdapter adapter = new SearchUserAdapter(MusicianFollowsActivity.this,singers);
						fansList.setAdapter(adapter);	
						fansList.setOnItemClickListener(MusicianFollowsActivity.this);
						ListScrollUtil.setListViewHeightBasedOnChildren(fansList, MusicianFollowsActivity.this,0);
					}else{
						noDetailLayout.setVisibility(View.VISIBLE);
						fansList.setVisibility(View.GONE);	
						noSearchIcon.setImageResource(R.drawable.icon_no_fans);
						noDetailTxt.setText("暂时没有粉丝~");	
					}
				}
			}
		};
		myApiTask.setHttpMethod("GET");
		myApiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, mMap);
		myApiTask.setCache(false);
	}
	
	private List<RmdSingerList> singers;
	private ImageView noSearchIcon;
	private TextView noDetailTxt;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The follower's numeric user id becomes a string and is sent as the superId extra, the
		// same key this activity reads for its own subject.
		Utils.showToast(singers.get(position).getMusUser().getUserId() + "", this);
		Intent intent = new Intent(this, NewUserDetailActivity.class);		
		intent.putExtra("superId", singers.get(position).getMusUser().getUserId() + "");
		startActivity(intent);
	}
	
}
