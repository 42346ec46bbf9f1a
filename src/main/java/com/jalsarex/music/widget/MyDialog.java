/*
 * Shows a dialog styled R.style.MyDialog whose only content is a ProgressBar. Cancelability
 * travels in the arguments Bundle set by newInstance and is applied in onCreateDialog, so it
 * survives the fragment being recreated.
 */
package com.jalsarex.music.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

import com.jalsarex.music.activity.R;

/**
 * 加载中对话框: 一个转圈进度条, 显示期间表示正在处理。
 */
public class MyDialog extends DialogFragment {

	private static final String CANCELABLE = "cancelable";

	/** @param cancelable 能否用返回键关闭 */
	public static MyDialog newInstance(boolean cancelable) {
		MyDialog dialog = new MyDialog();
		Bundle args = new Bundle();
		args.putBoolean(CANCELABLE, cancelable);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reads the flag stored by newInstance.
		setCancelable(getArguments().getBoolean(CANCELABLE));
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(new ProgressBar(getActivity()));
		return dialog;
	}
}
