/*
 * Shows the comment (or message) list for one item, identified by the "superId" extra, and lets
 * the logged-in user post comments, reply to other users' comments and delete their own. initView
 * reads the intent extras and sets up the header. onResume, a successful send or reply, and
 * pull-up paging all go through loadComments. Its response is merged by showComments into
 * displayComments, which is both what the adapter shows and what item clicks index. A pinned
 * comment passed as a JSON extra is kept at the top, and its duplicate is dropped from server
 * pages. commentMode and replyComId, set by the reply dialog, decide whether the send button posts
 * a comment or a reply.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.CommentAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.CommentPerson;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 音乐人评论
 */

public class MusicerCommentActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	
	private ListView commentList;
	private ImageButton backBtn;
	private TextView titleText,commentNum,likeNumText;
	private Button sendBtn;
	/**
	 * superId is the item whose comments are shown; it is sent as expId when loading and as comExt
	 * when posting. superType is sent as loveType/comType and also picks the title, with "3" and
	 * "4" handled specially. replyComId holds the comId of the comment being replied to while
	 * commentMode is 1.
	 */
	private String superId,flag,superType,replyComId;
	/**
	 * Rows as returned by the server for the first page.
	 */
	private List<CommentPerson> comments = new ArrayList<CommentPerson>();
	/**
	 * What the adapter shows and what item positions index. On page 1 it is the optional pinned
	 * topComment followed by the server rows minus its duplicate, and later pages are appended. It
	 * is rebuilt as a new list on each first-page load.
	 */
	private List<CommentPerson> displayComments = new ArrayList<CommentPerson>();
	private CommentAdapter adapter;
	private RelativeLayout noDetailLayout;
	private PullToRefreshLayout refreshLayout;
	private EditText commentEdit;
	/**
	 * Pinned comment parsed from the "Comment" extra. It starts as an empty CommentPerson and is
	 * pinned only when getComm() is non-null, so the empty default is never shown.
	 */
	private CommentPerson topComment = new CommentPerson();
	/**
	 * 1-based page last requested. It is reset to 1 before every full reload and incremented by
	 * pull-up, and showComments reads it to choose between replacing the list and appending to it.
	 */
	private int currentPage = 1;
	private RelativeLayout musicLayout,musicImgLayout;
	private UseImageView musicImg;
	private TextView musicName,musicMarks,toMusicAct;
	private int commentMode=0;   //0:普通评论 1:回复
	/**
	 * Set only from the "likeNum" extra and shown in likeNumText; it stays empty when the extra is
	 * absent.
	 */
	private String likeNum="";   //顶的数量
	@Override
    public int getLayoutId() {
        return  R.layout.fact_comment;
    }
    
    @Override
    public void initView(View view) {
        commentList = (ListView) view.findViewById(R.id.comment_list);
        backBtn = (ImageButton) view.findViewById(R.id.search_btn);
        backBtn.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.user_name);
        superId=getIntent().getStringExtra("superId");
        // superType is dereferenced with equals right below and again in showComments, so the
        // caller must always pass the "superType" extra.
        superType=getIntent().getStringExtra("superType");
        commentNum = (TextView) view.findViewById(R.id.comment_num);
        likeNumText = (TextView) view.findViewById(R.id.like_num);
        if(superType.equals("3")){
        	 titleText.setText("留 言");
        }else{
            titleText.setText("评 论");
        }
       
        commentEdit = (EditText) view.findViewById(R.id.keyboard_edit);
        commentEdit.addTextChangedListener(textWatcher);
        sendBtn = (Button) view.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        
        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        
        // The "Comment" extra is a JSON string that fastjson deserialises into the pinned comment;
        // without it, topComment keeps its empty default.
        if(getIntent().getStringExtra("Comment") != null){
        	topComment = JSONObject.parseObject(getIntent().getStringExtra("Comment").toString(), CommentPerson.class);
        }
        
        if(getIntent().getStringExtra("likeNum") != null){
        	likeNum=getIntent().getStringExtra("likeNum");
            likeNumText.setText("喜欢:"+likeNum);
        }
        musicLayout=(RelativeLayout)view.findViewById(R.id.music_layout);
      	musicImgLayout=(RelativeLayout)view.findViewById(R.id.music_img_layout);
    	toMusicAct=(TextView)view.findViewById(R.id.to_music_act);
    	musicLayout.setOnClickListener(this);
    	musicImg=(UseImageView)view.findViewById(R.id.music_img);
    	musicName=(TextView)view.findViewById(R.id.music_name);
    	musicMarks=(TextView)view.findViewById(R.id.sub_music_marks);
        // For superType "4" with a non-empty "musicMusic" extra, the song header shows the name,
        // the artist and album text, and a cover loaded asynchronously that falls back to the
        // no-image drawable.
        if(superType.equals("4")&&getIntent().getStringExtra("musicMusic")!=null&&!getIntent().getStringExtra("musicMusic").equals("")){
          	titleText.setText("单曲评论");
          	musicLayout.setVisibility(View.VISIBLE);
          	musicName.setText(getIntent().getStringExtra("musicMusic"));
          	musicMarks.setText("来自"+getIntent().getStringExtra("musicMusicer")+"的专辑"+"\n"+getIntent().getStringExtra("musicAlb"));
        	new AsyncImageLoader(this).showImageAsync(musicImg,"https://www.music-app.example/"+getIntent().getStringExtra("musicImg"),R.drawable.icon_music_noimg);
         }else if(superType.equals("4")&&(getIntent().getStringExtra("musicMusic")==null||getIntent().getStringExtra("musicMusic").equals(""))){
        	// For superType "4" without a song name, the same header becomes a plain link: fixed
        	// 50dip height, 150 px top margin, cover hidden and toMusicAct shown. Tapping it still
        	// opens the music detail screen with superId.
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.dimen_50_dip));
     		params.setMargins(0, 150, 0, 0);
     		musicLayout.setLayoutParams(params);
         	musicLayout.setVisibility(View.VISIBLE);
         	toMusicAct.setVisibility(View.VISIBLE);
         	musicImgLayout.setVisibility(View.GONE);
         }
    }
    
    @Override
    public void initSwipeBack(Context context) {
        super.initSwipeBack(context);
    }
    
    @Override
    protected void onResume() {
        // Reloads page 1 each time the activity comes to the front, so returning from login or
        // from the music detail screen refreshes the list and resets paging.
        currentPage = 1;
        loadComments("1");
        super.onResume();
    }
    
    
    @Override
    public void onClick(View v) {
    	
        switch (v.getId()) {
        case R.id.search_btn:
            finish();
            break;
            
        case R.id.send_btn:
            // Sending needs a logged-in user; otherwise redirectToLogin opens a login screen, and
            // onResume reloads the list when the user comes back.
            if (!app.isLoggedIn(this)){
            	 redirectToLogin(); 	
        	}else{
                if(Utils.isEmpty(commentEdit.getText().toString())){
                    Utils.showToast("您还未输入任何内容", this);
                }else if(commentEdit.getText().toString().length() > 140){
                	Utils.showToast("您所编辑的评论字数超出长度限制,请精简评论内容", this);
                }else{
                    // commentMode stays 1 after a reply is chosen until a reply request returns
                    // "000000". Until then every send goes to sendReply with the stored
                    // replyComId.
                    if(commentMode == 0){
                        sendComment("" + app.getLoginUserId(this), superId, commentEdit.getText().toString());
                    }else{
                        sendReply("" + app.getLoginUserId(this), superId, commentEdit.getText().toString(), replyComId);
                    }
                    // The box is cleared and the hint reset at once, before the request finishes,
                    // so the typed text is not kept if the request fails.
                    commentEdit.setText("");
                    commentEdit.setHint("编辑评论");
                }
            }
            break;
         case R.id.music_layout:
        		Intent intent=new Intent(this,MusicDetailActivity.class);
        		// The item id itself is passed as the music id, which matches the song header
        		// shown only for superType "4".
        		intent.putExtra("MusicId", superId);
        		intent.putExtra("MusicName", getIntent().getStringExtra("musicMusic"));
        		startActivity(intent);
        		break;
        }
        
    }
    
    // 获取评论列表
    private void loadComments(String pageNum) {
        // Each key carries its query name with a trailing '=', and the empty key holds the action
        // path; the whole map is handed to ApiTask as its only argument.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "activeAction_getShowComment.do?");
        // superId here is the logged-in user id, while the item id goes in expId. 50 rows per page
        // are requested.
        params.put("superId=", "" + app.getLoginUserId(this));
        params.put("expId=", superId);
        params.put("loveType=", superType);
        params.put("page=", pageNum);
        params.put("countPage=", "50");
        ApiTask s = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // Responses that are null or lack "data" are ignored, and the current list stays
                // as it was.
                if(result != null && result.get("data") != null){
                    showComments(result);
                }
            }
        };
        s.setHttpMethod("GET");
        s.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        s.setCache(false);
    }
    
    private void sendComment(String UserId, String ActId, String Comment) {
        commentEdit.setText("");
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "activeAction_doIosInsertComment.do?");
        // The author id goes in superId and the item id in comment.comExt, with superType as
        // comment.comType.
        params.put("superId=",UserId);
        params.put("comment.comType=", superType);
        params.put("comment.comExt=", ActId);
        params.put("comment.comDetail=", Comment);
        ApiTask s = new ApiTask(this) {
            @Override
            protected void onPostExecute(com.alibaba.fastjson.JSONObject result) {
                super.onPostExecute(result);
                // When "code" is "000000", the server message is shown, the keyboard closed and
                // page 1 reloaded so the new comment appears. Any other code only shows the server
                // message, and a response without a code is ignored.
                if(result != null){
                    if(result.get("code") != null){
                        if(result.get("code").equals("000000")){
                            Utils.showToast(result.get("msg").toString(), MusicerCommentActivity.this);
                            hideSoftKeyboard(commentEdit);
                            currentPage = 1;
                            loadComments("1");
                        }else{
                            Utils.showToast(result.get("msg").toString(), MusicerCommentActivity.this);
                        }
                    }
                }
            }
        };
        s.setShowProgress(false);
        s.setHttpMethod("POST");
        s.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        s.setCache(false);
    }
    
    private void sendReply(String UserId, String ActId, String Comment, String Dispose) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "activeAction_doIosInsertCommentReplay.do?");
        params.put("superId=", UserId);
        params.put("comment.comType=", superType);
        params.put("comment.comExt=", ActId);
        params.put("comment.comDetail=", Comment);
        // superComId carries the comId chosen in the reply dialog, passed in as replyComId.
        params.put("superComId=", Dispose);
        ApiTask s = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                
                if(result != null){
                    // Unlike sendComment, a reply that returns "000000" also puts commentMode back
                    // to 0, so the next send is a plain comment again.
                    if(result.get("code").equals("000000")){
                        Utils.showToast(result.get("msg").toString(), MusicerCommentActivity.this);
                        commentMode = 0;
                        hideSoftKeyboard(commentEdit);
                        currentPage = 1;
                        loadComments("1");
                    }else{
                        Utils.showToast(result.get("msg").toString(), MusicerCommentActivity.this);
                    }
                }
            }
        };
        s.setShowProgress(false);
        s.setHttpMethod("POST");
        s.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        s.setCache(false);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            final int position, long id) {
        // Compares with ==, so if getUserid returns a boxed value, the result depends on identity
        // rather than value. Own comments offer delete, others offer reply. Position indexes
        // the displayed list.
        if(displayComments.get(position).getUserid() == app.getLoginUserId(this)){
            showDeleteDialog(position);
        }else{
            showReplyDialog(position);
        }
    }
    
    
    // 回复评论
    private void showReplyDialog(final int position) {
        // The dialog reuses the sex-selection layout: the first option is hidden, the second
        // becomes the reply action and ll_cancel closes the dialog.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = this.getLayoutInflater().inflate(
                R.layout.dialog_sex_select, null);
        LinearLayout liMan = (LinearLayout) view.findViewById(R.id.ll_sex_man);
        liMan.setVisibility(View.GONE);
        LinearLayout liWoman = (LinearLayout) view
                .findViewById(R.id.ll_sex_woman);
        TextView tv = (TextView) view.findViewById(R.id.bottom_selector);
        tv.setText("回 复");
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialog.show();
        liWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches the input into reply mode; nothing is sent until the send button
                // is pressed. position is read now, against whatever displayComments holds at this
                // moment.
                commentMode = 1;
                // The comId is stored as a string, so comId 42 gives replyComId "42".
                replyComId = "" + displayComments.get(position).getComm().getComId();
                commentEdit.setHint("回复：" + displayComments.get(position).getComm().getComUsername());
                dialog.dismiss();
            }
        });
        LinearLayout liCancel = (LinearLayout) view
                .findViewById(R.id.ll_cancel);
        liCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    
    // 删除评论
    private void showDeleteDialog(final int position) {
        // Same dialog layout as the reply one, with the second option labelled delete; it is
        // offered only for the user's own comments.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = this.getLayoutInflater().inflate(
                R.layout.dialog_sex_select, null);
        LinearLayout liMan = (LinearLayout) view.findViewById(R.id.ll_sex_man);
        liMan.setVisibility(View.GONE);
        LinearLayout liWoman = (LinearLayout) view.findViewById(R.id.ll_sex_woman);
        TextView tv = (TextView) view.findViewById(R.id.bottom_selector);
        tv.setText("删 除");
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialog.show();
        liWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment's comId and its displayed position are both passed, so the row can
                // be removed locally once the server agrees, without a reload.
                deleteComment("" + displayComments.get(position).getComm().getComId(), position);
                dialog.dismiss();
            }
        });
        LinearLayout liCancel = (LinearLayout) view
                .findViewById(R.id.ll_cancel);
        liCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    
    private void deleteComment(String CmtId, final int position) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "activeAction_doDelComment.do?");
        // The comment id is sent under superId; no user id goes with the delete request.
        params.put("superId=", CmtId);
        ApiTask s = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                
                if(result != null){
                    if(result.get("code").toString().equals("000000")){
                        Utils.showToast("删除成功", MusicerCommentActivity.this);
                        // Removes by the displayed position and then rebinds the adapter to
                        // the displayed list.
                        displayComments.remove(position);
                        adapter = new CommentAdapter(MusicerCommentActivity.this, displayComments);
                        commentList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // When the last row is deleted, the empty-state layout is shown while the
                        // list stays visible but empty.
                        if(displayComments.size() == 0){
                            noDetailLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Utils.showToast(result.get("msg").toString(), MusicerCommentActivity.this);
                    }
                }
            }
        };
        s.setHttpMethod("GET");
        s.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        s.setCache(false);
    }
    
    /**
     * Merges one page response into displayComments and redraws. On page 1 both lists are
     * replaced: with a pinned comment of comId 7 and server rows 5, 7, 9, displayComments becomes
     * [pinned 7, 5, 9]. On later pages rows are appended, again skipping comId 7. The pull-up is
     * finished with 0 when rows arrived and with 1 when the page was empty.
     */
    private void showComments(JSONObject page) {
        List result = null;
        if (currentPage == 1) {
            comments = Utils.getResults(this, page, CommentPerson.class);
            displayComments = new ArrayList<CommentPerson>();
            if(topComment != null && topComment.getComm() != null){
	            displayComments.add(topComment);
	            // 跳过与置顶评论重复的条目
	            for (int i = 0; i < comments.size(); i++) {
	            	// Duplicates of the pinned comment are matched by comId alone and skipped.
	            	if (topComment.getComm()!= null && comments.get(i).getComm().getComId() == topComment.getComm().getComId()) {
	                    
	                } else {
	                    displayComments.add(comments.get(i));
	                }
	            }
            }else{
            	for (int i = 0; i < comments.size(); i++) {
                        displayComments.add(comments.get(i));
                }
            }
            
        } else if (currentPage > 1) {
            // result stays null on page 1, and the block at the end only reads it when currentPage
            // is above 1.
            result = Utils.getResults(this, page, CommentPerson.class);
            if (result.size() > 0) {
                refreshLayout.refreshFinish(0);
                for (int i = 0; i < result.size(); i++) {
                	if(topComment != null && topComment.getComm() != null && ((CommentPerson) result.get(i)).getComm().getComId() == topComment.getComm().getComId()) {
                        
                    } else {
                    	displayComments.add((CommentPerson) result.get(i));
                    }
                }
            } else {
                refreshLayout.refreshFinish(1);
            }
        }
        // With nothing to show, the pull-to-refresh view is made invisible and the empty-state
        // layout shown in its place.
        if(displayComments == null || displayComments.size() <= 0){
            refreshLayout.setVisibility(View.INVISIBLE);
            noDetailLayout.setVisibility(View.VISIBLE);
        }else{
        	if(superType.equals("3")){
        		// The count shown comes from the response's "url" field, not from the list size.
        		// Type "3" labels it as messages, any other type as comments.
        		commentNum.setText("留言: " + page.get("url").toString());
        	}else{
        		commentNum.setText("评论: " + page.get("url").toString());
        	}
            
            refreshLayout.setVisibility(View.VISIBLE);
            noDetailLayout.setVisibility(View.GONE);
            // A new adapter is set on every load, which resets the list position; the selection
            // below places the list again for later pages.
            adapter = new CommentAdapter(this, displayComments);
            commentList.setAdapter(adapter);
            commentList.setOnItemClickListener(this);
        }
        if(currentPage > 1){
            if(result.size() > 0){
                // After a non-empty later page the list jumps to (currentPage - 1) * 8 - 5: page 2
                // gives row 3 and page 3 gives row 11. After an empty page it jumps to the end.
                commentList.setSelection((currentPage - 1) * 8 - 5);
            }else{
                commentList.setSelection(displayComments.size());
            }
        }
    }
    
    @Override
    public void onPullDownToRefresh(final PullToRefreshLayout view) {
        // Pull-down does not reload anything; after 2000 ms the refresh is finished with status 1.
        // Reloads happen in onResume and after a send or reply.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                view.refreshFinish(1);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }
    
    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout view) {
        // currentPage advances before the request, and showComments reads it when the response
        // arrives to decide to append.
        currentPage ++;
        loadComments("" + currentPage);
    }
    
    @Override
    public void redirectToLogin() {
        Utils.showToast("您还未登录，请登录后进行操作", this);
        // A stored login_token of "LOGINED" sends the user to the welcome-back screen with the
        // saved login type; otherwise the other login screen opens. Both use the slide-down
        // animation.
        String LoginToken = app.getPreference("login_token");
        if(!Utils.isEmpty(LoginToken) && LoginToken.equals("LOGINED")){
            Intent intent = new Intent(this, WelcomeBackActivity.class);
            intent.putExtra("LoginType", "" + app.getLoginType(this));
            startActivity(intent);
        }else{
            startActivity(new Intent(this, WeChatLoginActivity.class));
        }
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }

    /**
     * Only afterTextChanged acts: each edit that leaves more than 140 characters shows a toast, so
     * typing past the limit repeats it on every keystroke. Sending is blocked separately in
     * onClick.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
        		int after) {
        	
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
        		int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 提示字数限制
            if (commentEdit.getText().length() > 140) {
		        Utils.showToast("您所编辑的评论长度超出字符限制,请精简评论内容",MusicerCommentActivity.this);
            }
        }
    };
}
