/*
 * Makes the user retype the phone number already bound to the account before moving on to bind a
 * new one. The bound number is shown as a masked hint. On verify, the input is checked for
 * emptiness, for 11 valid digits and for equality with app.getPhone. ValidateNewphoneActivity then
 * opens with request code 0, and an OK result from it closes this screen as well.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.graphics.Color;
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

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private Button verifyButton;
	private TextView hintText;
	private TextView titleView;
	private ImageButton searchButton;
	/**
	 * Set only when the stored number passes isMobileNO, and left null otherwise.
	 */
	private String  boundPhone;

	@Override
	public int getLayoutId() {
		return R.layout.fact_verify_phone;
	}

	@Override
	public void initView(View root) {
		searchButton = (ImageButton)root.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		titleView = (TextView)root.findViewById(R.id.user_name);
		titleView.setText("验证手机号");
		hintText = (TextView)root.findViewById(R.id.verify_phone_text);
		verifyButton = (Button)root.findViewById(R.id.verify_btn);
		verifyButton.setOnClickListener(this);
		phoneEdit = (EditText)root.findViewById(R.id.user_phone_num);
		
		// Replacing indices 3 to 6 masks the middle of the number, so an 11-digit number keeps its
		// first three and last four digits around "****".
		StringBuilder boudPhone = new StringBuilder(app.getPhone(this));
		if(Utils.isMobileNO(app.getPhone(this))){
			this.boundPhone=app.getPhone(this);
			// mask the middle four digits of the bound number
			phoneEdit.setHint(boudPhone.replace(3,7, "****"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break;

		case R.id.verify_btn:
			String phone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString();
			hintText.setVisibility(View.VISIBLE);
			
			if(Utils.isEmpty(phone)){
				hintText.setText("请输入手机号码");
				break;
			}else {
				if (!(phone.length() == 11 && Utils.isMobileNO(phone))) {
					hintText.setText("手机号码格式不正确，请重新输入");
					break;
				}
			}
			// Compares against app.getPhone directly, not against boundPhone.
			if(!phone.equals(app.getPhone(this))){
				hintText.setText("手机号码不正确，请重新输入");
				break;
			}
			hintText.setVisibility(View.GONE);
			hintText.setText("");
			Intent registerIntent = new Intent(this, ValidateNewphoneActivity.class);
			startActivityForResult(registerIntent, 0);
			break;
		}
	}
	
	/**
	 * Sends superId and phone in a GET request. On success it shows the server msg on a blue
	 * background and opens ValidateNewphoneActivity, but only when phone equals boundPhone.
	 * Otherwise it shows a mismatch message on red.
	 */
	private void checkPhone(int userId,String phone) {
		
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "loginAction_registerChekPhone.do?");
		params.put("superId=", "" + userId);
		params.put("myPhone=", phone);	   
	
		
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data")!=null && result.get("code").equals("000000")) {
						hintText.setVisibility(View.VISIBLE);
						if (phone.equals(boundPhone)) {												
						 hintText.setText(result.getString("msg").toString());
						 hintText.setBackgroundColor(Color.parseColor("#3E91F7"));
						
						 Intent registerIntent = new Intent(VerifyPhoneActivity.this, ValidateNewphoneActivity.class);
						 startActivityForResult(registerIntent, 0);
						}
						else{
							hintText.setText("当前输入与已绑定手机号不一致，请重新输入");
							hintText.setBackgroundColor(Color.parseColor("#F94D4D"));
						}
						
					} 
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Finishing after an OK result for request 0 means pressing back from later screens skips this
	 * one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if(requestCode == 0)
				finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
