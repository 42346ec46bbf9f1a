/*
 * Runs the login screen, which offers three ways in: account plus password, phone plus SMS code,
 * or third-party OAuth through UMShareAPI. Each way posts a sorted parameter map with
 * OkHttpManager and parses the JSON reply with fastjson on the UI thread. On success it stores the
 * returned token under jalsarex_token and calls fetchUserInfo, which saves the user and ends in
 * saveUserType closing the page. The fields smsLoginMode and sentPhone are set when a code is
 * requested, and they decide which login request validateAndLogin sends. The register, reset and
 * bind-phone screens are started for a result, and onActivityResult closes this page when any of
 * them reports RESULT_OK.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.entity.dao.TLoginDao;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.widget.MyDialog;
import com.jalsarex.music.ui.MyTextView;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.ClearEditText;
import com.jalsarex.music.widget.TimeButton;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are the request codes for the reset, register and bind-phone screens. onActivityResult
	 * tests against all three, so they must stay distinct from each other.
	 */
	private int resetRequestCode = 12;
	private int registerRequestCode = 13;
	private int bindPhoneRequestCode = 14;

	private ClearEditText usernameEdit;
	private ClearEditText passwordEdit;
	// 手机号验证登录
	private Button smsLoginButton;
	// 获取验证码
	private TimeButton getCodeButton;
	// 返回和显示错误消息
	private ImageButton backButton;
	private MyTextView messageText;
	// 忘记密码和注册
	private TextView forgotPasswordText;
	private TextView registerText;

	private Button loginButton;// 登陆

	private ImageButton wechatButton;// 微信
	private ImageButton qqButton; // qq

	private ImageButton weiboButton;// 微博

	/**
	 * This flag becomes true only in the valid branch of the get-code click. Once it is true,
	 * validateAndLogin routes to loginWithSms and also requires the phone field to still equal
	 * sentPhone.
	 */
	private boolean smsLoginMode = false;// 默认密码登录
	// 登录背景图
	private ImageView backgroundImage;
	private Animation backgroundAnimation;
	// 登录标题
	private TextView loginTitleText;
	private MyDialog progressDialog;

	/**
	 * Holds WEIXIN, QQ or SINA after a third-party button is pressed. fetchUserInfo has an int
	 * parameter of the same name that shadows this field inside that method.
	 */
	private String loginType;// 第三方登录类型
	/**
	 * Holds the phone number that the last SMS code was requested for. It is written only when the
	 * number passes the length and format checks.
	 */
	private String lastAccount;
	// 发送验证码的手机号
	private String sentPhone;
	private String deviceId;

	@Override
	public int getLayoutId() {

		return R.layout.act_new_login;
	}

	@Override
	public void initView(View view) {
		// finish按钮
		backButton = (ImageButton) view
				.findViewById(R.id.finish_layout_btn);
		backButton.setOnClickListener(this);
		// 图片

		backgroundImage = (ImageView) view.findViewById(R.id.layout_bg);
		// setFillAfter keeps the last scaled frame on screen after the animation ends.
		// clearAnimation runs first so that a fresh start replaces any running animation.
		backgroundAnimation = AnimationUtils.loadAnimation(this,
				R.anim.action_scale_login_bg);
		backgroundAnimation.setFillAfter(true);
		backgroundImage.clearAnimation();
		backgroundImage.startAnimation(backgroundAnimation);

		// 标题
		loginTitleText = (TextView) view.findViewById(R.id.wechat_login_logo);

		// 用户名
		usernameEdit = (ClearEditText) view.findViewById(R.id.username);

		passwordEdit = (ClearEditText) view.findViewById(R.id.password);

		loginButton = (Button) view.findViewById(R.id.log_in);
		loginButton.setOnClickListener(this);

		messageText = (MyTextView) view.findViewById(R.id.login_txt);
		messageText.setVisibility(View.GONE);
		messageText.bringToFront();
		smsLoginMode = false;

		forgotPasswordText = (TextView) view.findViewById(R.id.missing_pwd);
		forgotPasswordText.setOnClickListener(this);

		registerText = (TextView) view.findViewById(R.id.go_to_register);
		registerText.setOnClickListener(this);

		smsLoginButton = (Button) view.findViewById(R.id.get_code_login);
		smsLoginButton.setOnClickListener(this);

		getCodeButton = (TimeButton) view.findViewById(R.id.get_code_btn);
		getCodeButton.setOnClickListener(this);

		wechatButton = (ImageButton) view.findViewById(R.id.wechat_btn);
		wechatButton.setOnClickListener(this);
		qqButton = (ImageButton) view.findViewById(R.id.qq_btn);
		qqButton.setOnClickListener(this);
		weiboButton = (ImageButton) view.findViewById(R.id.weibo_btn);
		weiboButton.setOnClickListener(this);
		// 设置上次登录
		TLoginDao dao = new TLoginDao(this);
		// The account field is prefilled only when at least one stored login exists, and the phone
		// comes from findlogin(2). The "" + concatenation makes a null phone show as the text
		// null.
		if (dao.find() != null && dao.find().size() > 0) {
			usernameEdit.setText(""
					+ dao.findlogin(2).getUserphone());
		}
		// A single dialog is created here and reused for every third-party sign-in. Only
		// authListener and its nested listener show or dismiss it.
		progressDialog = MyDialog.newInstance(false);
		// The device id is read once here. Every login request then sends it as deviceId and also
		// stores it under device_id.
		deviceId = Utils.getDeviceId(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.log_in:
			validateAndLogin(); // 立即登录
			break;
		case R.id.go_to_register:
			startActivityForResult(new Intent(this, NewRegisterActivity.class),
					registerRequestCode);
			break;
		case R.id.missing_pwd:
			startActivityForResult(new Intent(this, NewResetActivity.class),
					resetRequestCode);
			break;
		case R.id.get_code_btn:
			String phone;
			// A null Editable is treated as an empty entry, so the isEmpty check below handles
			// both cases.
			if (usernameEdit.getText() == null) {
				phone = "";
			} else {
				phone = usernameEdit.getText().toString();
			}
			if (Utils.isEmpty(phone)) {
				messageText.setVisibility(View.VISIBLE);
				messageText.setText("请输入手机号码");
				getCodeButton.resetCountdown(true);

			} else if (phone.length() != 11 || !Utils.isMobileNO(phone)) {
				messageText.setVisibility(View.VISIBLE);
				messageText.setText("请输入有效的手机号");
				getCodeButton.resetCountdown(true);
			} else {
				// 发送验证码
				getCodeButton.resetCountdown(false);
				// The number is recorded before the request is sent, so the later login can
				// confirm the code belongs to the phone now in the field.
				sentPhone = phone;
				// 密码输入框切换为验证码输入
				passwordEdit.setText("");
				passwordEdit.setHint("请输入验证码");
				// The password field is reused for the code: it is cleared, given a new hint, and
				// switched to a visible-password variation so the digits show as typed.
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				smsLoginMode = true;
				messageText.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);

				// 获取验证码
				sendSmsCode(phone);

			}

			break;
		case R.id.finish_layout_btn:
			// The back button stores NOTLOGINED under login_token. This is the counterpart of the
			// LOGINED value that saveUserType writes.
			app.putPreference("login_token", "NOTLOGINED");
			closePage();
			break;
		case R.id.get_code_login:
			// This button only reveals the get-code button and changes the title. smsLoginMode
			// stays as it was until a code is actually requested.
			smsLoginButton.setVisibility(View.GONE);
			getCodeButton.setVisibility(View.VISIBLE);
			loginTitleText.setText("验证码登录");

			break;
		case R.id.wechat_btn:
			// Every third-party button starts OAuth with the shared authListener. The SHARE_MEDIA
			// constant passed here is what the nested listener later maps to appType 1, 2 or 3.
			UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN,
					authListener);
			loginType = "WEIXIN";
			break;
		case R.id.qq_btn:
			loginType = "QQ";
			UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ,
					authListener);
			break;
		case R.id.weibo_btn:
			loginType = "SINA";
			UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.SINA,
					authListener);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		getCodeButton.saveState();
		super.onDestroy();
	}

	/**
	 * 发送短信验证码接口
	 * 
	 * @param loginName
	 */
	private void sendSmsCode(String loginName) {
		// The path includes the phone, for example 12345678901 gives
		// app/v1/account/send/sms/12345678901. The same path is sent both as the URL and as the
		// api_url entry.
		SortedMap<String, String> map = new TreeMap<String, String>();
		map.put("api_url", "app/v1/account/send/sms/" + loginName);
		OkHttpManager.postJson("app/v1/account/send/sms/" + loginName, map,
				false, new Callback() {
					// 发送验证码
					public void onResponse(Call call, Response response) throws IOException {

						// The body is read on OkHttp's callback thread. The text view is touched
						// only inside runOnUiThread, because views may be changed only on the UI
						// thread.
						final String body = response.body().string();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JSONObject json = JSON.parseObject(body);
								if (json != null) {

									// Only a reply with success set to false changes the screen. A
									// successful send leaves the message area as it was.
									if (!json.getBoolean("success")) {

										messageText.setText(json
												.get("success")
												.toString());
									}
								}
							}
						});

						if (response.body() != null) {
							response.body().close();
						}

					}

					@Override
					public void onFailure(Call call, IOException e) {

					}
				});
	}

	/***
	 * 校验输入后按验证码或密码登录
	 */
	private void validateAndLogin() {
		// The checks run in order and the first failure shows its message. For example, with
		// smsLoginMode on, code 123456, and the phone edited after the code was sent, the request
		// is skipped and the wrong-number message appears.
		String phone;
		String smsCodeTrue;
		if (usernameEdit.getText() == null) {
			phone = "";
		} else {
			phone = usernameEdit.getText().toString();
		}
		if (passwordEdit.getText() == null) {
			smsCodeTrue = "";
		} else {
			smsCodeTrue = passwordEdit.getText().toString();
		}

		// The message view is made visible before the checks. loginWithSms and loginWithPassword
		// hide it again when a request actually goes out.
		messageText.setVisibility(View.VISIBLE);

		if (Utils.isEmpty(phone)) {
			messageText.setText("请输入手机号");
		} else if (smsLoginMode && Utils.isEmpty(smsCodeTrue)) {
			messageText.setText("验证码不能为空");
		} else if (Utils.isEmpty(smsCodeTrue)) {
			messageText.setText("请输入密码");
		} else if (smsCodeTrue.length() < 6) {
			messageText.setText("密码位数小于6");
		} else if (smsLoginMode && Utils.isEmpty(smsCodeTrue)) {
			messageText.setText("请输入验证码");
		} else if (smsLoginMode && !phone.equals(sentPhone)) {
			messageText.setText("手机号码不正确，请确认后再操作");
		} else {
			TLoginDao dao = new TLoginDao(this);
			// A non-null result from islogin(name, 1) means this account is already stored as
			// logged in. In that case no request is sent and the page closes.
			if (dao.islogin(usernameEdit.getText().toString(),
					1) == null) {
				if (smsLoginMode) {
					// 走验证码登录
					loginWithSms(usernameEdit.getText().toString(),
							passwordEdit.getText().toString());
				} else {// 走密码登录
					loginWithPassword(usernameEdit.getText().toString(),
							passwordEdit.getText().toString());
				}

			} else {
				messageText.setText("当前用户已是登录状态，无需再进行登录操作");
				messageText.setVisibility(View.VISIBLE);
				closePage();
			}
		}
	}

	/***
	 * 手机验证码登录
	 * 
	 * @param loginName
	 * @param smsCode
	 */
	private void loginWithSms(final String loginName, final String smsCode) {
		messageText.setVisibility(View.GONE);
		// device_id is saved before the request is sent, so it is stored whether or not the login
		// succeeds.
		app.putPreference("device_id", deviceId);
		SortedMap<String, String> map = new TreeMap<String, String>();
		String unicodeurl = "/app/v1/account/sms/login";
		map.put("api_url", unicodeurl);
		// loginName: 手机号
		map.put("loginName", loginName);
		// smsCode: 手机验证码
		map.put("smsCode", smsCode);
		map.put("deviceId", deviceId);
		OkHttpManager.postJson(unicodeurl, map, false, new Callback() {
			public void onResponse(Call call, Response response) throws IOException {

				final String body = response.body().string();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject json = JSON.parseObject(body);

						// On success the token arrives in the message field. It is saved, then
						// passed to fetchUserInfo together with loginType 0, the value used for
						// both SMS and password logins.
						if (json.getBoolean("success")) {
							app.putPreference("jalsarex_token", json.get("message")
									.toString());// 很简单，保存token
							// 获取用户信息
							fetchUserInfo(0, loginName, json.get("message")
									.toString());

						} else {
							if (json.get("message") != null) {
								messageText.setText(json.get("message")
										.toString());
								messageText.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				if (response.body() != null) {
					response.body().close();
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}

	/**
	 * 用户名或手机号 登录
	 * 
	 * @param loginName
	 * @param loginPwd
	 */
	private void loginWithPassword(final String loginName, String loginPwd) {
		messageText.setVisibility(View.GONE);
		app.putPreference("device_id", deviceId);
		SortedMap<String, String> map = new TreeMap<String, String>();
		String unicodeurl = "app/v1/account/password/login?";
		map.put("api_url", unicodeurl);
		map.put("loginName", loginName);
		map.put("password", loginPwd);
		map.put("deviceId", deviceId);
		OkHttpManager.postJson(unicodeurl, map, false, new Callback() {

			public void onResponse(Call call, Response response) throws IOException {
				// The raw reply is logged before parsing, so the log shows the server text even
				// when the JSON handling below does not update the screen.
				final String response1 = response.body().string();
				MyLog.d("response", response1);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject json = com.alibaba.fastjson.JSON
								.parseObject(response1);

						// This branch matches the SMS handler: on success the token is saved and
						// the user info is fetched with type 0, and on failure the server message
						// is shown.
						if (json.getBoolean("success")) {
							app.putPreference("jalsarex_token", json.get("message")
									.toString());

							// 登陆成功以后获取用户信息
							fetchUserInfo(0, loginName, json.get("message")
									.toString());

						} else {
							if (json.get("message") != null) {
								messageText.setText(json.get("message")
										.toString());
								messageText.setVisibility(View.VISIBLE);
							}
						}

					}
				});
			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** attention to this below ,must add this **/
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if ((requestCode == resetRequestCode
				|| requestCode == registerRequestCode || requestCode == bindPhoneRequestCode)
				&& resultCode == RESULT_OK) {
			// 注册、重置或绑定成功后关闭当前页面
			closePage();
		}
	}

	/**
	 * 三方登录
	 * 
	 * @param appId
	 * @param appType
	 * @param map
	 */
	private void loginWithThirdParty(final String appId, final int appType,
			final Map<String, String> map) {

		SortedMap<String, String> param = new TreeMap<String, String>();
		String unicodeurl = "app/v1/account/threePart/login?";

		param.put("api_url", unicodeurl);

		param.put("appId", appId);

		// appType is turned into a string for the map, so QQ's 2 is sent as "2".
		param.put("appType", appType+"");

		param.put("deviceId", deviceId);

		OkHttpManager.postJson(unicodeurl, param, false, new Callback() {

			public void onResponse(Call call, Response response) throws IOException {

				final String body = response.body().string();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject json = JSON.parseObject(body);
						MyLog.d("response", body);
						if (json != null) {
							if (json.getBoolean("success")) {
								// 获取用户信息
								app.putPreference("jalsarex_token", json.get("message")
										.toString());// 很简单，保存token

								// The loginName passed on is the current text of the account
								// field, not any name returned by the third-party platform.
								fetchUserInfo(appType,
										usernameEdit.getText().toString(),
										json.get("message").toString());

							} else {

								// 跳转绑定手机页面

								Intent intent = new Intent(NewLoginActivity.this,
										NewBindPhoneActivity.class);
								// When the server does not return success, the bind-phone screen
								// receives the platform id, the type, and the avatar and name from
								// the profile map. regSex is "0" when gender equals 男 and "1" for
								// any other value, and it is left out when gender is absent.
								intent.putExtra("three.regOnly", appId);
								intent.putExtra("three.regType", appType+"");
								intent.putExtra("three.imgUrl", map.get("iconurl"));//头像地址直接传递过去
								intent.putExtra("three.regName", map.get("name"));//用户名
								if(map.get("gender")!=null){
									if(map.get("gender").equals("男")){
										intent.putExtra("three.regSex", "0");
									}else{
										intent.putExtra("three.regSex", "1");
									}
								}
								// Starting the screen with bindPhoneRequestCode lets
								// onActivityResult close this page once binding returns RESULT_OK.
								startActivityForResult(intent, bindPhoneRequestCode);
							}
						}
					}
				});
				if (response.body() != null) {
					response.body().close();
				}

			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}

	/**
	 * OAuth runs in two stages. This listener shows the dialog when authorization starts, and on
	 * completion asks getPlatformInfo for the profile through a nested listener, which then calls
	 * loginWithThirdParty.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			progressDialog.show(getSupportFragmentManager(), "loading");
		}

		@Override
		public void onComplete(final SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			UMShareAPI.get(NewLoginActivity.this).getPlatformInfo(
					NewLoginActivity.this, platform, new UMAuthListener() {

						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
							// The profile-fetch cancel and error callbacks show a toast and
							// hide the loading dialog.
							Utils.showToast("取消授权", NewLoginActivity.this);
							progressDialog.dismiss();
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int action,
								Map<String, String> msg) {

							// The dialog is dismissed before loginWithThirdParty runs, so no
							// loading indicator is shown during the server call.
							progressDialog.dismiss();
							// The platform decides the values: WEIXIN gives type 1 with unionid,
							// QQ gives type 2 with unionid, SINA gives type 3 with uid.
							// Concatenating onto "" turns a missing key into the text null, and
							// any other platform sends type 0 with an empty id.
							int thrtype = 0;
                            String appid="";

							if (platform == SHARE_MEDIA.WEIXIN) {
								thrtype = 1;
                                appid=appid+ msg.get("unionid");
							} else if (platform == SHARE_MEDIA.QQ) {
								thrtype = 2;
                                appid=appid+ msg.get("unionid");
							} else if (platform == SHARE_MEDIA.SINA) {
                                appid=appid+ msg.get("uid");
								thrtype = 3;

							}
							loginWithThirdParty(appid, thrtype, msg);
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action,
								Throwable t) {
							Utils.showToast("授权失败", NewLoginActivity.this);
							progressDialog.dismiss();
						}

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}
					});
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// An authorization error or cancel in this first stage dismisses the dialog and shows
			// a toast, as the nested listener does for the profile stage.
			Utils.showToast("授权失败", NewLoginActivity.this);
			progressDialog.dismiss();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Utils.showToast("取消授权", NewLoginActivity.this);
			progressDialog.dismiss();
		}
	};

	/***
	 * 获取用户信息
	 * 
	 * @param loginType
	 * @param loginName
	 * @param token
	 */
	private void fetchUserInfo(final int loginType, final String loginName,
			final String token) {
		SortedMap<String, String> param = new TreeMap<String, String>();
		String userInfounicodeurl = "app/v1/userInfo/";
		param.put("", userInfounicodeurl);
		OkHttpManager.getRequest(NewLoginActivity.this, param,
				new Callback() {

					public void onResponse(Call call, Response response) throws IOException {

						final String body = response.body().string();
						// response.body() is read above before this check, so a null body would
						// already have failed there.
						if (response.body() != null) {
							MyLog.d(tag, "response:" + body);

							runOnUiThread(new Runnable() {
								public void run() {
									JSONObject json = JSON.parseObject(body);
									if (json != null) {

										// The user is saved only when success is true and data is
										// present. Utils.getResults builds the NewUser list, and
										// its first element supplies the nickname and head image.
										// saveUserType, and with it the closing of the page, runs
										// only if saveLoginUser returns true.
										if (json.getBoolean("success")) {
											if (json.get("data") != null) {
												// 获取成功
												List<NewUser> resultLsit = Utils
														.getResults(
																NewLoginActivity.this,
																json, NewUser.class);
												if (resultLsit != null
														&& resultLsit.size() > 0) {
													if (JalsarexApplication.saveLoginUser(
															NewLoginActivity.this,
															resultLsit,
															loginName,
															resultLsit.get(0)
																	.getNickName(),
															resultLsit.get(0)
																	.getHeadImg(),
															token)) {
														saveUserType(resultLsit);
													}
												}
											} else {
												messageText.setText("返回数据为空");
												messageText
														.setVisibility(View.VISIBLE);
											}
										} else {
											// A failed lookup shows the server's message only when
											// one is present. Otherwise the screen stays
											// unchanged.
											if (json.get("message") != null) {
												messageText.setText(json.get(
														"message")
														.toString());
												messageText
														.setVisibility(View.VISIBLE);
											}
										}

									}
								}
							});

							response.body().close();
						}

					}

					@Override
					public void onFailure(Call call, IOException e) {

					}
				});
	}

	/**
	 * 成功后保存当前用户是否是音乐家
	 * 
	 * @param resultList
	 */
	private void saveUserType(List<NewUser> resultList) {

		// A userType of 3 is stored as "0", and every other value is stored as "1". For example, a
		// user with type 2 ends up as "1".
		if (resultList.get(0).getUserType() == 3) {
			app.setUserType("0");
		} else {
			app.setUserType("1");
		}

		app.setNickName(resultList.get(0).getNickName());
		// Writing LOGINED here marks a completed login, and it is followed by the toast and the
		// page closing.
		app.putPreference("login_token", "LOGINED");
		Utils.showToast("登录成功", this);
		closePage();

	}

	/**
	 * finish is called first, and overridePendingTransition must come right after it so the
	 * slide-down animation applies to this exit. Both edit fields get their keyboard hidden,
	 * because either one may hold focus.
	 */
	private void closePage() {
		finish();
		hideSoftKeyboard(usernameEdit);
		hideSoftKeyboard(passwordEdit);
		// 从上向下滚动过场动画
		overridePendingTransition(R.anim.activity_hold,
				R.anim.activity_down_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's ACTION_DOWN triggers closePage, which gives the same animated exit
		// as the back button. The event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			closePage();
		}
		return super.onKeyDown(keyCode, event);
	}
}
