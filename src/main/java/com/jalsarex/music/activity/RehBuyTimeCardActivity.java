/*
 * Lets the user pick a rehearsal-room times card and pay for it. loadCardPrices fetches the room's
 * card list, and selectCardPrice records the chosen priceId and shows that card's price. The buy
 * button then either creates an order or reopens the existing one in RehOrderPayActivity.
 * requestPayment fetches a Ping++ charge and hands it to Pingpp.createPayment; on a "success"
 * result onActivityResult confirms the order through markOrderPaid, and openPaySuccess then closes
 * this screen with RESULT_OK. Every network callback moves its UI work onto the main thread, and
 * the shared orderId decides whether an order is created, resumed, cancelled or cleared.
 */
package com.jalsarex.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.RehOrderPayActivity;
import com.jalsarex.music.adapter.RehearseBuyCardAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.CardPrice;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.pingplusplus.android.Pingpp;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehBuyTimeCardActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Card prices for the current room, replaced on each successful list response; selectCardPrice
     * indexes into it, so it must hold data before any selection is made.
     */
    private List<CardPrice> cardPrices;
    /**
     * String form of the selected card's id, set only by selectCardPrice; createTimeCardOrder puts
     * it into the order URL, so it stays null until the first price list has arrived.
     */
    public String priceId;
    private RehearseBuyCardAdapter cardAdapter;
    private ImageButton searchButton;
    private Button appNameButton;
    private TextView titleText;
    private ListView cardListView;
    private String superId;
    /**
     * Entry mode, overwritten in initView by the "Code" extra. "1" opens the pay screen at once
     * for the OrderId extra. "0" lets both back actions cancel a pending order.
     */
    private String sourceCode = "0";
    private Button goBuyRoomBtn;
    private String roomName;
    /**
     * Payment channel segment of the pay URL; the WeChat and Alipay buttons set it to "wx" or
     * "alipay" just before requestPayment reads it.
     */
    private String payType = "1";
    /**
     * Current order; null or empty means no order exists yet. It is filled from the intent when
     * sourceCode is "1" or from the create-order response, and reset to "" after a successful
     * cancel.
     */
    private String orderId;
    private String ipAddress;
    private String deviceId;
    /**
     * Order number taken from the charge response's "message" and passed on to the success screen.
     */
    private String orderNum;
    /**
     * Charge object serialized from the first element of the pay response's "data" array, as
     * Pingpp.createPayment expects.
     */
    private String charge;
    private TextView roomMoneyText;
    private RelativeLayout noDetailLayout;
    /**
     * Always two decimals: a price of 1250 cents divided by 100 is 12.5 and shows as "12.50".
     */
    DecimalFormat moneyFormat = new DecimalFormat("0.00");
    
    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_time_card;
    }

    @Override
    public void initView(View butterKnife) {
        searchButton = (ImageButton) butterKnife.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        
        appNameButton = (Button) butterKnife.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        
        titleText = (TextView) butterKnife.findViewById(R.id.user_name);
        titleText.setText("购买排练卡");
        
        cardListView = (ListView) butterKnife.findViewById(R.id.rehearse_card_list);
        // Room id used as the roomId query value when loading card prices.
        superId = getIntent().getStringExtra("SuperId");
        
        goBuyRoomBtn = (Button) butterKnife.findViewById(R.id.go_buy_reh_room);
        goBuyRoomBtn.setOnClickListener(this);
        
        roomName = getIntent().getStringExtra("RoomName");
        
        // Replaces the "0" default; the later equals checks call methods on this value.
        sourceCode = getIntent().getStringExtra("Code");
        deviceId = Utils.getDeviceId(this) + "";
        // 获取IP地址
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddressInfo = wifiInfo.getIpAddress();
        // WifiInfo gives the address as a packed int; Utils.intToIp turns it into dotted text.
        ipAddress = Utils.intToIp(ipAddressInfo);
        
        roomMoneyText = (TextView) butterKnife.findViewById(R.id.room_money_txt);
        noDetailLayout = (RelativeLayout) butterKnife.findViewById(R.id.no_detail_layout);
    }

    @Override
    public void initSwipeBack(Context context) {
        loadCardPrices();
        // Runs after loadCardPrices has only queued its request, so the order-pay screen opens
        // before the price list returns.
        if (sourceCode.equals("1")) {
            orderId = getIntent().getStringExtra("OrderId");
            startOrderPay(orderId);
        }
        // The base setup runs only after the price request is queued and, in mode "1", after the
        // pay screen has been started.
        super.initSwipeBack(context);
    }
    
    /**
     * 查询排练室次卡信息
     */
    private void loadCardPrices() {
        // TreeMap orders its keys, so the path stored under the empty key sorts ahead of "roomId="
        // when getRequest builds the request.
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("", "app/v1/timesCard/list?");
        urlParams.put("roomId=", superId);
        OkHttpManager.getRequest(this, urlParams, new Callback() {

            // A network failure leaves the list and the empty-state layout as they were.
            @Override
            public void onFailure(Call call, IOException e) {
                
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                // The body is read on the callback thread; only the finished String is handed to
                // the UI runnable.
                final String body = response.body().string();
                MyLog.d("response:", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread because it touches the list, layouts and toasts.
                        JSONObject jsonBody = JSON.parseObject(body);
                        if (jsonBody.getBoolean("success")) {
                            if (jsonBody.get("data") != null) {
                                cardPrices = new ArrayList<CardPrice>();
                                cardPrices = Utils.getResults(RehBuyTimeCardActivity.this, jsonBody, CardPrice.class);
                                if (cardPrices.size() > 0) {
                                    // Selects the first card by default, so priceId and the price
                                    // text are set as soon as any data arrives.
                                    selectCardPrice(0);
                                    noDetailLayout.setVisibility(View.GONE);
                                } else {
                                    // An empty list shows the no-detail layout. A response whose
                                    // "data" is null changes neither layout.
                                    noDetailLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // needLogin sends the user to login, and any server message is still
                            // toasted afterwards.
                            if(jsonBody.getBooleanValue("needLogin")){
                                // 跳转到登录页面
                                redirectToLogin();
                            }
                            if (jsonBody.get("message") != null && !Utils.isEmpty(jsonBody.get("message").toString())) {
                                Utils.showToast(jsonBody.get("message").toString(), RehBuyTimeCardActivity.this);
                            }
                        }
                    }
                });
                // Closes the response body once it has been read into the String.
                if (response.body() != null) {
                    response.body().close();
                }
            }
            
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            // Cancels only a non-empty order created in mode "0". Unlike the hardware back key,
            // this case does not finish the screen.
            if (sourceCode.equals("0") && !Utils.isEmpty(orderId) && !orderId.equals("")) {
                cancelPendingOrder(orderId);
            }
            break;
        case R.id.pay_wx_btn:
            // Each pay button sets the channel first, because requestPayment builds its URL from
            // payType together with the current orderId.
            payType = "wx";
            requestPayment(orderId);
            break;
        case R.id.pay_alipay_btn:
            payType = "alipay";
            requestPayment(orderId);
            break;
        case R.id.go_buy_reh_room:
            // Reuses an existing order so a second tap does not create a duplicate; otherwise a
            // new order is created from the selected priceId.
            if (!Utils.isEmpty(orderId) && !orderId.equals("")) {
                startOrderPay(orderId);
            } else {
                createTimeCardOrder(priceId);
            }
            break;
        case R.id.search_btn:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * 已有订单则继续支付，否则创建新订单
     */
    private void continueOrCreateOrder() {
        // Same create-or-resume rule as the go_buy_reh_room case in onClick.
        if (!Utils.isEmpty(orderId) && !orderId.equals("")) {
            startOrderPay(orderId);
        } else {
            createTimeCardOrder(priceId);
        }
    }
    
    /**
     * Opens the pay screen for the given order with fixed OrderCode "0" and OrderType "1", under
     * request code 2.
     */
    private void startOrderPay(String orderId) {
        Intent payIntent = new Intent(RehBuyTimeCardActivity.this, RehOrderPayActivity.class);
        payIntent.putExtra("OrderId", orderId);
        payIntent.putExtra("OrderCode", "0");
        payIntent.putExtra("OrderType", "1");
        startActivityForResult(payIntent, 2);
    }
    
    /**
     * 取消未付款订单
     */
    private void cancelPendingOrder(String output) {
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        // The same path goes both in the api_url entry and as the request target; output is the
        // order id.
        urlParams.put("api_url", "app/v1/order/beforePay/" + output);
        OkHttpManager.postJsonLogged("app/v1/order/beforePay/" + output, urlParams, true, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonBody = JSON.parseObject(body);
                        if (jsonBody != null) {
                            if (jsonBody.getBoolean("success")) {
                                // Clearing orderId makes the next buy tap create a fresh order
                                // instead of resuming the cancelled one.
                                orderId = "";
                            } else {
                                Utils.showToast(jsonBody.get("message").toString(), RehBuyTimeCardActivity.this);
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
            
        });
    }

    /**
     * 创建订单
     */
    private void createTimeCardOrder(String priceId) {
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        // The selected card id is the last path segment; for example, priceId "7" gives
        // "app/v1/order/timeCard/7".
        urlParams.put("api_url", "app/v1/order/timeCard/" + priceId);
        OkHttpManager.postJson("app/v1/order/timeCard/" + priceId, urlParams, true, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response:", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonBody = JSON.parseObject(body);
                        if (jsonBody.getBoolean("success")) {
                            // The server returns the new order id in "message"; it is stored
                            // before the pay screen opens, so back actions and later taps can use
                            // it.
                            orderId = "" + jsonBody.get("message").toString();
                            startOrderPay(orderId);
                        } else {
                            if (jsonBody.get("message") != null && !Utils.isEmpty(jsonBody.get("message").toString())) {
                                Utils.showToast(jsonBody.get("message").toString(), RehBuyTimeCardActivity.this);
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }
    
    /**
     * 创建支付charge
     */
    private void requestPayment(String orderId) {
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        // For example, payType "wx" and orderId "88" produce "app/v1/order/pay/wx/88".
        urlParams.put("api_url", "app/v1/order/pay/" + payType + "/" + orderId);
        OkHttpManager.postJson("app/v1/order/pay/" + payType + "/" + orderId, urlParams, true, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response:", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonBody = JSON.parseObject(body);
                        if (jsonBody.getBoolean("success")) {// 支付
                            if (jsonBody.get("data") != null) {
                                orderNum = jsonBody.get("message").toString();
                                // "data" holds a JSON array whose first element is the charge;
                                // Pingpp.createPayment starts the payment and reports back through
                                // onActivityResult.
                                JSONArray ret = JSONArray.parseArray(jsonBody.get("data").toString());
                                charge = ret.get(0).toString();
                                Pingpp.createPayment(RehBuyTimeCardActivity.this, charge);
                            }
                        } else {
                            if (jsonBody.get("message") != null && !Utils.isEmpty(jsonBody.get("message").toString())) {
                                Utils.showToast(jsonBody.get("message").toString(), RehBuyTimeCardActivity.this);
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Ping++ payment results are handled here, and only when the result code is
        // RESULT_OK.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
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
                    // Only "success" goes on to server confirmation; every other outcome just
                    // shows a toast built from the returned messages.
                    markOrderPaid(orderId);
                } else if (result.equals("fail")) {
                    Utils.showToast("支付失败:" + errorMsg + "--" + extraMsg, RehBuyTimeCardActivity.this);
                } else if (result.equals("cancel")) {
                    Utils.showToast("取消支付", RehBuyTimeCardActivity.this);
                } else if (result.equals("invalid")) {
                    Utils.showToast("微信未安装:" + extraMsg, RehBuyTimeCardActivity.this);
                } else {
                    Utils.showToast("进程被杀死，请重试:" + extraMsg, RehBuyTimeCardActivity.this);
                }
            }
        }
    }
    
    /**
     * 标记支付成功
     */
    private void markOrderPaid(String orderId) {
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        // GET request that tells the server the order has been paid, using the current orderId.
        urlParams.put("", "app/v1/order/paid/" + orderId);
        OkHttpManager.getRequest(this, urlParams, new Callback() {
            
            // Unlike the other requests, a failure here is reported, because payment has already
            // gone through and only the confirmation was lost.
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast("支付结果确认失败，请检查网络后查看订单", RehBuyTimeCardActivity.this);
                    }
                });
            }
    
            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response:", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonBody = JSON.parseObject(body);
                        if (jsonBody != null) {
                            if (jsonBody.getBoolean("success")) {
                                openPaySuccess();
                            } else {
                                Utils.showToast(jsonBody.get("message").toString(), RehBuyTimeCardActivity.this);
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    private void openPaySuccess() {
        Intent payIntent = new Intent(RehBuyTimeCardActivity.this, RehPaySuccessActivity.class);
        payIntent.putExtra("OrderId", orderId);
        payIntent.putExtra("OrderNum", orderNum);
        payIntent.putExtra("OrderType", "1");
        startActivity(payIntent);
        // RESULT_OK is set before finish so the calling screen sees that the purchase completed.
        setResult(RESULT_OK);
        finish();
    }

    public void selectCardPrice(int i) {
        // The adapter is rebuilt with the selected index so the list redraws its highlight; i must
        // be a valid index into cardPrices.
        cardAdapter = new RehearseBuyCardAdapter(this, cardPrices, roomName, i);
        cardListView.setAdapter(cardAdapter);
        priceId = cardPrices.get(i).getId() + "";
        float morePrice = cardPrices.get(i).getPrice();
        
        // Prices are stored in cents: 9900 becomes 99.0 and is shown as "99.00".
        roomMoneyText.setText(moneyFormat.format(morePrice / (float) 100));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Like the back_btn case, this cancels only a pending order this screen created itself.
            // RESULT_CANCELED is set before finishing.
            if (sourceCode.equals("0") && !Utils.isEmpty(orderId) && !orderId.equals("")) {
                cancelPendingOrder(orderId);
            }
            setResult(RESULT_CANCELED);
            finish();
        }
        // The key event is still passed to the base class after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }
    
}
