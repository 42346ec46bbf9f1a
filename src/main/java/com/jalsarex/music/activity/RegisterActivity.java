/*
 * Drives a phone-number sign-up screen. Text watchers on the phone and password fields call
 * validateAndRegister, which checks the form in a fixed order, writes a prompt into registerText,
 * and enables the SMS-code button once the number and passwords pass. Pressing that button posts
 * the number and zone index, and the reply stores the expected code in verifyCode. When the typed
 * code matches, the calls run in order register, login, loadMusicianInfo, onUsersLoaded, and the
 * last one opens the profile editor and closes this screen. Each step is an ApiTask whose
 * onPostExecute starts the next; register and login continue only on code "000000" with non-null
 * data, and loadMusicianInfo needs only non-null data.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.TimeButton;
import com.sina.weibo.sdk.utils.MD5;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RegisterActivity extends BaseActivity implements OnClickListener{

	private ImageButton backButton;				//回退到上个页面按钮
	private TextView titleText;					//标题
	private TextView phoneNumZone;				//国家对应的电话区号
	private Button countryButton;				//所有的国家列表及选择按钮
	private EditText userPhoneEdit;				//输入手机号码
	private EditText passwordEdit;				//输入密码
	private EditText repasswordEdit;			//再次输入密码
	private EditText msgEdit;					//短信验证码
	private TextView registerText;				//显示错误提示
	private TextView registerTxt;
	private TimeButton codeButton;				//获取短信验证码按钮
	private Button appNameButton;				//页面顶部app名称
	private Button registerButton;				//注册按钮

	/**
	 * Sent as the msgType text when a code is requested. onActivityResult sets it to 1 on
	 * RESULT_OK and to 0 on RESULT_FIRST_USER from the country picker.
	 */
	private int zoneIndex = 0;					//点击的电话号码是属于哪个国家的，默认中国
	
	/**
	 * Filled by login and again by loadMusicianInfo; only the first entry is ever read.
	 */
	private List<NewUser> users;				//用户登录信息
	/**
	 * Holds 0 until a code reply is parsed; validateAndRegister compares the typed code with its
	 * decimal text.
	 */
	private int verifyCode;						//服务端给的验证码
	
	@Override
	public int getLayoutId() {
		return R.layout.fact_register;
	}

	@Override
	public void initView(View v) {
		backButton = (ImageButton)v.findViewById(R.id.search_btn);
		appNameButton = (Button) v.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		titleText = (TextView)v.findViewById(R.id.user_name);
		titleText.setText("注 册");
		
		countryButton = (Button)v.findViewById(R.id.go_to_location);
		registerButton = (Button)v.findViewById(R.id.register_in);
		userPhoneEdit = (EditText)v.findViewById(R.id.user_phone_num);
		passwordEdit = (EditText)v.findViewById(R.id.edit_password);
		passwordEdit.addTextChangedListener(passwordWatcher);
		repasswordEdit = (EditText)v.findViewById(R.id.reedit_password);
		repasswordEdit.addTextChangedListener(repasswordWatcher);
		msgEdit = (EditText)v.findViewById(R.id.edit_msg);
		registerTxt = (TextView)v.findViewById(R.id.register_txt);
		registerText = (TextView)v.findViewById(R.id.register_text);
		phoneNumZone = (TextView)v.findViewById(R.id.phone_num_zone);
		codeButton = (TimeButton)v.findViewById(R.id.get_code_btn);
		// The button stays unclickable until validateAndRegister passes the password checks or
		// checkUsername gets a success reply.
		codeButton.setClickable(false);
		userPhoneEdit.addTextChangedListener(phoneWatcher);
		
		registerButton.setOnClickListener(this);
		countryButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		
		case R.id.go_to_location:
			
			// Request code 0 is the only one onActivityResult acts on.
			intent = new Intent(RegisterActivity.this, ChooseCuntryActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.search_btn:
			this.finish();          
			break;
		case R.id.get_code_btn:
			
			// The zone goes out as text, so the default zone sends "0".
			sendVerifyCodeByPhone(userPhoneEdit.getText() == null ? "" : userPhoneEdit.getText().toString(), "" + zoneIndex);
			break;
		case R.id.register_in:
			
			validateAndRegister();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result sets the +01 zone and RESULT_FIRST_USER resets to +86; the returned Intent
		// is never read.
		if(resultCode == RESULT_OK){
			if(requestCode == 0){
				//选择的是国家
				zoneIndex = 1;
				phoneNumZone.setText("+01");
				countryButton.setText("美国");
			}
		}
		else if (resultCode == RESULT_FIRST_USER) {
			if(requestCode == 0)
			{
				zoneIndex = 0;
				countryButton.setText("中国");
				phoneNumZone.setText("+86");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private TextWatcher phoneWatcher = new TextWatcher() {
		
		String text = "";
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// The prompt is shown before every edit and hidden again only after an edit that
			// leaves an 11-digit number passing Utils.isMobileNO.
			registerText.setVisibility(View.VISIBLE);
			registerText.setText("请输入手机号码");
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			text = userPhoneEdit.getText() == null ? "" : userPhoneEdit.getText().toString();
			if(!Utils.isEmpty(text) && text.length() == 11 && Utils.isMobileNO(text)) {
				registerText.setVisibility(View.GONE);
				registerText.setText("");
				// A valid-looking number triggers both the server availability check and a full
				// form validation, so a complete form can register straight from this edit.
				checkUsername(text);
				validateAndRegister();
			}

		}
	};
	
	private TextWatcher passwordWatcher = new TextWatcher() {
		
		String text = "";
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// Called before the edit, getText still holds the old content, so the prompt appears
			// when the field was empty before this keystroke.
			text = passwordEdit.getText() == null ? "" : passwordEdit.getText().toString();
			if(Utils.isEmpty(text)) {
				registerText.setVisibility(View.VISIBLE);
				registerText.setText("请输入密码");
			}
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			// Every password edit revalidates the whole form, which can end in a register call.
			validateAndRegister();
		}
	};
	
	private TextWatcher repasswordWatcher = new TextWatcher() {
		
		String text = "";
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// As with the password field, the old content is read, so the prompt shows when typing
			// starts in an empty field.
			text = repasswordEdit.getText() == null ? "" : repasswordEdit.getText().toString();
			if(Utils.isEmpty(text)) {
				registerText.setVisibility(View.VISIBLE);
				registerText.setText("请确认密码");
			}
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			validateAndRegister();
		}
	};
	
	/**
	 * The checks run top to bottom, and the else-if chain stops at the first failure. For example,
	 * with a number that passes the phone checks and both passwords "abc12", the result is
	 * "密码位数小于6" with the code button still off.
	 */
	private void validateAndRegister() {
		
		String username = userPhoneEdit.getText() == null ? "" : userPhoneEdit.getText().toString();
		String password = passwordEdit.getText() == null ? "" : passwordEdit.getText().toString();
		String repassword = repasswordEdit.getText() == null ? "" : repasswordEdit.getText().toString();
		String userMsg = msgEdit.getText() == null ? "" : msgEdit.getText().toString();
		// Disabling first means any failing branch below leaves the button unclickable.
		codeButton.setClickable(false);
		registerText.setVisibility(View.VISIBLE);
		if(Utils.isEmpty(username)) {
			
			registerText.setText("请输入手机号码");
		}else if(username.length() != 11 || !Utils.isMobileNO(username)) {
			
			registerText.setText("手机号码格式不正确，请重新输入");
		}else if(Utils.isEmpty(password)) {
			
			registerText.setText("请输入密码");
		}else {
			// 此提示不会中断后续校验，可能被后面的提示覆盖
			if(Utils.isValidTagAndAlias(password)){
				
				registerText.setText("只能是数字、英文字母和*_等字符");
			}
			if(Utils.isEmpty(repassword)) {
				
				registerText.setText("请确认密码");
			}else if(password.length() < 6 || repassword.length() < 6) {
				
				registerText.setText("密码位数小于6");
			}else if(!repassword.equals(password)) {
				
				registerText.setText("两次输入的密码不一致，请重新输入");
			}else {
				
				// Each passing validation sends a new availability request, and its reply can
				// disable the code button again.
				checkUsername(username);
				codeButton.setClickable(true);
				if(Utils.isEmpty(userMsg)) {
					
					registerText.setText("请输入验证码");
				}else if(!userMsg.equals(""+verifyCode)) {
					registerText.setText("验证码不正确，请重新输入");
				}else {
					registerText.setVisibility(View.GONE);
					registerText.setText("");
					// The password is sent exactly as typed, with no trimming.
					register(username, password, userMsg);
				}
			}
		}
	}
	
	/**
	 * 根据用户手机号，发送短信给用户
	 */
	private void sendVerifyCodeByName(String username, String msgType) {
		// The TreeMap keeps keys sorted, so the empty key holding the action path comes before
		// every parameter key.
		SortedMap<String, Object> par = new TreeMap<String, Object>();

		par.put("", "loginAction_registerMsg.do?");
		par.put("userName=", username);
		par.put("msgType=", msgType);
		ApiTask task = new ApiTask(RegisterActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {	
				super.onPostExecute(result);
				if(result != null) {
					// The code field is checked only when data is non-null. A success reply must
					// carry a numeric msg, or parseInt throws here.
					if(result.get("data") != null &&  result.get("code").equals("000000")){
						verifyCode = Integer.parseInt(result.get("msg").toString());
					}else {
						if(result.get("msg") != null) {
							Utils.showToast(result.get("msg").toString(), RegisterActivity.this);
						} else{
							
							Utils.showToast("未返回正确数据，请稍后重试", RegisterActivity.this);
						} 

					}
				}
			}
		};
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, par);
		// setCache is called after the task has already been handed to the executor.
		task.setCache(false);
	}
	
	/**
	 * 根据用户手机号，发送短信给用户
	 */
	private void sendVerifyCodeByPhone(String username, String msgType) {
		SortedMap<String, Object> par = new TreeMap<String, Object>();

		par.put("", "loginAction_registerMsgPhone.do?");
		par.put("myPhoneYtuw=", username);
		par.put("msgTypeJalsarex=", msgType);
		// msgType carries an MD5 hex digest of a fixed string, while the zone index travels under
		// msgTypeJalsarex.
		par.put("msgType=", MD5.hexdigest("android3.0"));
		ApiTask task = new ApiTask(RegisterActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {	
				super.onPostExecute(result);
				if(result != null) {
					if(result.get("data") != null &&  result.get("code").equals("000000")){
						// The server's msg becomes the code the user must type; a later reply
						// overwrites an earlier one.
						verifyCode = Integer.parseInt(result.get("msg").toString());
					}else {
						if(result.get("msg") != null) {
							Utils.showToast(result.get("msg").toString(), RegisterActivity.this);
						} else{
							
							Utils.showToast("未返回正确数据，请稍后重试", RegisterActivity.this);
						} 

					}
				}
			}
		};
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, par);
		task.setCache(false);
	}
	
	/**
	 * 根据用户手机号，加载用户是否注册过
	 */
	private void checkUsername(String username) {
		SortedMap<String, Object> par = new TreeMap<String, Object>();

		par.put("", "loginAction_checkUsername.do?");
		par.put("musUser.userName=", username);

		ApiTask task = new ApiTask(RegisterActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {	
				super.onPostExecute(result);
				if(result != null) {
					// A success reply means the number is free: the prompt is hidden and the code
					// button is enabled. Any other reply that has a msg marks the number as taken
					// and disables the button.
					if(result.get("data") != null &&  result.get("code").equals("000000")){

						registerText.setVisibility(View.GONE);
						codeButton.setClickable(true);
					}else {
						if(result.get("msg") != null) {
							codeButton.setClickable(false);
							registerText.setVisibility(View.VISIBLE);
							registerText.setText("该手机号已经被注册过");
							Utils.showToast(result.get("msg").toString(), RegisterActivity.this);
						} else {
							
							Utils.showToast("未返回正确数据，请稍后重试", RegisterActivity.this);
						} 

					}
				}

			}
		};
		// This request runs without a progress indicator; it fires from the phone watcher and from
		// validateAndRegister.
		task.setShowProgress(false);
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, par);
		task.setCache(false);
	}
	
	/**
	 * 用手机号、密码和验证码注册新用户
	 */
	private void register(final String username, final String password, String msgCode) {
		SortedMap<String, Object> par = new TreeMap<String, Object>();

		par.put("", "iosUser_register.do?");
		par.put("userName=", username);
		par.put("userPassword=", password);
		par.put("userUser=", msgCode);

		ApiTask task = new ApiTask(RegisterActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {	
				super.onPostExecute(result);
				if(result != null) {
					// When data is present, code "000015" shows "账号已存在" inline and any other
					// non-success code toasts the server msg.
					if(result.get("data") != null ){

						if(result.get("code").equals("000000")) {
							
							Utils.showToast("注册成功", RegisterActivity.this);
							// A successful registration logs in straight away with the same
							// credentials.
							login(username, password);
						} else if(result.get("code").equals("000015")) {
							
							registerText.setVisibility(View.VISIBLE);
							registerText.setText("账号已存在");
						} else {
							
							Utils.showToast(result.get("msg").toString(), RegisterActivity.this);
						}
					}else {
						
						Utils.showToast(result.get("msg").toString(), RegisterActivity.this);
					}
				}
			}
		};
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, par);
		task.setCache(false);
	}
	
	private void login(final String username, final String password) {
		SortedMap<String, Object> par = new TreeMap<String, Object>();

		par.put("", "iosUser_login.do?");
		par.put("userName=", username);
		par.put("userPassword=", password);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null && result.get("code").equals("000000")) {
						// Utils.getResults turns the reply into NewUser objects, and the first
						// one's id drives the profile lookup.
						users = Utils.getResults(RegisterActivity.this, result, NewUser.class);
						if (users.size() > 0) {
							app.setUserName(username);
							loadMusicianInfo(users.get(0).getId() + "");
						}else {
							Utils.showToast("登录出现问题，请重试", RegisterActivity.this);
						} 
					}else {
						// Failure messages are shown only when app.isShowMessage() is true;
						// otherwise a failed login is silent.
						if (app.isShowMessage() && result.get("msg") != null) {
							Utils.showToast(result.get("msg").toString(), RegisterActivity.this);
						}
					}
				}
			}
		};

		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, par);
		task.setCache(false);
	}

	private void loadMusicianInfo(String userId) {
		SortedMap<String, Object> par = new TreeMap<String, Object>();
		// The profile lookup passes the new user's id as superId.
		par.put("", "iosUser_getMusicerInfo2.do?");
		par.put("superId=", userId);
		ApiTask openTask = new ApiTask(this) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						// The login list is replaced by the profile list, and only its first entry
						// is used.
						users = Utils.getResults(RegisterActivity.this, result, NewUser.class);
						onUsersLoaded(users);
					}  
				}
			}
		};
		// Unlike the earlier calls, this request uses GET and shows no progress indicator.
		openTask.setShowProgress(false);
		openTask.setHttpMethod("GET");
		openTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, par);
		openTask.setCache(false);
	}

	private void onUsersLoaded(List<NewUser> results) {

		// A userType of 3 is stored as "0", and every other value as "1".
		if (results.get(0).getUserType() == 3) {
			app.setUserType("0");
		}else {
			app.setUserType("1");
		}
		
		app.setNickName(results.get(0).getNickName());
		Intent intent;
		intent = new Intent(RegisterActivity.this, EditProfileActivity.class);
		startActivity(intent);
		// Finishing removes the register screen, so going back from the profile editor does not
		// return here.
		finish();
	}

}
