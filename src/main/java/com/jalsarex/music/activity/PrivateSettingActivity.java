/*
 * Runs the privacy settings screen: a masked login phone number, a switch for phone-number search,
 * and three switches for third-party account bindings, each first set from four string extras of
 * the launching Intent. Switching a binding on starts UMShareAPI authorization, and authListener
 * passes the resulting platform id to bindThirdParty. Switching one off, or tapping the phone
 * number, goes through showConfirmDialog, whose OK button runs unbindThirdParty or opens
 * VerifyPhoneActivity. The failure callbacks set the toggle back to the state it had before the
 * tap.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.widget.MyDialog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The activity is its own click listener, so one onClick dispatches by view id for the back
 * button, the phone text and all four toggles.
 */
public class PrivateSettingActivity extends BaseActivity implements View.OnClickListener {
    private View dialogView;
    private MyDialog progressDialog;
    
    private ImageButton searchButton;
    private Button appNameButton;
    private TextView userNameText;
    private TextView loginPhoneText;
    
    private ToggleButton notFindToggle;
    private ToggleButton wechatToggle;
    private ToggleButton qqToggle;
    private ToggleButton weiboToggle;
    
    /**
     * Raw Intent extras, read once in initView to set the toggles and not read again afterwards.
     */
    private String phoneFlag;
    private String wechatFlag;
    private String qqFlag;
    private String weiboFlag;
    /**
     * Set only when the stored phone passes Utils.isMobileNO.
     */
    private String phoneNumber;

    @Override
    public int getLayoutId() {
        return R.layout.fact_private_setting;
    }

    @Override
    public void initView(View view) {
        // The shared header is reused: search_btn closes the screen, app_name is hidden and
        // user_name holds the screen title.
        searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button) view.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        userNameText.setText("隐私设置");

        loginPhoneText = (TextView) view.findViewById(R.id.login_phone_number);
        // replace(3, 7, "****") overwrites the characters at indices 3 to 6, so 13812345678 shows
        // as 138****5678; a number that fails isMobileNO leaves the text as the layout defines it.
        StringBuilder builder = new StringBuilder(app.getPhone(this));
        if(Utils.isMobileNO(app.getPhone(this))){
            phoneNumber = app.getPhone(this);
            builder = builder.replace(3, 7, "****");
        	loginPhoneText.setText(builder);
        }
        loginPhoneText.setOnClickListener(this);
        
        notFindToggle = (ToggleButton) view.findViewById(R.id.toggle_not_find);
        notFindToggle.setOnClickListener(this);
        wechatToggle = (ToggleButton) view.findViewById(R.id.toggle_wechat);
        wechatToggle.setOnClickListener(this);
        qqToggle = (ToggleButton) view.findViewById(R.id.toggle_qq);
        qqToggle.setOnClickListener(this);
        weiboToggle = (ToggleButton) view.findViewById(R.id.toggle_weibo);
        weiboToggle.setOnClickListener(this);
        
	    // getStringExtra gives null for an absent extra, and each flag is dereferenced by equals
	    // below, so the caller must supply all four.
	    phoneFlag = getIntent().getStringExtra("PhoneFlag");
	    wechatFlag = getIntent().getStringExtra("WechatFlag");
	    qqFlag = getIntent().getStringExtra("QQFlag");
	    weiboFlag = getIntent().getStringExtra("WeiboFlag");
	    
	    // The phone switch is on only for exactly "1", while each binding switch is on for any
	    // value except "0"; a flag of "2" would check a binding toggle but not the phone one.
	    if (phoneFlag.equals("1")) {
	    	notFindToggle.setChecked(true);
	    }
	    if (!wechatFlag.equals("0")) {
	    	wechatToggle.setChecked(true);
	    }
	    if (!qqFlag.equals("0")) {
	    	qqToggle.setChecked(true);
	    }
	    if (!weiboFlag.equals("0")) {
	    	weiboToggle.setChecked(true);
	    }
	    
