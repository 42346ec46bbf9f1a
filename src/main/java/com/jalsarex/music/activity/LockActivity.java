/*
 * Shows a full-screen layout that appears over the lock screen and dismisses the keyguard, and
 * hands an inflated copy of the same layout to LockUtils, which locks on create. The play button
 * unlocks through the same LockUtils instance and closes the screen.
 */
package com.jalsarex.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jalsarex.music.utils.LockUtils;

public class LockActivity extends Activity implements View.OnClickListener{
    private LockUtils mUtil;
    private View mLockView;
    private ImageButton play_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明栏目
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.fact_lock);

        // A separate instance from the content view set above; LockUtils gets this copy while the
        // button is looked up in the displayed one.
        mLockView = View.inflate(this, R.layout.fact_lock, null);
        mUtil = new LockUtils(this);
        mUtil.setLockView(mLockView);
        mUtil.lock();

        //按钮
        play_btn = (ImageButton)findViewById(R.id.play_btn);
        play_btn.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the default key handling, including
        // Back, is skipped.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.play_btn:
                // Unlock must come before finish so the LockUtils state is released while the
                // activity is still alive.
                mUtil.unlock();
                finish();
                break;
        }
    }
}
