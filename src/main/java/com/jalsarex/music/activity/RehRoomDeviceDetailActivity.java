/*
 * Shows a room's equipment list, passed in by the caller under the "roomLists" extra, on a screen
 * whose only action is the back button, which closes it.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsarex.music.base.BaseActivity;

public class RehRoomDeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private Button btnSend;
    private TextView title_name;
    private TextView tv_device;
    private String deviceList;

    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_room_device_detail;
    }

    @Override
    public void initView(View viewContent) {
        //返回
        ib_back = (ImageButton) viewContent.findViewById(R.id.search_btn);
        ib_back.setOnClickListener(this);
        //发送
        btnSend = (Button) viewContent.findViewById(R.id.app_name);
        // The shared title bar's action button is hidden because this screen has nothing to send.
        btnSend.setVisibility(View.GONE);
        //标题
        title_name = (TextView) viewContent.findViewById(R.id.user_name);
        title_name.setText("设备清单");

        // The list arrives as one ready-made string and is displayed as is, without splitting or
        // formatting.
        deviceList = getIntent().getStringExtra("roomLists");
        tv_device = (TextView) viewContent.findViewById(R.id.reh_detail_device);
        tv_device.setText(deviceList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                finish();
                break;
        }
    }
}
