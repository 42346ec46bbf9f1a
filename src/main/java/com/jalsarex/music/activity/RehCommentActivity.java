/*
 * Lists the comments for one object whose id comes in the "SuperId" extra. initSwipeBack calls
 * loadComments, which runs an ApiTask GET on the shared thread pool. onPostExecute then either
 * fills the ListView with CommentAdapter2 or swaps in the empty-state layout.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.CommentAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.OrderComment;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehCommentActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton searchButton;
    private TextView titleText;
    private Button appNameButton;
    private ListView commentList;
    private String superId;
    private CommentAdapter2 commentAdapter;
    private List<OrderComment> comments;
    private RelativeLayout noDetailLayout;
    private ImageButton placeholderButton;

    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_comment;
    }

    @Override
    public void initView(View statusBar) {
        searchButton = (ImageButton)statusBar.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button)statusBar.findViewById(R.id.app_name);
        titleText = (TextView)statusBar.findViewById(R.id.user_name);
        appNameButton.setVisibility(View.GONE);
        titleText.setText("查看评论");
        commentList = (ListView)statusBar.findViewById(R.id.reh_comment_list);
        superId = getIntent().getStringExtra("SuperId");
        noDetailLayout = (RelativeLayout) statusBar.findViewById(R.id.no_detail_layout);
    }

    @Override
    public void initSwipeBack(Context context) {
        loadComments(superId);
        super.initSwipeBack(context);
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

    private void loadComments(String superId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // A TreeMap iterates in key order, so the entries come out as the empty-key path, then
        // "objectId=", "pageNo=" and "pageSize=". Page 1 with a size of 999 asks for the whole
        // list in one request.
        params.put("", "/v1/evaluate/list?");
        params.put("objectId=", superId);
        params.put("pageNo=", "1");
        params.put("pageSize=", "999");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                // A null json, or a reply without "data", leaves the screen untouched. Only a
                // present "data" field leads to either the list or the placeholder.
                if (json != null) {
                    if (json.get("data") != null) {
                        comments = Utils.getResults(RehCommentActivity.this, json, OrderComment.class);
                        // With no comments, the ListView is hidden and noDetailLayout shown,
                        // rather than binding an empty adapter.
                        if(comments != null && comments.size() > 0){
	                        commentAdapter = new CommentAdapter2(RehCommentActivity.this, comments);
	                        commentList.setAdapter(commentAdapter);
                    	} else {
                    		noDetailLayout.setVisibility(View.VISIBLE);
                    		commentList.setVisibility(View.GONE);
                    	}
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        // THREAD_POOL_EXECUTOR lets this task run alongside other tasks instead of waiting in a
        // serial queue.
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }
}
