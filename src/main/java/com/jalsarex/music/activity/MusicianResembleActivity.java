/*
 * Shows musicians similar to the one named by the superId extra, reusing the fan-list layout with
 * a fixed title and the detail line hidden. initView binds the views and creates the image loader,
 * so it must run before initSwipeBack, which uses that loader. initSwipeBack then loads the header
 * image and sends a GET for similar musicians. The callback fills the list with a
 * SubMusicerAdapter when the data array is non-empty, otherwise it shows the empty-state panel.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.adapter.SubMusicerAdapter;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicianResembleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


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
	
	private AsyncImageLoader imageLoader;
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
		// Unlike the follower screen, the title here is fixed and no count is shown, so the detail
		// line is hidden.
		musicianNameView.setText("相似音乐人");
		musicianDetail.setVisibility(View.GONE);
		noDetailTxt = (TextView)view.findViewById(R.id.no_detail_txt);
		noSearchIcon = (ImageView)view.findViewById(R.id.icon_no_search);
		
		app.setRefreshFlag(false);
		// The loader is created here, before initSwipeBack calls it for the header image.
		imageLoader = new AsyncImageLoader(this);
	}

	@Override
	public void initSwipeBack(Context context) {
		imageLoader.showImageAsync(backgroundImg, "https://media.example/" + getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);
		loadSimilar(superId);
		super.initSwipeBack(context);
	}

	
	private void loadSimilar(String superId){
		SortedMap<String, String> mMap = new TreeMap<String, String>();
		mMap.put("", "musicerAction_getMusicersByUserId.do?");
		mMap.put("superId=", superId);
		ApiTask myApiTask = new ApiTask(this){
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				if(json != null){			
					// The data field must parse as a non-empty JSON array to fill the list. A null
					// response leaves the screen as it was.
					if((json.get("data") != null)&&JSONArray.parseArray(json.get("data").toString()).size() > 0){
						musicians = Utils.getResults(MusicianResembleActivity.this, json, RmdSingerList.class);
						fansList.setAdapter(new SubMusicerAdapter(MusicianResembleActivity.this, musicians, 0));
						// Rows register this activity as their item listener once the list has an
						// adapter.
						fansList.setOnItemClickListener(MusicianResembleActivity.this);
						ListScrollUtil.setListViewHeightBasedOnChildren(fansList, MusicianResembleActivity.this,0);
					}else{
						noDetailLayout.setVisibility(View.VISIBLE);
						fansList.setVisibility(View.GONE);	
						noSearchIcon.setImageResource(R.drawable.icon_no_fans);
						noDetailTxt.setText("暂时没有用户~");	
					}
				}
			}
		};
		myApiTask.setHttpMethod("GET");
		myApiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, mMap);
		myApiTask.setCache(false);
	}
	
	/**
	 * This holds the parsed similar musicians and is assigned only when the reply has a non-empty
	 * data array.
	 */
	private List<RmdSingerList> musicians;
	private ImageView noSearchIcon;
	private TextView noDetailTxt;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}
	
}
