/*
 * Lists the activities of one musician. initView titles the screen with the "musicer_name" extra
 * and loads by the "superId" extra. loadActivities issues a GET through ApiTask, keeps the parsed
 * list in actives and binds an ActiveListAdapter over it, showing the empty layout when the list
 * is empty. Tapping a row opens ActDetailsActivity for that row's activity id.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ActiveListAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 音乐人的活动：extra "superId" 音乐人id，"musicer_name" 音乐人名
 */
public class MusicerActiveActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView activeList;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Shared between the loader and onItemClick. List-view positions index into it because the
     * adapter is built from this same list.
     */
    private List<ActiveList> actives;

    @Override
    public int getLayoutId() {
        return R.layout.fact_common_list;
    }

    @Override
    public void initView(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        TextView titleText = (TextView) view.findViewById(R.id.user_name);
        // String concatenation turns a missing name extra into "null" before the suffix.
        titleText.setText(getIntent().getStringExtra("musicer_name") + "的活动");
        activeList = (ListView) view.findViewById(R.id.common_list);
        activeList.setOnItemClickListener(this);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        emptyText = (TextView) view.findViewById(R.id.no_detail_txt);
        loadActivities(getIntent().getStringExtra("superId"));
    }

    /**
     * 查询音乐人的活动列表
     */
    private void loadActivities(String superId) {
        // The empty key holds the endpoint path and sorts before superId= in the TreeMap.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "activeAction_getMusicerActivity.do?");
        params.put("superId=", superId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A failed request or missing data leaves the list and empty view untouched.
                if (result != null && result.get("data") != null) {
                    actives = Utils.getResults(MusicerActiveActivity.this, result, ActiveList.class);
                    activeList.setAdapter(new ActiveListAdapter(MusicerActiveActivity.this, actives));
                    // An empty result still sets an adapter, and then the empty layout with its
                    // hint is shown.
                    if (actives.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("还没有活动");
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ActDetailsActivity.class);
        // The id is passed as a String under "superId"; "" + converts it to its string form.
        intent.putExtra("superId", "" + actives.get(position).getAtiveId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            finish();
        }
    }
}
