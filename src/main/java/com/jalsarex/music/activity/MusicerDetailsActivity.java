/*
 * Shows a musician's profile: description, nickname, company and a member list. initView binds the
 * views and stores the "superId" extra, and initSwipeBack starts loadMusicerInfo, which sends that
 * id in a GET request. The response fills the text views from its first entry and builds the
 * member list adapter from that entry's members. The back button finishes the activity.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MemberListAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 音乐人详情
 */
public class MusicerDetailsActivity extends BaseActivity implements
		 View.OnClickListener{
	

    private ImageButton backBtn;
    private Button appNameBtn;
    private TextView detailsText,musicerName,companyName,titleText;
    private List<RmdSingerList> singerList = new ArrayList<RmdSingerList>();
    private ListView crewList;
    private MemberListAdapter adapter; 
    /**
     * Musician id taken from the intent and sent as superId in the info request.
     */
    String superId;
    @Override
    public int getLayoutId() {
        return  R.layout.fact_musicer_details;
    }
    
    @Override
    public void initView(View view) {
        backBtn = (ImageButton) view.findViewById(R.id.search_btn);
        backBtn.setOnClickListener(this);
        appNameBtn = (Button) view.findViewById(R.id.app_name);
        appNameBtn.setVisibility(View.GONE);
        detailsText = (TextView) view.findViewById(R.id.musicer_detials_txt);
        crewList = (ListView) view.findViewById(R.id.musicer_crew_list);
        musicerName = (TextView) view.findViewById(R.id.musicer_name);  
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("音乐人详情");
        companyName = (TextView) view.findViewById(R.id.commpany_name);
        superId=getIntent().getStringExtra("superId");
        
    }
    
   
    @Override
    public void initSwipeBack(Context context) {
        // The request is started here rather than in initView; it reads superId, which initView
        // stores.
        loadMusicerInfo();
        super.initSwipeBack(context);

    }
    
    // 获取音乐人信息
    private void loadMusicerInfo() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosUser_getMusicerInfo.do?");
        params.put("superId=", superId);
        ApiTask s = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if(result != null && result.get("data") != null){
                    // Only the first result is used; an empty data list is skipped.
                    singerList = Utils.getResults(MusicerDetailsActivity.this, result,RmdSingerList.class);
                    if (singerList.isEmpty()) {
                        return;
                    }
                    detailsText.setText(singerList.get(0).getUdMark());
                    musicerName.setText(singerList.get(0).getUdNickname());
                    companyName.setText(singerList.get(0).getUdCompany());
                    // The first entry's member list feeds the crew ListView through a new
                    // MemberListAdapter.
                    adapter = new MemberListAdapter(MusicerDetailsActivity.this, singerList.get(0).getMenbers());
                    crewList.setAdapter(adapter);
                }
            }
        };
        // GET request carrying the action path under the empty key and the musician id under
        // "superId=".
        s.setHttpMethod("GET");
        s.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.search_btn:
            finish();
            break;
        }
    }
}
