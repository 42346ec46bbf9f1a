/*
 * Lists the musicians of one style chosen in SearchStyleActivity. initView reads the style name
 * ('keyCode') and id ('superId') from the intent and sets up the header. initSwipeBack then
 * requests the musicians for that id, and showMusicers switches between the list and the empty
 * layout.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SubMusicerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.DampingListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SearchStyleMusicerActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 标题与风格名称
	 */
	private TextView titleText,categoryText;
	/**
	 * 风格ID与风格名称
	 */
	private String superId,keyword;
	/**
	 * 音乐人列表
	 */
	private ListView listView;
	/**
	 * 音乐人数据
	 */
	private List<RmdSingerList> musicers = new ArrayList<RmdSingerList>();
	/**
	 * 音乐人列表适配器
	 */
	private SubMusicerAdapter musicerAdapter;

	private RelativeLayout emptyLayout;

	/**
	 * 风格图片
	 */
	private ImageView layoutImage,styleImage;

	private ImageButton searchButton;

	private Button titleButton;

	@Override
	public int getLayoutId() {
		return  R.layout.fact_style_musicer;
	}

	@Override
	public void initView(View view) {

		// The widget is a DampingListView but is used only through the ListView field.
		listView = (DampingListView)view.findViewById(R.id.sub_musicer_list);

		searchButton = (ImageButton)view.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);

		titleButton= (Button)view.findViewById(R.id.app_name);
		titleButton.setVisibility(View.GONE);

		categoryText = (TextView)view.findViewById(R.id.list_layout_txt);
		
		layoutImage = (ImageView)view.findViewById(R.id.list_layout_img);
		layoutImage.setVisibility(View.GONE);
		
		styleImage = (ImageView)view.findViewById(R.id.style_img);
		
		titleText = (TextView)view.findViewById(R.id.user_name);
		
		// These extra names match what SearchStyleActivity.onChildClick puts; both are null if the
		// starting intent omits them.
		keyword = getIntent().getStringExtra("keyCode");
		superId = getIntent().getStringExtra("superId");

		// When present, 'styleImg' must be the decimal text of a drawable resource id, since it
		// goes through Integer.parseInt; non-numeric text throws NumberFormatException.
		if (getIntent().getStringExtra("styleImg") == null){
			styleImage.setVisibility(View.GONE);
		}else {
			styleImage.setVisibility(View.VISIBLE);
			styleImage.setImageResource(Integer.parseInt(getIntent().getStringExtra("styleImg")));
		}

		titleText.setText("搜索音乐人");
		// The style name is shown under the fixed title text.
		categoryText.setText(keyword);

		emptyLayout = (RelativeLayout)view.findViewById(R.id.no_detail_layout);

	}

	@Override
	public void initSwipeBack(Context context) {

		// Uses the superId that initView read, so initView must have run before this.
		loadMusicers(superId);
		super.initSwipeBack(context);

	}


	/**
	 * 按风格加载音乐人
	 */
	private void loadMusicers(String superId) {
		
		SortedMap<String, String> params = new TreeMap<String, String>();
		
		params.put("", "iosUser_getMusicerByClassify2.do?");
		params.put("superId=", superId);
		// Requests page 1 with countPage 100 in a single call; no further pages are requested
		// here.
		params.put("page=", "1");
		params.put("countPage=", "100");
		ApiTask loadMusicers = new ApiTask(SearchStyleMusicerActivity.this){
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);


				// On a null result or missing data, showMusicers is not called, and neither the
				// list nor the empty layout changes.
				if (result != null &&result.get("data")!=null) {
					musicers = Utils.getResults(SearchStyleMusicerActivity.this, result, RmdSingerList.class);
					showMusicers();
				}
			}
			
		};
		loadMusicers.setHttpMethod("GET");
		loadMusicers.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
		
	}
	/**
	 * 显示音乐人列表，无数据时显示空页面
	 */
	private void showMusicers() {
		// An empty list from the server shows the empty layout instead; otherwise a new adapter is
		// built over the whole list.
		if (musicers.size() > 0){

			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			musicerAdapter = new SubMusicerAdapter(this, musicers,0);
			listView.setAdapter(musicerAdapter);

		}else {

			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
        // The title bar's search_btn acts as the back button here.
        case R.id.search_btn:
            finish();
            break;
        }
	}
	
}
