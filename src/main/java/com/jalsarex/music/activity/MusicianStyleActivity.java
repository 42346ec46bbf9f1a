/*
 * Lists musicians whose labels match the style passed in the intent. initView binds the annotated
 * views, sets the title and clears the app's refresh flag. initSwipeBack then starts
 * loadMusicians, which sends a request through OkHttpManager. The response body is read on the
 * callback thread and parsed on the UI thread, where the list is filled or an empty-state message
 * is shown.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MusicianAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RecommendMusician;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicianStyleActivity extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.search_btn)
	private ImageButton searchButton;
	@Bind(R.id.user_name)
	private TextView userNameText;
	@Bind(R.id.musician_fans_list)
	private ListView fansList;
	@Bind(R.id.no_detail_layout)
	private RelativeLayout noDetailLayout;
	@Bind(R.id.icon_no_search)
	private ImageView noSearchIcon;
	@Bind(R.id.no_detail_txt)
	private TextView noDetailText;
	
	private String style;
	private List<RecommendMusician> musicians;

	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_fans;
	}

	@Override
	public void initView(View view) {
		// Must run before any @Bind field is used; the listener setup on the next line depends on
		// it.
		ViewBinder.bind(this);
		searchButton.setOnClickListener(this);
		style = getIntent().getStringExtra("style");
		userNameText.setText("相似风格的音乐人");
		app.setRefreshFlag(false);
	}

	@Override
	public void initSwipeBack(Context context) {
		loadMusicians(style);
		super.initSwipeBack(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// On this screen the search button acts as a back button and closes the screen.
		case R.id.search_btn:
			finish();
			break;

		default:
			break;
		}
	}

	
	/**
	 * The labels value is taken from the style field, which is also the value initSwipeBack passes
	 * in.
	 */
	private void loadMusicians(String style) {
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		sortedMap.put("", "app/v1/musician/list?");
		sortedMap.put("labels=", this.style);
		OkHttpManager.getRequest(this, sortedMap, new Callback() {

			// Network failures leave the screen unchanged.
			@Override
			public void onFailure(Call call, IOException e) {
				
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here on OkHttp's callback thread, since Android does not allow
				// network reads on the UI thread; only the resulting string is handed to the
				// Runnable.
				final String body = response.body().string();
				MusicianStyleActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Parsing happens on the UI thread. A body that is not JSON throws there,
						// and that response is ignored.
						JSONObject json;
						try {
							json = JSON.parseObject(body);
						} catch (JSONException e) {
							return;
						}
						if (json != null && json.get("data") != null ) {

							musicians = Utils.getResults(MusicianStyleActivity.this, json, RecommendMusician.class);
							
							// An empty result swaps in the no-fans icon and message in place of
							// the list.
							if(musicians.size() > 0){
								MusicianAdapter musicAdapter = new MusicianAdapter(MusicianStyleActivity.this, musicians);
								noDetailLayout.setVisibility(View.GONE);
								fansList.setVisibility(View.VISIBLE);
								fansList.setAdapter(musicAdapter);
								ListScrollUtil.setListViewHeightBasedOnChildren(fansList,MusicianStyleActivity.this,0);
							}else {
								fansList.setVisibility(View.GONE);
								noDetailLayout.setVisibility(View.VISIBLE);
								noSearchIcon.setImageResource(R.drawable.icon_no_fans);
								noDetailText.setText("暂时没有用户~");
							}
						}
					}
				});
				
				// Closing runs right after the Runnable is posted. The Runnable holds only the
				// string already read, so it does not need the open body.
				if (response.body() != null) {  
		            response.body().close();  
		        }  
			}
		});
	}
	
}
