/*
 * Offers a sign-in screen where the WeChat row and the QQ and Weibo buttons start a Umeng OAuth
 * flow, while the phone and register entries open other activities. A successful authorization
 * fetches the platform profile, maps the platform to a numeric type and an id taken from that
 * profile, and sends both to the loginOther endpoint through loginThirdParty. The server either
 * asks for phone validation, which hands the profile to ValidatephoneActivity, or returns a user
 * whose id drives a second request in fetchMusicerInfo. saveLoginUser then stores the user type,
 * nickname and login token, refreshes two home tabs and closes the screen. onResume also closes it
 * whenever the app already reports a login.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MUSUser;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.fragment.DynamicFragment;
import com.jalsarex.music.fragment.NewMineFragment;
import com.jalsarex.music.widget.MyDialog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class WeChatLoginActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout wechatLoginLayout;
	private TextView autoRegisterText;

	private ImageView layoutBg;
	private ImageButton phoneButton, qqButton, weiboButton, closeButton;

	private MyDialog progressDialog;

	private String loginType;
	private Animation bgAnimation;

	@Override
	public int getLayoutId() {

		return R.layout.fact_wechat;
	}


	@Override
	public void initView(View v) {

		layoutBg = (ImageView)v.findViewById(R.id.layout_bg);
		// The scale animation is loaded once here and kept at its end state by setFillAfter, so
		// the enlarged background stays in place after it runs.
		bgAnimation = AnimationUtils.loadAnimation(WeChatLoginActivity.this, R.anim.action_scale_login_bg);
		bgAnimation.setFillAfter(true);

		phoneButton = (ImageButton) v.findViewById(R.id.phone_btn);
		phoneButton.setOnClickListener(this);

		qqButton = (ImageButton) v.findViewById(R.id.qq_btn);
		qqButton.setOnClickListener(this);

		weiboButton = (ImageButton) v.findViewById(R.id.weibo_btn);
		weiboButton.setOnClickListener(this);

		closeButton = (ImageButton) v.findViewById(R.id.finish_layout_btn);
		closeButton.setOnClickListener(this);

		autoRegisterText = (TextView) v.findViewById(R.id.auto_registion_txt);
		autoRegisterText.setOnClickListener(this);

		wechatLoginLayout = (RelativeLayout) v.findViewById(R.id.wechat_login_in);
		wechatLoginLayout.setOnClickListener(this);
		// One dialog is created here and reused for every attempt: authListener shows it in
		// onStart, and each error, cancel or final profile callback dismisses it.
		progressDialog=MyDialog.newInstance(false);

	}
	
	@Override
	public void initContext(Context context, Bundle savedInstanceState) {
		// Clearing first drops any animation still attached to the image, so the scale restarts
		// from its beginning.
		layoutBg.clearAnimation();
		layoutBg.startAnimation(bgAnimation);
	}

	@Override
	protected void onResume() {

		// Checked before super.onResume, so when the user returns to this screen after logging in
		// elsewhere it closes with the slide-down transition instead of showing again.
		if(app.isLoggedIn(WeChatLoginActivity.this)){
			finish();
			overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);
		}
		super.onResume();
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.finish_layout_btn :

				if (loginType == null) {
					finish();
					overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);
				} else {
					finish();
					overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);
				}

				break;
			case R.id.phone_btn :
				Intent intentPhoneLogin = new Intent(WeChatLoginActivity.this, LoginActivity.class);
				startActivity(intentPhoneLogin);
				break;
			case R.id.qq_btn :
				loginType = "QQ";
				// 第三方登录
				UMShareAPI.get(WeChatLoginActivity.this).doOauthVerify(WeChatLoginActivity.this, SHARE_MEDIA.QQ, authListener);
				break;
			case R.id.weibo_btn :
				loginType = "SINA";
				// 第三方登录
				UMShareAPI.get(WeChatLoginActivity.this).doOauthVerify(WeChatLoginActivity.this, SHARE_MEDIA.SINA, authListener);
				break;
			case R.id.wechat_login_in :
				// Any saved WeChat authorization is removed first, so the verify call below starts
				// without an earlier grant.
				UMShareAPI.get(WeChatLoginActivity.this).deleteOauth(WeChatLoginActivity.this, SHARE_MEDIA.WEIXIN, null);
				// 第三方登录
				UMShareAPI.get(WeChatLoginActivity.this).doOauthVerify(WeChatLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
				loginType = "WEIXIN";
				break;
			case R.id.auto_registion_txt :
				Intent intentRegister = new Intent(WeChatLoginActivity.this, RegisterActivity.class);
				startActivity(intentRegister);
				break;

			default :
				break;
		}
	}
	/**
	 * Outer listener for doOauthVerify; onComplete chains a getPlatformInfo call whose own
	 * listener reads the profile map, and the loading dialog stays up across that second call.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			progressDialog.show(getSupportFragmentManager(), "loading");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Utils.showToast("授权成功",WeChatLoginActivity.this);
			UMShareAPI.get(WeChatLoginActivity.this).getPlatformInfo(WeChatLoginActivity.this, platform, new UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA share_media) {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					progressDialog.dismiss();
					int loginTypeMyselft=0;
					String onlyId="";
					// WEIXIN maps to type 1 with the unionid key, QQ to 2 with unionid, SINA to 3
					// with uid. String concatenation turns a missing key into the text null, and
					// any other platform keeps type 0.
					if (platform==SHARE_MEDIA.WEIXIN){

						loginTypeMyselft=1;
						onlyId=""+data.get("unionid");
					}else if (platform==SHARE_MEDIA.QQ){
						loginTypeMyselft=2;
						onlyId=""+data.get("unionid");
					}else if (platform==SHARE_MEDIA.SINA){
						loginTypeMyselft=3;
						onlyId=""+data.get("uid");
					}
					// The profile map is passed along so a new account can be prefilled with its
					// iconurl, name and gender.
					loginThirdParty(onlyId, loginTypeMyselft,data);

				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					Utils.showToast("授权失败2",WeChatLoginActivity.this);

					progressDialog.dismiss();

				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					Utils.showToast("取消",WeChatLoginActivity.this);

					progressDialog.dismiss();

				}
			});

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// Errors and cancellations at either level show a toast and dismiss the dialog,
			// leaving the screen ready for another attempt.
			Utils.showToast("授权失败",WeChatLoginActivity.this);
			progressDialog.dismiss();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Utils.showToast("取消授权",WeChatLoginActivity.this);

			progressDialog.dismiss();

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to UMShareAPI after the base handling, so the SDK can finish
		// the pending authorization and call authListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	/*
	 * QQ,微信.微博 登录
	 */

	private void loginThirdParty(final String onlyId, final int loginType, final Map<String, String> data) {

		// The TreeMap orders entries by key and the empty key sorts before "only=" and "type=", so
		// the endpoint path entry always comes first in the map handed to ApiTask.
		SortedMap<String, String> maps = new TreeMap<String, String>();
		maps.put("", "iosUser_loginOther.do?");
		maps.put("only=", onlyId);
		maps.put("type=", loginType + "");
		ApiTask newtask = new ApiTask(WeChatLoginActivity.this) {

			@Override
			protected void onPostExecute(JSONObject jsonMap) {
				super.onPostExecute(jsonMap);
				// Work continues only for a non-null reply whose code equals "000000"; any other
				// reply ends here with no toast and no navigation.
				if (jsonMap != null && jsonMap.getString("code") != null) {
					if (jsonMap.get("code").equals("000000")) {

						// A url of "1" opens ValidatephoneActivity with the platform id, type and
						// profile fields as three.* extras; any other value is treated as an
						// existing account.
						if (jsonMap.getString("url").equals("1")) {
							Intent intent = new Intent(WeChatLoginActivity.this, ValidatephoneActivity.class);
							intent.putExtra("three.regOnly", onlyId);
							intent.putExtra("three.regType", loginType + "");
							intent.putExtra("three.imgUrl", data.get("iconurl"));
							intent.putExtra("three.regName", data.get("name"));
							// regSex is added only when the profile has a gender: "0" when it
							// equals the value tested here, "1" for anything else.
							if (data.get("gender")!=null){
								if (data.get("gender").equals("男")) {
									intent.putExtra("three.regSex", "0");
								} else {
									intent.putExtra("three.regSex", "1");
								}
							}
							startActivity(intent);
						} else {

							// The first parsed MUSUser supplies the user id that fetchMusicerInfo
							// sends as superId.
							List<MUSUser> userList = Utils.getResults(WeChatLoginActivity.this, jsonMap, MUSUser.class);
							fetchMusicerInfo(userList.get(0).getUserId() + "", loginType, userList.get(0).getUserName());

						}
					}

				}

			}
		};
		newtask.setShowProgress(false);
		newtask.setHttpMethod("GET");
		newtask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
		newtask.setCache(false);

	}

	private void fetchMusicerInfo(final String onlyId, final int loginType, final String musicName) {

		SortedMap<String, String> maps = new TreeMap<String, String>();
		maps.put("", "iosUser_getMusicerInfo2.do?");
		maps.put("superId=", onlyId);
		ApiTask newtask = new ApiTask(WeChatLoginActivity.this) {
			@Override
			protected void onPostExecute(JSONObject jsonMap) {
				super.onPostExecute(jsonMap);
				// saveLoginUser runs only when the reply carries a data field; otherwise the
				// screen stays open.
				if (jsonMap != null && jsonMap.get("data") != null) {
					saveLoginUser(Utils.getResults(WeChatLoginActivity.this, jsonMap, NewUser.class));
				}
			}
		};
		newtask.setShowProgress(false);
		newtask.setHttpMethod("GET");
		newtask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
		newtask.setCache(false);

	}

	// 保存登录用户的信息
	private void saveLoginUser(List<NewUser> results) {

		// A user type of 3 is stored as "0" and every other type as "1"; for example a type of 2
		// stores "1".
		if (results.get(0).getUserType() == 3) {
			app.setUserType("0");
		} else {
			app.setUserType("1");
		}
		app.setNickName(results.get(0).getNickName());
		// Nickname and token are written before refreshHomeTabs and finish, so both are stored by
		// the time the tabs reload and the screen below resumes.
		app.putPreference("login_token", "LOGINED");

		refreshHomeTabs(results.get(0).getId() + "");
		Utils.showToast("登录成功", WeChatLoginActivity.this);
		finish();
		overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);

	}

	/**
	 * 当用户登录后，刷新首页的显示信息
	 * 
	 * @param id 刷新的用户id
	 */
	public void refreshHomeTabs(String id) {
		// fragments6 is a static list on MainViewPager; when it exists, index 3 is cast to
		// NewMineFragment and index 2 to DynamicFragment, and both reload for the new user id.
		if (MainViewPager.fragments6 != null) {
			((NewMineFragment)MainViewPager.fragments6.get(3)).loadAllNum("7", id + "");
			((DynamicFragment) MainViewPager.fragments6.get(2)).loadLikes(id, id, "7");
		}
	}

}
