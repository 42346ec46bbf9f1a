/*
 * Shows the payment result using the order number, id and type passed in as intent extras. Tapping
 * the order detail row opens one of two detail screens, chosen by the order type.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.base.BaseActivity;

/**
 * 支付成功页面
 */
public class RehPaySuccessActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton searchButton, commonButton;
	private TextView titleText, orderNumText;
	private Button appNameButton;
	private String orderNum;
	private RelativeLayout orderDetailLayout;
	private String orderId, orderType;

	@Override
	public int getLayoutId() {
		return R.layout.fact_reh_pay_success;
	}

	@Override
	public void initView(View rootView) {

		searchButton = (ImageButton) rootView.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		appNameButton = (Button) rootView.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(R.id.user_name);
		titleText.setText("支付订单");
		commonButton = (ImageButton) rootView.findViewById(R.id.btn_common);
		orderNumText = (TextView) rootView.findViewById(R.id.reh_order_num);
		// The extras are read once in initView and kept in fields for the click handler.
		orderNum = getIntent().getStringExtra("OrderNum");
		orderId = getIntent().getStringExtra("OrderId");
		orderType = getIntent().getStringExtra("OrderType");
		orderNumText.setText(orderNum);

		orderDetailLayout = (RelativeLayout) rootView.findViewById(R.id.order_detail_layout);
		orderDetailLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			finish();
			break;
		case R.id.order_detail_layout:
			Intent intent;
			// OrderType "0" opens the order details with OrderId and OrderType "1". Any other type
			// opens the card order details with OrderNum, OrderId and OrderType "2".
			if (orderType.equals("0")) {
				intent = new Intent(RehPaySuccessActivity.this, RehOrderDetailsActivity.class);
				intent.putExtra("OrderId", orderId);
				intent.putExtra("OrderType", "1");
			} else {
				intent = new Intent(RehPaySuccessActivity.this, RehCardOrderDetailsActivity.class);
				intent.putExtra("OrderNum", orderNum);
				intent.putExtra("OrderId", orderId + "");
				intent.putExtra("OrderType", "2");
			}
			startActivity(intent);
			break;
		}
	}
}
