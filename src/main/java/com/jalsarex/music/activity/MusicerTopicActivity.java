/*
 * Lists the topics of one musician, named by the superId and musicer_name intent extras.
 * initSwipeBack calls loadTopics, which sends a GET through ApiTask. On data it either shows the
 * topics with a TopicAdapter2 or reveals the no-topic layout. Tapping a row opens
 * TopicDetailsActivity with that topic's id, read from the topics list that the response filled.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.TopicAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicerTopicActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private RelativeLayout searchLayout;
	private ImageButton searchBtn;
	private Button appNameBtn;
	private TextView userName;
	private ListView topicList;
	private String superId;
	private List<BroadCastSubject> topics;
	private TopicAdapter2 topicAdapter;
	private RelativeLayout noTopicLayout;
	private String musicerName;
	
	@Override
	public int getLayoutId() {
		return R.layout.fact_topic;
	}

	@Override
	public void initView(View view) {
		searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.GONE);
		searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appNameBtn = (Button) view.findViewById(R.id.app_name);
		appNameBtn.setVisibility(View.GONE);
		userName = (TextView) view.findViewById(R.id.user_name);
		superId = getIntent().getStringExtra("superId");
		musicerName = getIntent().getStringExtra("musicer_name");
		topicList = (ListView) view.findViewById(R.id.topic_list);
		noTopicLayout = (RelativeLayout) view
				.findViewById(R.id.no_topic_layout);
		// A missing musicer_name extra becomes the text "null" in this title through string
		// concatenation.
		userName.setText(musicerName + "的专题");
	}

	@Override
	public void initSwipeBack(Context c) {
		// Topics are fetched once, when the swipe-back setup runs.
		loadTopics(superId);
		super.initSwipeBack(c);
	}

	/**
	 * 查询乐人专题列表
	 * 
	 * @param superId
	 */
	private void loadTopics(String superId) {
		SortedMap<String, Object> signParams = new TreeMap<String, Object>();
		// The TreeMap sorts the empty key first, so the endpoint entry comes before "superId=".
		signParams.put("", "subjectAction_getMusicSub.do?");
		signParams.put("superId=", superId);

		ApiTask apiTask = new ApiTask(this) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// With no result or no data, neither the list nor the no-topic layout changes.
				if (result != null && result.get("data") != null) {
					topics = Utils.getResults(MusicerTopicActivity.this,
							result, BroadCastSubject.class);
					if (topics.size() > 0) {
						showTopics(topics);
					} else {
						noTopicLayout.setVisibility(View.VISIBLE);
					}
				}

			}
		};
		apiTask.setHttpMethod("GET");
		apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, signParams);
	}

	private void showTopics(List<BroadCastSubject> topics) {
		topicAdapter = new TopicAdapter2(this, topics, null);
		topicList.setAdapter(topicAdapter);
		// The click listener is attached only once topics exist, so onItemClick indexes the same
		// list the adapter shows.
		topicList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The search button closes this screen.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TopicDetailsActivity.class);
		// The topic id is turned into a String through concatenation, because TopicDetailsActivity
		// receives it as the "commId" extra.
		intent.putExtra("commId", topics.get(position).getId() + "");
		startActivity(intent);
	}

}
