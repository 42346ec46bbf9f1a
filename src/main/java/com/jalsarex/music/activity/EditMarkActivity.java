/*
 * Lets the user edit a musician bio that arrives in the "Marks" extra and hands the edited text
 * back to the caller. A live counter under the field shows 500 minus the current length, or a red
 * warning when the field is empty. The back button is the only exit action on this page. It
 * returns the text with RESULT_OK, so the caller receives the edit even when it is unchanged or
 * empty.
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

import com.jalsarex.music.base.BaseActivity;

/**
 * 编辑简介页
 */

public class EditMarkActivity extends BaseActivity implements OnClickListener {
	/** 返回符 */
	private ImageButton backBtn;
	/** 编辑输入框 */
	private EditText editLetter;
	/** 剩余字数提示  */
	private TextView textCounter;
	/** 隐藏的按钮 */
	private ImageButton commonBtn;
	/** 隐藏的播放按钮 */
	private Button playerBtn;
	/** 隐藏的appName */
	private Button appNameBtn;
	/** 隐藏的发送按钮 */
	private Button btnSend;
	/** 本页标题 */
	private TextView titleText;

	@Override
	public int getLayoutId() {
		return R.layout.fact_edit_mark;
	}

	@Override
	public void initView(View view) {

		backBtn = (ImageButton) view.findViewById(R.id.search_btn);
		backBtn.setOnClickListener(this);

		commonBtn = (ImageButton) view.findViewById(R.id.btn_common);
		commonBtn.setVisibility(View.GONE);

		playerBtn = (Button) view.findViewById(R.id.btn_player);
		playerBtn.setVisibility(View.GONE);

		appNameBtn = (Button) view.findViewById(R.id.app_name);
		appNameBtn.setVisibility(View.GONE);

		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setVisibility(View.GONE);

		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("编辑音乐人简介");


		editLetter = (EditText) view.findViewById(R.id.edit_letter);
		textCounter = (TextView) view.findViewById(R.id.text_left);
		// The text is set before the watcher is attached, so the initial text does not update the
		// counter. The counter stays blank until the first edit.
		editLetter.setText(getIntent().getStringExtra("Marks"));
		editLetter.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {
				int str_length = editLetter.getText().toString().length();
				if (str_length == 0) {
					textCounter.setText("内容不能为空");
					textCounter.setTextColor(getResources().getColor(R.color.red));
				}else {
					// Example: 120 characters give 500 − 120 = 380 left. The value comes from the
					// text after the change.
					int allow = 500 - (str_length);
					textCounter.setText("还可以输入" + allow + "个字");
					textCounter.setTextColor(getResources().getColor(R.color.gray_txt_bg));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// This runs before the edit, so it reports the old length. onTextChanged then
				// overwrites it with the new one.
				int str_length = editLetter.getText().toString().length();
				if (str_length == 0) {
					textCounter.setText("内容不能为空");
					textCounter.setTextColor(getResources().getColor(R.color.red));
				}else {
					int allow = 500 - (str_length);
					textCounter.setText("还可以输入" + allow + "个字");
					textCounter.setTextColor(getResources().getColor(R.color.gray_txt_bg));
				}
			}
		});
		editLetter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_btn:
				Intent intent = new Intent();
				// The current text is returned under the same key it came in with. It is returned
				// even if empty, despite the red warning.
				intent.putExtra("Marks", editLetter.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}
}
