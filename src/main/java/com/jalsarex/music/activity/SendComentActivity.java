/*
 * Lets the user write a comment on a target, or a reply to an existing comment, and posts it to
 * the server. The 'Type' extra decides which. '0' sets the new-comment title and makes the send
 * button call sendComment. Any other value sets the reply title and calls sendReply with the
 * 'superComId' extra. The target's id and type come from the 'superId' and 'superType' extras, and
 * the logged-in user's id goes in the request's superId parameter.
 */
package com.jalsarex.music.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.SortedMap;
import java.util.TreeMap;

public class SendComentActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 返回按钮
	 */
	private ImageButton backButton;
	private TextView countText;
	private TextView titleText;
	private TextView nickText;
	/**
	 * 评论按钮
	 */
	private ImageButton commonButton;
	/**
	 * 发送按钮
	 */
	private Button sendButtonHidden,sendButton;
	
	private EditText contentInput;
	/**
	 * 评论类型与评论对象ID
	 */
	private String targetType,targetId;
	
	
	 @Override
	  public int getLayoutId(){
	    return R.layout.fact_send_private_letter;
	}

	@Override
	public void initView(View view) {

		backButton = (ImageButton)view.findViewById(R.id.search_btn);
		backButton.setOnClickListener(this);

		commonButton = (ImageButton)view.findViewById(R.id.btn_common);
		commonButton.setVisibility(View.GONE);

		sendButtonHidden = (Button)view.findViewById(R.id.app_name);
		sendButtonHidden.setVisibility(View.GONE);
		sendButton = (Button)view.findViewById(R.id.btn_send);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(this);

		titleText = (TextView)view.findViewById(R.id.user_name);
		// getStringExtra returns null when 'Type' is absent, so the caller must always supply it;
		// '0' means a new comment, anything else a reply.
		if (getIntent().getStringExtra("Type").equals("0")){
			titleText.setText("发送评论"); //标题

		}else {
			titleText.setText("回复评论");
		}

		nickText = (TextView)view.findViewById(R.id.nick_name);
		nickText.setVisibility(View.VISIBLE);
		nickText.setText(Utils.HexStr2str(app.getNickName()));

		contentInput = (EditText)view.findViewById(R.id.edit_letter);
		countText = (TextView)view.findViewById(R.id.text_left);
		contentInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Counts the whole current text; for example, 10 characters show 250 - 10 = 240
				// remaining, and an empty box shows the red empty-content warning instead.
				int number = contentInput.getText().toString().length();
				if (number==0) {
					countText.setText("内容不能为空");
					countText.setTextColor(getResources().getColor(R.color.red));
				} else {
					countText.setText("还可以输入" + (250 - number) + "个字");
					countText.setTextColor(getResources().getColor(R.color.gray_txt_bg));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {
				int index = 0;
				int end = s.length();

				while (end > 0) {
					index++;
					end--;
				}

			}
		});

		contentInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {



			}
		});

		// Read once here; sendComment and sendReply send these fields as the target's id and type.
		targetId = getIntent().getStringExtra("superId");
		targetType = getIntent().getStringExtra("superType");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
		case R.id.search_btn:     //返回
			finish();
			break;
			
		case R.id.btn_send:     //发送评论或者回复
			
			// Blank input shows a toast and sends nothing.
			if (Utils.isEmpty(contentInput.getText().toString())) {
				Utils.showToast("您还未输入任何内容", SendComentActivity.this);
				break;
				
			} else {
				// Type is read from the intent again here rather than from a stored field.
				if (getIntent().getStringExtra("Type").equals("0")){  //评论

                    // The logged-in user's id is passed as the superId argument, and the target id
                    // from the intent as targetId.
                    sendComment(app.getLoginUserId(SendComentActivity.this)+"", targetId, contentInput.getText().toString());

				}else {

                    // A reply also carries the id of the comment being answered, taken from the
                    // 'superComId' extra.
                    sendReply(app.getLoginUserId(SendComentActivity.this)+"", targetId, contentInput.getText().toString(),
                            getIntent().getStringExtra("superComId"));
				}
				
			}

			break;
		
		}	
	}
	
	/**
	 * 发送评论："activeAction_doIosInsertComment.do?"
	 */
	private void sendComment(String superId,String targetId,String targetDetail){
		
		SortedMap<String, String> params = new TreeMap<String, String>();
		
		// The endpoint path is stored under the empty key, and each parameter key already ends in
		// '='.
		params.put("", "activeAction_doIosInsertComment.do?");
		// superId is the sender's user id here; the commented object's id goes in comment.comExt
		// and its type in comment.comType.
		params.put("superId=", superId);
		params.put("comment.comType=", targetType);
		params.put("comment.comExt=", targetId);
		params.put("comment.comDetail=", targetDetail);
		
		ApiTask doSend = new ApiTask(SendComentActivity.this){
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// The server's msg is shown as a toast whatever the code, and only code 000000
				// also closes the screen; a null result shows nothing.
				if (result != null) {
					
					if (result.get("code").equals("000000")){
						Utils.showToast(result.get("msg").toString(), SendComentActivity.this);	
						finish();
					}
					Utils.showToast(result.get("msg").toString(), SendComentActivity.this);	
				}
			}	
		};
		doSend.setHttpMethod("POST");
		doSend.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
		doSend.setCache(false);
		
	}

	/**
	 * 回复评论："activeAction_doIosInsertCommentReplay.do?"
	 */
	private void sendReply(String superId,String targetId,String targetDetail,String superComId){

		SortedMap<String, String> params = new TreeMap<String, String>();

		params.put("", "activeAction_doIosInsertCommentReplay.do?");
		params.put("superId=", superId);
		params.put("comment.comType=", targetType);
		params.put("comment.comExt=", targetId);
		params.put("comment.comDetail=", targetDetail);
		// superComId, the comment being replied to, is the only parameter not shared with
		// sendComment.
		params.put("superComId=",superComId);

		ApiTask doSend = new ApiTask(SendComentActivity.this){
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// Handled the same way as in sendComment: msg is toasted, and code 000000 also
				// finishes the activity.
				if (result != null) {

					if (result.get("code").equals("000000")){
						Utils.showToast(result.get("msg").toString(), SendComentActivity.this);
						finish();
					}
					Utils.showToast(result.get("msg").toString(), SendComentActivity.this);
				}
			}
		};
		doSend.setHttpMethod("POST");
		doSend.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
		doSend.setCache(false);

	}

}
