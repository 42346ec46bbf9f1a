/*
 * Drives the screen where a user sets a new password, in one of two modes chosen by the
 * "updateType" intent extra. In "pwd_reset" mode the password is reset for the phone number passed
 * in "updatePhone". In "pwd_update" mode the logged-in user's password is changed, and the old
 * password must also be entered. initView adapts the shared layout to the mode. The reset button
 * runs validateAndSubmit, which sends one of two GET requests through ApiTask. Its callback either
 * shows the server's "msg" in statusText or toasts it and leaves the screen.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.SortedMap;
import java.util.TreeMap;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds "pwd_reset" or "pwd_update". Any other value leaves the title and old-password row as
	 * the layout sets them, and validateAndSubmit treats it like the update path because it only
	 * tests for "pwd_reset".
	 */
	private String updateType;
	/**
	 * Set only in reset mode, so it stays null in update mode, where it is never read.
	 */
	private String updatePhone;
	private TextView resetPwdText;
	private TextView statusText;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private ImageView phoneIcon;
	private ImageView keyIcon;
	private ImageButton searchButton;
	private TextView userNameText;
	private Button appNameButton;
	private Button resetButton;
	private Button getCodeButton;
	private TextView titleText;
	private RelativeLayout oldPwdLayout;
	private EditText oldPasswordEdit;

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		appNameButton = (Button) view.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		userNameText = (TextView) view.findViewById(R.id.user_name);
		resetButton = (Button) view.findViewById(R.id.reset_pwd_btn);
		getCodeButton = (Button) view.findViewById(R.id.get_code_btn);
		resetPwdText = (TextView) view.findViewById(R.id.reset_pwd_txt);
		statusText = (TextView) view.findViewById(R.id.update_text);
		// The layout's phone-number and key-code fields are reused as the new-password and
		// confirmation fields; the hints and icons set below relabel them.
		newPasswordEdit = (EditText) view.findViewById(R.id.user_phone_num);
		confirmPasswordEdit = (EditText) view.findViewById(R.id.edit_key_code);
		phoneIcon = (ImageView) view.findViewById(R.id.icon_phone_num);
		keyIcon = (ImageView) view.findViewById(R.id.icon_key_code);
		titleText = (TextView) view.findViewById(R.id.title_txt);
		oldPwdLayout = (RelativeLayout) view.findViewById(R.id.edit_old_pwd_layout);
		oldPasswordEdit = (EditText) view.findViewById(R.id.edit_old_pwd);


		// This screen needs no SMS code, so the shared layout's code button is hidden.
		getCodeButton.setVisibility(View.GONE);
		updateType = getIntent().getStringExtra("updateType");
		// The extra must be present, because equals is called on it directly and a missing extra
		// makes this line throw.
		if(updateType.equals("pwd_reset")) {
			userNameText.setText("忘记密码");
			updatePhone = getIntent().getStringExtra("updatePhone");
		}
		else if(updateType.equals("pwd_update")) {
			userNameText.setText("修改密码");
			// The old-password row is made visible only in update mode; in reset mode it keeps its
			// layout visibility.
			oldPwdLayout.setVisibility(View.VISIBLE);
		}

		titleText.setText("重新设置您的密码");
		newPasswordEdit.setHint("请输入您的新密码");
		confirmPasswordEdit.setHint("请再次确认您的新密码");
		keyIcon.setImageResource(R.drawable.icon_reset_pwd);
		phoneIcon.setImageResource(R.drawable.icon_reset_pwd);
		resetButton.setText("完成修改");

		searchButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

	}

	@Override
	public int getLayoutId() {
		return R.layout.fact_update_pwd;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reset_pwd_btn:
				validateAndSubmit();
				break;
			case R.id.search_btn:
				finish();
				break;
		}

	}

	/**
	 * Checks the fields in a fixed order and shows only the first failure. For example, in update
	 * mode an old password of 5 characters stops at the length check, and the new password is
	 * never examined. The old-password checks are skipped in reset mode.
	 */
	private void validateAndSubmit() {

		String oldpPassword;
		if(oldPasswordEdit.getText() == null)
			oldpPassword = "";
		else
			oldpPassword = oldPasswordEdit.getText().toString();

		String newPassword;
		if(newPasswordEdit.getText() == null)
			newPassword = "";
		else
			newPassword = newPasswordEdit.getText().toString();

		String confirmPasswd;
		if(confirmPasswordEdit.getText() == null)
			confirmPasswd = "";
		else
			confirmPasswd = confirmPasswordEdit.getText().toString();

		// Made visible before the checks so each failure message can be seen; the success branch
		// hides it again.
		statusText.setVisibility(View.VISIBLE);

		if(!updateType.equals("pwd_reset") && Utils.isEmpty(oldpPassword))
			statusText.setText("请输入当前密码");
		else if(!updateType.equals("pwd_reset") && oldpPassword.length() < 6)
			statusText.setText("密码位数小于6");
		else if(Utils.isEmpty(newPassword))
			statusText.setText("请输入密码");
		else if(newPassword.length() < 6)
			statusText.setText("密码位数小于6");
		else if(Utils.isEmpty(confirmPasswd))
			statusText.setText("请确认密码");
		else if(confirmPasswd.length() < 6)
			statusText.setText("密码位数小于6");
		else if(!confirmPasswd.equals(newPassword))
			statusText.setText("两次输入的密码不一致，请重新输入");
		else {
			statusText.setText("");
			statusText.setVisibility(View.GONE);
			// Reset sends the phone number from the intent. Update sends the login user id turned
			// into a string by concatenation, and re-reads the old password from its field.
			if(updateType.equals("pwd_reset"))
				requestResetPassword(updatePhone, confirmPasswd);
			else
				requestUpdatePassword(app.getLoginUserId(UpdateActivity.this) + "", confirmPasswd, oldPasswordEdit.getText().toString());
			
		}
	}


	/**
	 * On a success response, the server message is toasted, redirectToLogin is called and this
	 * screen finishes. Any other response shows "msg" in statusText. A null result leaves the
	 * screen unchanged.
	 */
	private void requestResetPassword(String userName, String password) {
		final SortedMap<String, String> map = new TreeMap<String, String>();

		// the empty key carries the request path
		map.put("", "loginAction_doUpdatePw.do?");
		map.put("userName=", userName);
		map.put("userPassword=", password);
		ApiTask task = new ApiTask(UpdateActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null
							&& result.get("code").equals("000000")) {
						statusText.setVisibility(View.GONE);
						String msgCode = result.get("msg").toString();
						Utils.showToast(msgCode, UpdateActivity.this);
						redirectToLogin();
						finish();
					} else {
						statusText.setVisibility(View.VISIBLE);
						statusText.setText(result.get("msg").toString());
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);

		task.setCache(false);
	}


	/**
	 * Same request and response handling as requestResetPassword, except that oldPw is included
	 * and success only closes this screen.
	 */
	private void requestUpdatePassword(String userId, String password, String oldPw) {
		final SortedMap<String, String> map = new TreeMap<String, String>();

		// the empty key carries the request path
		map.put("", "loginAction_doUpdatePwIos.do?");
		map.put("userId=", userId);
		map.put("userPassword=", password);
		map.put("oldPw=", oldPw);
		ApiTask task = new ApiTask(UpdateActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null
							&& result.get("code").equals("000000")) {
						statusText.setVisibility(View.GONE);
						String msgCode = result.get("msg").toString();
						Utils.showToast(msgCode, UpdateActivity.this);
						closePage();
					} else {
						statusText.setVisibility(View.VISIBLE);
						statusText.setText(result.get("msg").toString());
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);

		task.setCache(false);
	}



	private void closePage() {
		finish();
	}
}
