/*
 * Collects user feedback, a contact line (phone or email) and a message, and posts it to the
 * server. The message box drives a counter of remaining characters out of 500. The submit button
 * checks both fields before calling submitQuestion. The request's result then decides between a
 * failure toast, a success toast that closes the screen, or the server's own message.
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

public class AdviceActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton searchButton;
	private Button sendButton;
	private TextView titleText;
	private EditText letterEdit;
	private EditText phoneEdit;
	private TextView leftCountText;
	private Button submitButton;

	@Override
	public int getLayoutId() {
		return R.layout.fact_advice;
	}

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		sendButton = (Button) view.findViewById(R.id.btn_send);
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(this);
		submitButton = (Button) view.findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("意见反馈");
		letterEdit = (EditText) view.findViewById(R.id.edit_letter);
		letterEdit.setFocusable(true);
		phoneEdit = (EditText) view.findViewById(R.id.edit_phone);
		leftCountText = (TextView) view.findViewById(R.id.text_left);
		letterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Counts from the full field text rather than the change arguments; for example,
				// 120 characters show 380, and an empty field shows 500.
				int number = letterEdit.getText().toString().length();

				if (number == 0) {
					leftCountText.setText("500");
					leftCountText.setTextColor(getResources().getColor(
							R.color.txt_font_bg));
				} else {
					leftCountText.setText((500 - number) + "");
					leftCountText.setTextColor(getResources().getColor(
							R.color.txt_font_bg));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				for (int i = editable.length(); i > 0; i--) {

				}
			}
		});

		letterEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:

			// The contact field is checked first, so with both fields empty only the contact
			// prompt appears.
			if (Utils.isEmpty(phoneEdit.getText().toString())) {
				Utils.showToast("请输入您的手机号或邮箱", this);
			} else if (Utils.isEmpty(letterEdit.getText().toString())) {
				Utils.showToast("您还未输入任何内容", this);
			} else {
				// The login user id becomes a string by concatenation, and the contact text goes
				// in as the second argument.
				submitQuestion(app.getLoginUserId(this) + "", phoneEdit.getText().toString(),
						letterEdit.getText().toString());
			}
			break;
		case R.id.search_btn:
			this.finish();
			break;
		}
	}

	/**
	 * 意见反馈
	 * 
	 * @param superId
	 * @param musicId
	 * @param content
	 */
	private void submitQuestion(String superId, String musicId, String content) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "webUser_doQuestionIos.do?");
		params.put("superId=", superId);
		// The second argument, the contact text taken from phoneEdit, is sent as backPhone.
		params.put("backPhone=", musicId);
		params.put("backQuestion=", content);
		ApiTask task = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A null result counts as a failed send. Code "000000" marks success, and any
				// other code shows the server's msg text.
				if (result == null) {
					Utils.showToast("发送失败", AdviceActivity.this);
				} else if (result.get("code").equals("000000")) {
					Utils.showToast("发送成功,我们会尽快处理您的意见", AdviceActivity.this);
					// The screen closes only on success, so after a failure the typed text stays
					// for another try.
					finish();
				} else {
					Utils.showToast(result.get("msg").toString(),
							AdviceActivity.this);
				}
			}
		};
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}
}
