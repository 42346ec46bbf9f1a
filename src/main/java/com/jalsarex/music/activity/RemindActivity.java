/*
 * Shows the signed-in user's reminders as a paged list of 20 per request and opens whatever each
 * reminder points at. The kind of reminder comes from the launching intent's "Type" extra.
 * onResume resets to page 1 and reloads; each pull-up requests the next page, and showReminds
 * appends it, rebuilds the adapter and advances the page counter. Tapping an unread reminder first
 * asks the server to mark it read, and only opens its target once that call reports success; read
 * reminders open at once. Pull-down only closes the refresh indicator.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MessageRemindAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.CommentPerson;
import com.jalsarex.music.entity.MessageRemind;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 介绍：消息界面
 */
public class RemindActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener{

	private ImageButton searchBtn;
	private Button appNameButton;
	private TextView userNameText;
	private PullableListView remindList;  
	private PullToRefreshLayout refreshLayout; 
	/**
	 * Full list bound to the adapter; a first-page load replaces it and later pages extend it.
	 */
	private List<MessageRemind> reminds;
	/**
	 * Holds only the most recent later page until showReminds appends it to reminds.
	 */
	private List<MessageRemind> newReminds;
	
	/**
	 * Next page to request, starting at 1. showReminds raises it after each non-empty result, so
	 * an empty later page leaves it unchanged and the next pull asks for the same page again.
	 */
	private int page=1;
	private RelativeLayout noDetailLayout;
	private TextView noDetailText;
	
	@Override
	public int getLayoutId() {
		return R.layout.fact_remind;
	}

	@Override
	public void initView(View view) {
		
        searchBtn = (ImageButton)view.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);

        appNameButton = (Button)view.findViewById(R.id.app_name);  
        appNameButton.setVisibility(View.GONE);
        
        userNameText = (TextView)view.findViewById(R.id.user_name);  
        userNameText.setText("提醒");
        
        refreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view)); 
        refreshLayout.setOnRefreshListener(this);
        remindList = (PullableListView)view.findViewById(R.id.remind_list);  
        
        List<String> datas = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
			datas.add("消息"+i);
		}
        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);
	}
	
	@Override
	public void initSwipeBack(Context context) {
		super.initSwipeBack(context);
	}
	
	@Override
	protected void onResume() {
		// Reset so that returning to the screen reloads from the first page and the callback takes
		// the replace branch. The launching intent must carry a "Type" string extra, since it is
		// dereferenced here and on every pull-up.
		page = 1;
		loadReminds(""+app.getLoginUserId(this),getIntent().getStringExtra("Type").toString(),""+page);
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
	 * 获取提醒列表
	 */
	private void loadReminds(String userId,String type,String page) {
		// TreeMap keeps its keys sorted, so the empty key holding the endpoint path always comes
		// first, ahead of the named parameters.
		SortedMap<String,String> allNearParams = new TreeMap<String, String>();
		allNearParams.put("", "enlistAction_getPersonRemind.do?");
		allNearParams.put("superId=", userId);
		allNearParams.put("type=", type);
		allNearParams.put("page=", page);
		allNearParams.put("pageCount=", "20");
		ApiTask getNearTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null &&  JSONArray.parseArray(result.get("data").toString()).size() > 0) {
					// Reads the field when the reply arrives, not the page value that was sent.
					// After the first load showReminds has already moved it to 2, so every later
					// reply is treated as an extra page.
					if(RemindActivity.this.page > 1){
					    newReminds = Utils.getResults(RemindActivity.this, result, MessageRemind.class);
					}else{
					    reminds = Utils.getResults(RemindActivity.this, result, MessageRemind.class);
					    if(reminds.size() == 0){
						   noDetailLayout.setVisibility(View.VISIBLE);
						   noDetailText.setText("还没有提醒");
					    }
					}
				    showReminds();
				} else if (RemindActivity.this.page <= 1) {
					noDetailLayout.setVisibility(View.VISIBLE);
					noDetailText.setText("还没有提醒");
				}
			}
		};
	    getNearTask.setShowProgress(false);
		getNearTask.setHttpMethod("GET");
		getNearTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, allNearParams);
		getNearTask.setCache(false);
	}
	
	private void showReminds() {
        // Example: the first load fills 20 items and leaves page at 2. A pull-up fetches page 2,
        // this branch appends its items, and the selection below becomes (2-1)*20-5 = 15 so the
        // view stays near the old end. Page then moves to 3.
        if(page > 1 && newReminds != null && newReminds.size() > 0){
        	refreshLayout.loadMoreFinish(0);
        	for (int i = 0; i < newReminds.size(); i++) {
        		reminds.add(newReminds.get(i));
    		}
        }
		// A new adapter is built on every call rather than updating the old one, so the list
		// position is reset and then restored by setSelection.
		MessageRemindAdapter remindAdapter = new MessageRemindAdapter(RemindActivity.this,reminds);
        remindList.setAdapter(remindAdapter);
        if(page > 1){
            remindList.setSelection((page-1)*20 - 5);
        }
        remindList.setOnItemClickListener(this);
        page++;
	}
	
    /**
     * 更新提醒状态
     */
	private void markRemindRead(String remindId,final int position) {
		// Sends the reminder id as superId. The item is opened only when the reply has data and
		// code "000000"; any other reply leaves the tap with no further action.
		SortedMap<String, String> allNearParams = new TreeMap<String, String>();
		allNearParams.put("", "enlistAction_doPersonRemind.do?");
		allNearParams.put("superId=",remindId);
		ApiTask getNearTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null &&  result.get("code").toString().equals("000000")) {
						openRemindTarget(position);
					}
				}
			}
		};
		getNearTask.setHttpMethod("GET");
		getNearTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, allNearParams);
		getNearTask.setCache(false);
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	// Ignores taps at positions beyond the loaded reminders.
    	if(position < reminds.size()){
    	    // Status 0 marks an unread reminder. It goes through markRemindRead, which opens the
    	    // target after the server replies; any other status opens directly.
    	    if (reminds.get(position).getRemind().getRemindStatus() == 0) {
    		    markRemindRead(reminds.get(position).getRemind().getRemindId()+"",position);
    	    } else {
    		    openRemindTarget(position);
    	    }
    	}
    }

    public void openRemindTarget(int position){
	    // Type =0  为添加粉丝提醒
	    if (reminds.get(position).getType() == 0) {
		    Intent intent = new Intent(RemindActivity.this,NewUserDetailActivity.class);
		    intent.putExtra("superId", reminds.get(position).getRemind().getUserId() + "");
		    startActivity(intent);
	    } else if  (reminds.get(position).getType() == 1) {
		    if(reminds.get(position).getShare().size() == 0){
		    	Utils.showToast("该动态已被删除", RemindActivity.this);
		    }
	    } else if  (reminds.get(position).getType() == 3) {
		    if(reminds.get(position).getShare().size() == 0){
		    	Utils.showToast("该动态已被删除", RemindActivity.this);
		    }
	    }  else if  (reminds.get(position).getType() == 6) {
	    	Intent intent = new Intent(RemindActivity.this,TopicDetailsActivity.class);
		    intent.putExtra("commId", "" + reminds.get(position).getRemind().getRemindContentid());
            startActivity(intent);
	    } else {
			if (reminds.get(position).getComment() == null) {
				Utils.showToast("当前评论已被删除", RemindActivity.this);
				return;
			}
			// Builds the comment payload from the current user's name, avatar and id plus the
			// reminder's comment, parent comment and remark, then passes it as JSON under
			// "Comment".
			CommentPerson comment = new CommentPerson();
			comment.setName(app.getUserName());
			comment.setComm(reminds.get(position).getComment());
			comment.setSuperComm(reminds.get(position).getSuperComent());
			comment.setImg(app.getHeadImageUrl());
			comment.setUserid(app.getLoginUserId(this)); 
			comment.setUdRemark(reminds.get(position).getUdRemark());
			Intent intent = new Intent(RemindActivity.this, MusicerCommentActivity.class);
			intent.putExtra("superId", reminds.get(position).getComment().getComExt());
			intent.putExtra("superType", reminds.get(position).getComment().getComType() + "");
			intent.putExtra("Comment", com.alibaba.fastjson.JSONObject.toJSONString(comment).toString() );
			startActivity(intent);				
		}
    }
    
	@Override
	public void onPullDownToRefresh(final PullToRefreshLayout layout) {
		 // Pull-down does not reload anything; it only closes the indicator.
		 layout.refreshFinish(0);
	}

	@Override
	public void onPullUpToLoadMore(final PullToRefreshLayout layout) {
		// Requests the current page. showReminds closes the indicator when the page has items, and
		// the delayed message below closes it after 2 seconds whatever the reply.
		loadReminds(""+app.getLoginUserId(this),getIntent().getStringExtra("Type").toString(),""+page);
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				layout.loadMoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}
}
