package com.jalsarex.music.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中的进度框，用show(FragmentManager, tag)显示，dismiss()关闭。
 */
public class DlgFrgProgress extends DialogFragment {

    private static final String KEY_CANCELABLE = "cancelable";

    /**
     * cancelable says whether the back key and a touch outside close the dialog.
     */
    public static DlgFrgProgress newInstance(boolean cancelable) {
        DlgFrgProgress fragment = new DlgFrgProgress();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments().getBoolean(KEY_CANCELABLE));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }
}
