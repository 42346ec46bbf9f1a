/*
 * Shows a disclaimer in a window centered on screen and as wide as the display, closed by its
 * cancel image button. initView first positions and sizes the window, then finds the button in the
 * given view and registers the activity as its click listener. onClick finishes the activity for
 * that button only.
 */
package com.jalsarex.music.ui;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;

public class MusicianDisclaimerDialog extends BaseActivity implements View.OnClickListener {
    private ImageButton cancelButton;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_musician_disclaimer;
    }

    @Override
    public void initView(View view) {
        // dialog位于窗口中间
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // y坐标偏移量
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.y = 0;
        window.setAttributes(wl);
        Display d = getWindowManager().getDefaultDisplay();
        //根据屏幕大小调整弹框内容的宽度。
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Only the width is overridden; the height keeps whatever the window attributes already
        // held.
        p.width = (int) d.getWidth(); // 宽度
        getWindow().setAttributes(p);

        // The button is looked up in the view passed to initView, so that view must contain
        // R.id.cancel_btn.
        cancelButton = (ImageButton) view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
        }
    }
}
