/*
 * Shows the topic list for the musician whose id comes in the musicianId intent extra. initView
 * binds the views, reads the extras and adds a footer to the list. initSwipeBack starts
 * loadSubjects, whose OkHttp callback reads the body on its own thread, then parses and displays
 * it on the UI thread. A non-empty result goes through showSubjects, and an empty one shows a
 * no-topics message.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SubjectAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.BroadCastSubject;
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

public class MusicianTopicActivity extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.search_btn)
	private ImageButton searchButton;
	@Bind(R.id.user_name)
	private TextView userNameText;
	@Bind(R.id.musician_album_list)
	private ListView subjectList;
	@Bind(R.id.no_detail_layout)
	private RelativeLayout noDetailLayout;
	@Bind(R.id.no_detail_txt)
	private TextView noDetailText;
	
	private SubjectAdapter subjectAdapter;
	private List<BroadCastSubject> subjects;
	private String musicianId;
	/**
	 * Starts as "0", but initView overwrites it with the Code extra, which is null when that extra
	 * is absent.
	 */
	private String code = "0";
	
	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_topic;
	}

	@Override
	public void initView(View view) {
		ViewBinder.bind(this);
		searchButton.setOnClickListener(this);
		userNameText.setText("艺人志");
		musicianId = getIntent().getStringExtra("musicianId");
		subjectList.setFocusable(false);
		code = getIntent().getStringExtra("Code");
		
		// The footer is added here, before showSubjects sets any adapter.
		View footview = getLayoutInflater().inflate(R.layout.iv_footview, null);
		subjectList.addFooterView(footview);
	}

	@Override
	public void initSwipeBack(Context context) {
		loadSubjects(musicianId);
		super.initSwipeBack(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Network failures are ignored, and only a reply with a non-null data field changes the view.
	 */
	private void loadSubjects(String userId) {
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		sortedMap.put("", "app/v1/subject/list?");
		sortedMap.put("musicianId=", userId);
		OkHttpManager.getRequest(this, sortedMap, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on the callback thread; only the string crosses to the UI
				// thread, and the body is closed after the Runnable is posted.
				final String body = response.body().string();
				MusicianTopicActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject json = JSON.parseObject(body);
						if (json != null && json.get("data") != null ) {
							
							subjects = Utils.getResults(MusicianTopicActivity.this, json, BroadCastSubject.class);
							
							if(subjects.size() > 0){
								subjectList.setVisibility(View.VISIBLE);
								noDetailLayout.setVisibility(View.GONE);
								showSubjects(subjects);
							}else {
								subjectList.setVisibility(View.GONE);
								noDetailLayout.setVisibility(View.VISIBLE);
								noDetailText.setText("暂时没有专题");
							}
						}
					}
				});
				
				if (response.body() != null) {  
		            response.body().close();  
		        }  
			}
		});
	}

	/**
	 * Creates a new adapter on each load, and the height helper is called after setAdapter so it
	 * works on the new rows.
	 */
	private void showSubjects(List<BroadCastSubject> subjects2) {
		subjectAdapter =new SubjectAdapter(subjects2);
		subjectList.setAdapter(subjectAdapter);
		ListScrollUtil.setListViewHeightBasedOnChildren(subjectList,MusicianTopicActivity.this,0);
	}

}
