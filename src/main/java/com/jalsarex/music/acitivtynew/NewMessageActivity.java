/*
 * Shows the messages screen: it binds its views, titles the bar "消息" and uses the title bar's
 * search button as a back button that finishes the activity.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

/**
 * 消息Activity
 * */
public class NewMessageActivity extends BaseActivity implements View.OnClickListener {
    
    @Bind(R.id.search_btn) private ImageButton searchButton;
    @Bind(R.id.user_name) private TextView titleView;
    @Bind(R.id.notice_me_btn) private RelativeLayout noticeMeButton;
    @Bind(R.id.remind_me_btn)private RelativeLayout remindMeButton;
    
    @Override
    public int getLayoutId() {
        return R.layout.act_new_message;
    }

    @Override
    public void initView(View rootView) {
        // Must run first, because titleView and searchButton are filled by it and used on the next
        // lines.
        ViewBinder.bind(this);
        titleView.setText("消息");
        searchButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_btn:
            finish();
            break;
        default:
            break;
        }
    }
}
