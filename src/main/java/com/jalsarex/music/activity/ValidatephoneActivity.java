/*
 * Binds a phone number to a third-party account: the user enters a number, requests an SMS code,
 * types it back, and the account is registered and then logged in. The phone watcher enables the
 * code button only for a valid 11-digit number, and requestCode stores the expected code and the
 * phone it was sent to. validateAndRegister checks the typed input against both stored values
 * before calling registerThree. That call chains to loadUserInfo and then onLoginSuccess, which
 * closes the screen.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MUSUser;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.TimeButton;
import com.sina.weibo.sdk.utils.MD5;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 绑定手机号
 */
public class ValidatephoneActivity extends BaseActivity implements View.OnClickListener{
	private TimeButton getCodeButton;
	private int countryIndex = 0;
	private Button verifyButton;
	private ImageButton searchButton;
	private TextView titleView;
	private TextView zoneText;
	private Button countryButton;
	private EditText phoneEdit;
	private EditText msgEdit;
	private TextView hintText;
	/**
	 * Set from the server reply in requestCode; until a code has been requested it is null, so no
	 * typed code can match it.
	 */
	private String verifyCode;
	/**
	 * The number the code was sent to; validateAndRegister rejects a later edit, so a code
	 * obtained for one number can't bind another.
	 */
	private String verifiedPhone;
	/**
	 * These five hold intent extras read in initView and are forwarded unchanged to registerThree.
	 */
	private String regOnly;
	private String regType;
	private String imgUrl;
	private String regName;
	private String regSex;

	@Override
	public int getLayoutId() {
		return R.layout.fact_validate_phone;
	}

	@Override
	public void initView(View root) {

		searchButton = (ImageButton) root.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		titleView = (TextView)root.findViewById(R.id.user_name);
		titleView.setText("绑定手机号");
		countryButton = (Button)root.findViewById(R.id.go_to_location);
		countryButton.setOnClickListener(this);
		zoneText = (TextView)root.findViewById(R.id.phone_num_zone);
		phoneEdit = (EditText)root.findViewById(R.id.user_phone_num);
		msgEdit = (EditText)root.findViewById(R.id.edit_msg);
		phoneEdit.addTextChangedListener(phoneWatcher);
		getCodeButton = (TimeButton)root.findViewById(R.id.get_code_btn);
		// Starts disabled; only phoneWatcher turns it on once the number passes validation.
		getCodeButton.setClickable(false);
		getCodeButton.setOnClickListener(this);
		hintText = (TextView)root.findViewById(R.id.verify_phone_text);
		verifyButton = (Button)root.findViewById(R.id.verify_btn);
		verifyButton.setOnClickListener(this);
		
		 regOnly=getIntent().getStringExtra("three.regOnly");
		 regType=getIntent().getStringExtra("three.regType");
		 imgUrl=getIntent().getStringExtra("three.imgUrl");
		 regName=getIntent().getStringExtra("three.regName");
		 regSex=getIntent().getStringExtra("three.regSex");
	}

