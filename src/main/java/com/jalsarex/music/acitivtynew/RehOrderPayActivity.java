/*
 * Pays for one order whose id and code come from the launching Intent, letting the user choose
 * between the channel values "wx" and "alipay" through two option layouts. Confirming posts to a
 * pay path built from the channel and order id. A success reply with data passes the first array
 * element as a JSON string to Pingpp.createPayment, while a success reply with no data goes
 * straight to the success screen. Pingpp reports back through onActivityResult, and a "success"
 * there is confirmed by a paid-status query before the success screen opens. Network callbacks
 * read the body on OkHttp's thread and post all parsing and UI work through runOnUiThread.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehPaySuccessActivity;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.Utils;
import com.pingplusplus.android.Pingpp;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehOrderPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;

    private ImageButton backButton;

    private Button supportButton;

    private RelativeLayout wechatLayout, alipayLayout;

    /**
     * Index 0 is the WeChat layout and index 1 the Alipay layout; the same index is passed to
     * selectPayChannel.
     */
    private ArrayList<RelativeLayout> paymentOptionLayouts;

    private ImageView wechatRadioBox, alipayRadioBox;

    /**
     * Inserted straight into the pay request path; its default matches the selectPayChannel(0)
     * call in initSwipeBack.
     */
    private String payChannel = "wx";

    /**
     * JSON text of the single charge object handed to Pingpp, read only right after it is set.
     */
    private String paymentPayload = "";

    /**
     * Read from the "OrderId" and "OrderCode" extras. orderId goes into every request path and to
     * the success screen, and orderCode must be non-null because the back button calls equals on
     * it.
     */
    private String orderId, orderCode;

    @Override
    public int getLayoutId() {
        return R.layout.act_studio_live_support_pay;
    }

    @Override
    public void initView(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.user_name);
        titleText.setText("支付订单");

        supportButton = (Button) rootView.findViewById(R.id.support_btn);
        supportButton.setOnClickListener(this);

        wechatRadioBox = (ImageView) rootView.findViewById(R.id.pay_wechat_radio_box);
        alipayRadioBox = (ImageView) rootView.findViewById(R.id.pay_alipay_radio_box);

        wechatLayout = (RelativeLayout) rootView.findViewById(R.id.pay_wechat_radio_layout);
        alipayLayout = (RelativeLayout) rootView.findViewById(R.id.pay_alipay_radio_layout);

        paymentOptionLayouts = new ArrayList<RelativeLayout>();
        paymentOptionLayouts.add(wechatLayout);
        paymentOptionLayouts.add(alipayLayout);

        orderId = getIntent().getStringExtra("OrderId");
        orderCode = getIntent().getStringExtra("OrderCode");

        supportButton.setText("确认支付");
    }

    /**
     * Binds each option layout to its index, then selects index 0 so the ticks and payChannel
     * start out matching.
     */
    @Override
    public void initSwipeBack(Context c) {
        for (int i = 0; i < paymentOptionLayouts.size(); i++) {
            final int page = i;
            paymentOptionLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayChannel(page);
                }
            });
        }
        selectPayChannel(0);
        super.initSwipeBack(c);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support_btn:
                // Sends the request with whichever channel was chosen most recently.
                requestPayment(orderId);
                break;
            case R.id.search_btn:
                if (orderCode.equals("1")) {
                    if (!Utils.isEmpty(orderId) && !orderId.equals("")) {

                    }
                }
                // Cancelled tells the caller the order was left unpaid on this screen, the same
                // result the back key gives.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Index 0 picks "wx" and every other index picks "alipay". Index 1 shows the Alipay tick,
     * while an index above 1 would set "alipay" with both ticks hidden.
     */
    public void selectPayChannel(int index) {
        wechatRadioBox.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        alipayRadioBox.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

        if (index==0){
            payChannel = "wx";
        } else  {
            payChannel = "alipay";
        }
    }

    private void requestPayment(String orderID) {
        // The same path is put in the map under "api_url" and also passed as the request URL; for
        // channel "wx" and id 42, both read app/v1/order/pay/wx/42.
        final SortedMap<String, String> sortedMap = new TreeMap<String, String>();

        sortedMap.put("api_url", "app/v1/order/pay/" + payChannel
                + "/" + orderID);

        OkHttpManager.postJson("app/v1/order/pay/" + payChannel
                        + "/" + orderID,
                sortedMap, true, new Callback() {
                    // A network failure is ignored, so the user sees no message.
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, off the UI thread, because OkHttp's string()
                        // blocks and can consume the body only once; the runnable works only on
                        // this copied string.
                        final String responseBody = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(responseBody);
                                if (jsonObject != null) {
                                    // A reply that parses to null is dropped without any message;
                                    // otherwise the "success" flag decides the branch.
                                    if (jsonObject.getBoolean("success")) {
                                        if (jsonObject.get("data") != null) {
                                            // "data" is re-parsed as an array and its first
                                            // element serialized back to text, so data [{"a":1}]
                                            // gives the payload {"a":1}. Pingpp.createPayment then
                                            // opens its payment flow, whose outcome returns under
                                            // REQUEST_CODE_PAYMENT.
                                            JSONArray jsonArray = JSONArray.parseArray(jsonObject.get("data").toString());
                                            paymentPayload = JSONObject.toJSONString(jsonArray.get(0));
                                            Pingpp.createPayment(RehOrderPayActivity.this, paymentPayload);

                                        } else {
                                            // A successful reply without data is treated as
                                            // already paid and skips Pingpp.
                                            openPaySuccess();
                                        }
                                    } else {
                                        // Failure replies show the server's message only when one
                                        // is present.
                                        if (jsonObject.get("message") != null) {
                                            Utils.showToast(jsonObject.get("message")
                                                    .toString(), RehOrderPayActivity.this);
                                        }
                                    }
                                }
                            }
                        });
                        // The posted runnable reads only the copied string, so closing the body
                        // here does not affect it.
                        if (response.body() != null)
                            response.body().close();
                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {

            // Results other than RESULT_OK from the payment flow are ignored without any message.
            if (resultCode == Activity.RESULT_OK) {
                // pay_result must be present, since equals is called on it below.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
                 * 其他      - app进程异常被杀死
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息

                if (result.equals("success")) {
                    // A client-side "success" does not open the success screen directly; the
                    // server is asked whether the order is paid first.
                    queryPaidStatus(orderId);
                } else if (result.equals("fail")) {
                    Utils.showToast("支付失败:" + errorMsg + "--" + extraMsg, this);
                } else if (result.equals("cancel")) {
                    Utils.showToast("取消支付", this);
                } else if (result.equals("invalid")) {
                    Utils.showToast("微信未安装:" + extraMsg, this);
                } else {
                    Utils.showToast("进程被杀死，请重试:" + extraMsg, this);
                }
            }
        }
    }


    /**
     * Posts to the beforePay path for the order. On a success reply it clears orderId, so any
     * request path or success screen built from orderId afterwards gets an empty id.
     */
    private void prePay(String orderID) {
        final SortedMap<String, String> sortedMap = new TreeMap<String, String>();

        sortedMap.put("api_url", "app/v1/order/beforePay/" + orderID);

        OkHttpManager.postJsonLogged("app/v1/order/beforePay/" + orderID,
                sortedMap, true, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseBody = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(responseBody);
                                if (jsonObject != null) {
                                    if (jsonObject.getBoolean("success")) {
                                        orderId = "";
                                    } else {
                                        Utils.showToast(jsonObject.get("message")
                                                .toString(), RehOrderPayActivity.this);
                                    }
                                }
                            }
                        });
                        if (response.body() != null)
                            response.body().close();
                    }
                });

    }


    /**
     * Unlike the pay request, the path goes into the map as the value under an empty key, and
     * getRequest receives this activity as its first argument.
     */
    private void queryPaidStatus(String orderID) {

        final SortedMap<String, String> sortedMap = new TreeMap<String, String>();

        sortedMap.put("", "app/v1/order/paid/" + orderID);

        OkHttpManager.getRequest(this,
                sortedMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // onFailure runs on OkHttp's thread, so the toast is posted to the UI
                        // thread; this is the only request here that tells the user about a
                        // network failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast("支付结果确认失败，请检查网络后查看订单", RehOrderPayActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseBody = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(responseBody);
                                if (jsonObject != null) {
                                    // Only this server confirmation opens the success screen after
                                    // a Pingpp payment.
                                    if (jsonObject.getBoolean("success")) {
                                        openPaySuccess();
                                    } else {
                                        Utils.showToast(jsonObject.get("message")
                                                .toString(), RehOrderPayActivity.this);
                                    }
                                }
                            }
                        });
                        if (response.body() != null)
                            response.body().close();
                    }
                });
    }

    /**
     * Opens the success screen with the order id and the order type it was handed. It then returns
     * RESULT_OK to the caller and closes this screen.
     */
    private void openPaySuccess() {
        Intent intent = new Intent(RehOrderPayActivity.this, RehPaySuccessActivity.class);
        intent.putExtra("OrderId", orderId);
        // OrderNum is always sent empty from here.
        intent.putExtra("OrderNum", "");
        intent.putExtra("OrderType", getIntent().getStringExtra("OrderType"));
        startActivity(intent);
        // The result is set before finish so the caller receives RESULT_OK even though the success
        // screen takes over.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * On the back key's down event the result is set to cancelled and the screen is finished
     * before super handles the key, matching the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
