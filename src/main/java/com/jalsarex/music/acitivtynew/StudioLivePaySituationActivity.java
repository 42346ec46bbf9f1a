/*
 * Shows a fixed pay result screen titled 支付订单 whose only action is the button with id search_btn,
 * which closes it.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;

public class StudioLivePaySituationActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView successImage;
    private TextView successText;
    private ImageButton searchButton;

    @Override
    public int getLayoutId() {
        return R.layout.act_studio_live_pay_success;
    }

    @Override
    public void initView(View mRootView) {

        // Views are looked up from mRootView by id rather than bound. The success image and text
        // are found but left as the layout defines them.
        searchButton = (ImageButton) mRootView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        titleText = (TextView) mRootView.findViewById(R.id.user_name);
        titleText.setText("支付订单");
        successImage = (ImageView) mRootView.findViewById(R.id.iv_studio_live_pay_situation);
        successText = (TextView) mRootView.findViewById(R.id.tv_studio_live_pay_situation);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
        }
    }
}