	private void requestCode(String phone, String type) {
		// The empty key carries the endpoint path, and the other keys include their trailing "=".
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "loginAction_registerMsgPhone.do?");
		params.put("myPhoneYtuw=", phone);
		params.put("msgTypeJalsarex=", type);
		params.put("msgType=", MD5.hexdigest("android3.0"));

		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					// A reply counts as success only when "data" is present and "code" is
					// "000000"; the "msg" field then holds the code the user must type.
					if (result.get("data") != null && result.get("code").equals("000000")) {
						verifyCode = result.get("msg").toString();
						verifiedPhone = phoneEdit.getText().toString();
					} else {
						// On failure "msg" is shown as the error text instead.
						hintText.setText(result.get("msg").toString());
					}

				}

			}

		};
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
	}

	private void registerThree(String phone,String regOnly, String regType, String imgUrl,String regName, String regSex) {
		hintText.setVisibility(View.GONE);
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "iosUser_registerThree.do?");
		params.put("three.regOnly=", regOnly);
		params.put("three.regType=", regType);
		params.put("three.imgUrl=", imgUrl);
		params.put("three.regName=", regName);
		params.put("three.regSex=", regSex);
		params.put("phone=", phone);
		
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// On success the first returned MUSUser's id becomes the superId for loadUserInfo,
				// carrying the registration on to login.
				if (result != null && result.get("data")!=null) {					
						if (result.get("code").equals("000000")) {
							loadUserInfo(Utils.getResults(ValidatephoneActivity.this, result, MUSUser.class).get(0).getUserId() + "", regName, regType, imgUrl);
						} else {
							hintText.setVisibility(View.VISIBLE);
							hintText.setText(result.getString("msg").toString());
						}

				}

			}

		};
		task.setShowProgress(false);	
		task.setHttpMethod("POST");				
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}   
	
	/**
	 * Only superId is sent to the server; the other parameters go unused here.
	 */
	private void loadUserInfo(String superId,String regName,String regType,String imgUrl) {	
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "iosUser_getMusicerInfo2.do?");
		params.put("superId=", superId);         
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null&&result.get("data")!=null) {	
					  onLoginSuccess(Utils.getResults(ValidatephoneActivity.this, result,
							  NewUser.class));
				}

			}

		};
		task.setShowProgress(false);	
		task.setHttpMethod("GET");				
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	private void onLoginSuccess(List<NewUser> users) {
		// A user type of 3 is stored app-wide as "0" and every other type as "1".
		if(users.get(0).getUserType() == 3){
			app.setUserType("0");			
		}else {
			app.setUserType("1");
		}

		TextView name = new TextView(this);
		ImageView userAvatar = new ImageView(this);
		// Only the first user in the list is read, so an empty list would throw here.
		app.setNickName(users.get(0).getNickName());
		Utils.showToast("登录成功",this);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_btn :
			finish();
			break;
		case R.id.get_code_btn :
			// A missing text yields an empty string; the "0" argument is sent as the message type.
			requestCode(phoneEdit.getText() == null ? "" : phoneEdit.getText().toString(), "0");
			break;
		case R.id.go_to_location :
			Intent intent = new Intent(this,ChooseCuntryActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.verify_btn :
			validateAndRegister();
			break;
		}		
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				countryIndex = 1;
				zoneText.setText("+01");
				countryButton.setText("美国");
			}
		}
		else if (resultCode == RESULT_FIRST_USER) {
			if (requestCode == 0) {
				countryIndex = 0;
				countryButton.setText("中国");
				zoneText.setText("+86");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private TextWatcher phoneWatcher = new TextWatcher() {
		String text = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    // Any edit disables the code button first, so it stays off unless afterTextChanged
		    // validates the new text.
		    getCodeButton.setClickable(false);
		}

		@Override
		public void afterTextChanged(Editable s) {
			text = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString();
			hintText.setVisibility(View.VISIBLE);
			if(Utils.isEmpty(text)){
				hintText.setText("请输入手机号码");				
			}else {
				// The length check runs before Utils.isMobileNO, so a 10- or 12-digit entry is
				// rejected even if that check would accept it.
				if (text.length() != 11 || !Utils.isMobileNO(text)) {
					hintText.setText("请输入有效的手机号");
				} else {
					hintText.setVisibility(View.GONE);
					hintText.setText("");
					getCodeButton.setClickable(true);
				}
			}
		}
	};
	
	/**
	 * The checks run in this order and stop at the first failure, each showing its own message:
	 * empty phone, bad format, empty code, wrong code, then a phone different from the one the
	 * code was sent to.
	 */
	private void validateAndRegister() {
		
		String phone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString();
		String code = msgEdit.getText() == null ? "" : msgEdit.getText().toString();
		hintText.setVisibility(View.VISIBLE);
		if(Utils.isEmpty(phone)){
			hintText.setText("请输入手机号码");
			return;			
		}else {
			if (!(phone.length() == 11 && Utils.isMobileNO(phone))) {
				hintText.setText("手机号码格式不正确，请重新输入");
				return;
			}
		}
		
		if(Utils.isEmpty(code)){
			hintText.setText("请输入验证码");
			return ;
		}
		// Comparing against verifyCode makes this fail whenever no code has been received yet.
		if(!code.equals(verifyCode)){
			hintText.setText("验证码不正确，请重新输入");
			return ;
		}
		if(!phone.equals(verifiedPhone)){
			hintText.setText("手机号码不正确，请确认后再操作");
			return ;
		}
		
		hintText.setVisibility(View.GONE);
		hintText.setText("");
		// The hint is hidden before the request; registerThree shows it again only if the server
		// reports an error.
		registerThree(phone,regOnly,regType,imgUrl,regName,regSex);
		
	}

}