        // One dialog instance is shared by all authorization callbacks: onStart shows it and
        // onComplete, onError and onCancel dismiss it.
        progressDialog = MyDialog.newInstance(false);
    }
    
    @Override
    protected void onResume() {
        // Repeats the masking each time the screen returns to the foreground, so a number changed
        // through VerifyPhoneActivity is shown on return.
        StringBuilder builder = new StringBuilder(app.getPhone(this));
        if(Utils.isMobileNO(app.getPhone(this))){
            phoneNumber = app.getPhone(this);
            builder = builder.replace(3, 7, "****");
            loginPhoneText.setText(builder);
        }
    	super.onResume();
    }

    @Override
    public void onClick(View v) {
    	// A ToggleButton flips its checked state before the listener runs, so isChecked() here is
    	// the new state and unchecked means the user is switching the binding off.
    	switch (v.getId()) {
        case R.id.search_btn:
            finish();
            break;
        case R.id.toggle_not_find:
			togglePhoneSearch();
            break;
        case R.id.toggle_wechat:
        	if (!wechatToggle.isChecked()) {
                // The type strings "1", "2" and "3" match the appType codes and the unbind URL
                // suffix, and "0" means changing the phone number.
                showConfirmDialog("确定要取消微信绑定吗？","1");
            } else {
            	// Only the WEIXIN branch clears the stored authorization before requesting a new
            	// one.
            	UMShareAPI mShareAPI = UMShareAPI.get(PrivateSettingActivity.this);
                mShareAPI.deleteOauth(PrivateSettingActivity.this, SHARE_MEDIA.WEIXIN, null);
                mShareAPI.doOauthVerify(PrivateSettingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
            }
        	break;
        case R.id.toggle_qq:
        	if (!qqToggle.isChecked()) {
                showConfirmDialog("确定要取消QQ绑定吗？","2");
            } else {
                UMShareAPI mShareAPI = UMShareAPI.get(PrivateSettingActivity.this);
                mShareAPI.doOauthVerify(PrivateSettingActivity.this, SHARE_MEDIA.QQ, authListener);
            }
        	break;
        case R.id.toggle_weibo:
            if (weiboToggle.isChecked()) {
            	UMShareAPI mShareAPI = UMShareAPI.get(PrivateSettingActivity.this);
                mShareAPI.doOauthVerify(PrivateSettingActivity.this, SHARE_MEDIA.SINA, authListener);
            } else {
                showConfirmDialog("确定要取消微博绑定吗？","3");
            }
            break;
        case R.id.login_phone_number:
            showConfirmDialog("确定要更换手机号吗？","0");
        	break;
        }
    }
    
    /**
     * 第三方平台授权回调
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        	progressDialog.show(getSupportFragmentManager(), "loading");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        	// Uid starts empty and the map value is appended, so a missing key gives the text
        	// "null" and an unlisted platform leaves it empty; both cases reach the empty-id
        	// branch below.
        	String Uid = "";
        	int appType = 0;
        	System.out.println("回调内容"+Utils.transMapToString(data));
        	if (platform == SHARE_MEDIA.WEIXIN) {
        		// appType uses the same 1/2/3 codes as the confirm dialog and the binding request.
        		appType = 1;
        		Uid = Uid + data.get("unionid");
        	} else if (platform == SHARE_MEDIA.QQ) {
        		appType = 2;
        		Uid = Uid + data.get("unionid");
        	} else if (platform == SHARE_MEDIA.SINA) {
        		appType = 3;
        		Uid = Uid + data.get("uid");
        	}
        	System.out.println("Uid=="+Uid);
        	progressDialog.dismiss();
        	// On an empty id the toggle is unchecked again, because authorization only starts when
        	// a toggle was switched on.
        	if (Uid == null || Utils.isEmpty(Uid) || Uid.equals("null")) {
        		Utils.showToast("获取唯一标识为空，请重试...", PrivateSettingActivity.this);
        		if (platform == SHARE_MEDIA.WEIXIN) {
        			wechatToggle.setChecked(false);
                } else if (platform == SHARE_MEDIA.QQ) {
                	qqToggle.setChecked(false);
                } else if (platform == SHARE_MEDIA.SINA) {
                	weiboToggle.setChecked(false);
                }
        	} else {
        		// appType is sent as a string, e.g. 2 becomes "2".
        		bindThirdParty(Uid, appType+"");
        	}
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        	// Authorization runs only after switching on, so both an error and a cancel undo that
        	// by unchecking the toggle.
        	Utils.showToast("授权失败", PrivateSettingActivity.this);
        	if (platform == SHARE_MEDIA.WEIXIN) {
        		wechatToggle.setChecked(false);
            } else if (platform == SHARE_MEDIA.QQ) {
            	qqToggle.setChecked(false);
            } else if (platform == SHARE_MEDIA.SINA) {
            	weiboToggle.setChecked(false);
            }
        	progressDialog.dismiss();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Utils.showToast("取消授权", PrivateSettingActivity.this);
            if (platform == SHARE_MEDIA.WEIXIN) {
        		wechatToggle.setChecked(false);
            } else if (platform == SHARE_MEDIA.QQ) {
            	qqToggle.setChecked(false);
            } else if (platform == SHARE_MEDIA.SINA) {
            	weiboToggle.setChecked(false);
            }
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to UMShareAPI so authorization flows that return through an
        // activity result reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 切换手机号查找开关
     */
    private void togglePhoneSearch() {
        // The TreeMap orders the empty key ahead of "superId=", keeping the path entry first in
        // iteration order.
        SortedMap<String, String> dataMap = new TreeMap<String, String>();
        dataMap.put("", "loginAction_changePhoneFlag.do?");
        dataMap.put("superId=", app.getLoginUserId(this) + "");
        ApiTask apiTask = new ApiTask(PrivateSettingActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // The response is not acted on, so the toggle keeps the state the click gave it.
                if (result != null && result.get("data") != null) {
                    
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, dataMap);
    }
    
    /**
     * 解除第三方绑定 [type] 1为微信 2为qq 3为微博
     */
    private void unbindThirdParty(final int superId, final String type) {
        SortedMap<String, String> dataMap = new TreeMap<String, String>();
        // The type is appended to the path, e.g. type "2" ends the URL in unbinding/2.
        dataMap.put("api_url", "app/v1/account/threePart/unbinding/" + type);
        ApiTask apiTask = new ApiTask(PrivateSettingActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                	// Code "000000" leaves the toggle unchecked; any other code re-checks the
                	// matching toggle and shows the server's msg. A null result or missing data
                	// changes nothing.
                	if(result.get("code").equals("000000")){
                       
                    }else{
                    	if (type.equals("1")) {
                    		wechatToggle.setChecked(true);
                        } else if (type.equals("2")) {
                        	qqToggle.setChecked(true);
                        } else if (type.equals("3")) {
                        	weiboToggle.setChecked(true);
                        }
                    	Utils.showToast(result.getString("msg").toString(), PrivateSettingActivity.this);
                    }
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpNewAPI("NEW");
        apiTask.setHttpMethod("POST");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, dataMap);
        // Called after executeOnExecutor, so it runs only after the task has been handed to the
        // executor.
        apiTask.setCache(false);
    }
    
    /**
     * 三方登录绑定
     * @param Uid 登录给的ID
     * @param appType 登录第三方平台
     */
    private void bindThirdParty(final String Uid, final String appType) {
        SortedMap<String, String> dataMap = new TreeMap<String, String>();
        dataMap.put("api_url", "app/v1/account/threePart/binding");
        // appId carries the platform's unionid or uid, and appType its numeric code.
        dataMap.put("appId", Uid);
        dataMap.put("appType", appType);
        ApiTask apiTask = new ApiTask(PrivateSettingActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                	// When success is false the matching toggle is unchecked again, and a message
                	// is shown only if the response carries one.
                	if (!result.getBoolean("success")) {
                		if (appType.equals("1")) {
        					wechatToggle.setChecked(false);
                	    } 
        	            if (appType.equals("2")) {
        	            	qqToggle.setChecked(false);
        	            } 
        	            if (appType.equals("3")) {
        	            	weiboToggle.setChecked(false);
        	            }
        	            if(result.get("message") != null){
                		    Utils.showToast(result.get("message").toString(), PrivateSettingActivity.this);
        	            }
                	} else {
                		Utils.showToast("绑定成功", PrivateSettingActivity.this);
                	}
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpNewAPI("NEW");
        apiTask.setHttpMethod("POST");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, dataMap);
        // As in unbindThirdParty, this follows executeOnExecutor.
        apiTask.setCache(false);
    }

    /****
     * @category 确认弹窗
     */
    public void showConfirmDialog(String content,final String type) {
        // Each call builds a fresh Dialog and replaces dialogView, so only the latest inflated
        // view is kept in the field.
        final Dialog dialog = new Dialog(PrivateSettingActivity.this, R.style.MyDialog);
        dialogView = LayoutInflater.from(PrivateSettingActivity.this).inflate(R.layout.dialog_is_delete, null);
        ((TextView) dialogView.findViewById(R.id.delete_txt)).setText(content);
        ((Button) dialogView.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Type "0" opens phone verification; every other type clears the stored WEIXIN
                // authorization and then sends the unbind request for that type.
                if (type.equals("0")) {
                	Intent intent = new Intent(PrivateSettingActivity.this, VerifyPhoneActivity.class);
                	startActivity(intent);
                } else {
                	UMShareAPI.get(PrivateSettingActivity.this).deleteOauth(PrivateSettingActivity.this, SHARE_MEDIA.WEIXIN, null);
                	unbindThirdParty(app.getLoginUserId(PrivateSettingActivity.this), type);
                }
            }
        });
        ((Button) dialogView.findViewById(R.id.cencal_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel re-checks the toggle to undo the switch-off made by the tap; type "0" has
                // no toggle to restore.
                if (type.equals("1")) {
            		 wechatToggle.setChecked(true);
        	    } 
	            if (type.equals("2")) {
	            	qqToggle.setChecked(true);
	            } 
	            if (type.equals("3")) {
	            	weiboToggle.setChecked(true);
	            }
            }
        });
        // Touching outside the dialog and the back key are disabled, so the dialog only closes through OK or cancel.
        // This keeps every toggle rollback on a known path.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is taken in pixels from a dimension resource and applied after show().
        params.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
        dialog.getWindow().setAttributes(params);
    }

}
