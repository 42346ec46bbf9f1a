/*
 * Lists the play history of the user named by the "superId" extra. initView reads the extra and
 * requests page 1. loadHistory sends a GET through ApiTask without a progress dialog; on a result
 * carrying data it binds a MusicHistoryAdapter2 and toggles the empty-state layout. Only the first
 * page is requested here.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MusicHistoryAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicHistory;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 播放记录：extra "superId" 为其播放记录要显示的用户
 */
public class MusicHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ListView historyList;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private String superId;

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
        titleText.setText("播放记录");
        historyList = (ListView) view.findViewById(R.id.common_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        emptyText = (TextView) view.findViewById(R.id.no_detail_txt);
        // A missing extra leaves superId null, which is passed on to the request unchanged.
        superId = getIntent().getStringExtra("superId");
        loadHistory(superId, "1");
    }

    /**
     * 加载播放记录，每页20条
     */
    private void loadHistory(String superId, String page) {
        // A TreeMap orders keys by string comparison, so the empty key holding the endpoint path
        // always comes first, followed by countPage=, page= and superId=. Each key already carries
        // its '=' and the path its '?'.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "musicAction_getHistoryIos.do?");
        params.put("superId=", superId);
        params.put("page=", page);
        params.put("countPage=", "20");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // When the request fails or the response lacks data, the list and empty view are
                // left as they were.
                if (result != null && result.get("data") != null) {
                    List<MusicHistory> histories = Utils.getResults(MusicHistoryActivity.this, result, MusicHistory.class);
                    historyList.setAdapter(new MusicHistoryAdapter2(MusicHistoryActivity.this, histories));
                    // An empty history still gets an adapter, and then the empty layout with its
                    // hint is shown over it.
                    if (histories.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("还没有播放记录哦~");
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            finish();
        }
    }
}
