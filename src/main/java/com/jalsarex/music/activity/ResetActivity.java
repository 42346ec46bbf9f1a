/*
 * Runs the forgotten-password flow. The user types a phone number, the server is asked whether
 * that number is registered, and only then does the code button become clickable. Requesting a
 * code stores the code and phone taken from the server's reply. The reset button compares the
 * typed code and current phone against those stored values before opening UpdateActivity in
 * password-reset mode. All validation messages share one tip view, which is hidden when a check
 * passes.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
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
import com.jalsarex.music.widget.TimeButton;
import com.sina.weibo.sdk.utils.MD5;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 介绍：忘记密码界面
 */
public class  ResetActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton searchBtn;
	private Button appNameButton;
	private TextView userNameText;
	private Button resetButton;
	private TimeButton codeButton;
	private TextView tipText;
	private TextView resetPwdText;
	
	private EditText phoneEdit;
	private EditText codeEdit;
	/**
	 * Set only by a successful code reply and null until then, so any typed code fails the match
	 * in validateAndReset.
	 */
	private String expectedCode;
	/**
	 * Phone text captured when the code reply arrived; a number edited after requesting the code
	 * no longer matches it.
	 */
	private String expectedPhone;
	
	private TextWatcher phoneWatcher = new TextWatcher() {
		String phoneText = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// Every edit disables the code button until checkPhoneRegistered enables it again for
			// the new number.
			codeButton.setClickable(false);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			tipText.setVisibility(View.VISIBLE);
			phoneText = ResetActivity.this.phoneEdit.getText() == null ?"":ResetActivity.this.phoneEdit.getText().toString();
			if(Utils.isEmpty(phoneText)){
			    tipText.setText("请输入手机号码");
			}else if(phoneText.length() != 11 || !Utils.isMobileNO(phoneText)){
			    tipText.setText("手机号码格式不正确，请重新输入");
			}else{
			    tipText.setText("");
			    tipText.setVisibility(View.GONE);
			    // A registration check is sent for every edit that leaves a well-formed number.
			    checkPhoneRegistered(phoneText);
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.fact_reset_pwd;
	}

	@Override
	public void initView(View view) {
		
        searchBtn = (ImageButton)view.findViewById(R.id.search_btn);
        appNameButton = (Button)view.findViewById(R.id.app_name);  
        appNameButton.setVisibility(View.GONE);
        userNameText = (TextView)view.findViewById(R.id.user_name);  
        userNameText.setText("忘记密码");
        resetButton = (Button) view.findViewById(R.id.reset_pwd_btn);
        tipText = (TextView) view.findViewById(R.id.update_text);
        codeButton = (TimeButton) view.findViewById(R.id.get_code_btn);
        resetPwdText = (TextView) view.findViewById(R.id.reset_pwd_txt);
        
        phoneEdit = (EditText) view.findViewById(R.id.user_phone_num);
        codeEdit = (EditText) view.findViewById(R.id.edit_key_code);
        codeButton.setClickable(false);
        
        phoneEdit.addTextChangedListener(phoneWatcher);
        searchBtn.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
	}
	
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break;
		case R.id.reset_pwd_btn:
			validateAndReset();
			break;
		case R.id.get_code_btn:
			// Sends whatever is in the phone field with flag "0". The button is only clickable
			// after the registration check has enabled it.
			requestPhoneCode(phoneEdit.getText() == null ?"":phoneEdit.getText().toString(), "0");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order and stops at the first failure: phone present, phone well-formed, code
	 * present, code equals expectedCode, phone equals expectedPhone. Example: the user requests a
	 * code for one number, changes the field to another valid number and types the right code; the
	 * last check fails.
	 */
	private void validateAndReset() {
		String PhoneNum = phoneEdit.getText() == null ?"":phoneEdit.getText().toString();
		String KeyCode = codeEdit.getText() == null ?"":codeEdit.getText().toString();
		tipText.setVisibility(View.VISIBLE);
		if(Utils.isEmpty(PhoneNum)){
			tipText.setText("请输入手机号码");
		}else if(PhoneNum.length() != 11 || !Utils.isMobileNO(PhoneNum)){
			tipText.setText("手机号码格式不正确，请重新输入");
		}else{
			if(Utils.isEmpty(KeyCode)){
				tipText.setText("请输入验证码");
			}else if(!KeyCode.equals(expectedCode)){
	            tipText.setText("验证码不正确，请重新输入");
			}else if(!PhoneNum.equals(expectedPhone)){
	            tipText.setText("手机号码不正确，请确认后再操作");
			}else{
			    tipText.setText("");
			    tipText.setVisibility(View.GONE);
			    openPasswordUpdate();
			}
		}
	}
	
	private void checkPhoneRegistered(String phone) {
		SortedMap<String,String> allNearParams = new TreeMap<String, String>();
		allNearParams.put("", "loginAction_checkUsername.do?");
		allNearParams.put("musUser.userName=", phone);
		ApiTask getNearTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// Code "000000" shows the not-registered message and keeps the code button
					// disabled. Code "100001" with a msg enables the button. Other replies change
					// nothing.
					if (result.get("data") != null &&  result.get("code").equals("000000")) {	
					    tipText.setText("该手机号还未在本平台注册过");
					    tipText.setVisibility(View.VISIBLE);
					    codeButton.setClickable(false);
					} else if(result.get("data") != null &&  result.get("code").equals("100001"))  {
						if(result.get("msg") != null){
							tipText.setVisibility(View.GONE);
							codeButton.setClickable(true);
						}else{
							tipText.setVisibility(View.VISIBLE);
						    tipText.setText("未返回正确数据，请稍后重试");
						}
					} 
				}
			}
		};
	    getNearTask.setShowProgress(false);
		getNearTask.setHttpMethod("POST");
		getNearTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, allNearParams);
		getNearTask.setCache(false);
	}
	
	private void requestMsgCode(String username, String msgType) {
		SortedMap<String,String> allNearParams = new TreeMap<String, String>();
		allNearParams.put("", "loginAction_registerMsg.do?");
		allNearParams.put("userName=", username);
		allNearParams.put("msgType=", msgType);
		ApiTask getNearTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null &&  result.get("code").equals("000000")) {				
   					    // The code and the phone are both taken at reply time, so later edits to
   					    // the field do not move expectedPhone.
   					    expectedCode = result.get("msg").toString();
   					    expectedPhone = ResetActivity.this.phoneEdit.getText().toString();
					} else {
						Utils.showToast(result.get("msg").toString(), ResetActivity.this);
					}
				}
			}
		};
		getNearTask.setHttpMethod("POST");
		getNearTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, allNearParams);
	}
	
	private void requestPhoneCode(String mobile, String flag) {
		SortedMap<String,String> allNearParams = new TreeMap<String, String>();
		allNearParams.put("", "loginAction_registerMsgPhone.do?");
		allNearParams.put("myPhoneYtuw=", mobile);
		allNearParams.put("msgTypeJalsarex=", flag);
		// msgType carries the MD5 hex digest of a fixed string rather than a plain type value.
		allNearParams.put("msgType=", MD5.hexdigest("android3.0"));
		ApiTask getNearTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// A reply with data and a non-empty code is handled here. "000000" stores the
					// code and the current phone; any other code shows the server message both in
					// the tip and as a toast. Anything else gets a generic error toast.
					if (result.get("data") != null &&  !result.get("code").equals("")) {	
   					    if(result.get("code").equals("000000")){
   					    	tipText.setVisibility(View.GONE);
   	   					    expectedCode = result.get("msg").toString();
   	   					    expectedPhone = ResetActivity.this.phoneEdit.getText().toString();
   					    }else{
   					    	tipText.setVisibility(View.VISIBLE);
   	                        tipText.setText(result.get("msg").toString());
  						    Utils.showToast(result.get("msg").toString(), ResetActivity.this);
   					    }
					} else {
						Utils.showToast("后台返回数据错误,请稍后重试。。。", ResetActivity.this);
					}
				} 
			}
		};
		getNearTask.setHttpMethod("POST");
		getNearTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, allNearParams);
	}
	
	/**
	 * Passes the phone in reset mode and finishes, so Back from the next screen does not return
	 * here.
	 */
	private void openPasswordUpdate() {
		Intent intent = new Intent(this, UpdateActivity.class);
		intent.putExtra("updateType", "pwd_reset");
		intent.putExtra("updatePhone",phoneEdit.getText().toString() );
		startActivity(intent); 
		finish();
	}
	
}
