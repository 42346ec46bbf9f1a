/*
 * Lets the user choose WeChat or Alipay for a live-room support payment, asks the server for a
 * charge and hands it to the Ping++ SDK. initView reads the order details from the launching
 * Intent, and initSwipeBack wires the two payment rows and preselects WeChat. The support button
 * sends showId, channel and the support type to the server, and the first charge in the reply's
 * data array goes to Pingpp.createPayment. onActivityResult turns the payment outcome into a toast
 * or opens the result page, and when that page returns it finishes with RESULT_OK.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.content.Intent;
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
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.Utils;
import com.pingplusplus.android.Pingpp;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 直播间：选择支付方式页面
 */

public class StudioLiveSupportPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回
     */
    private ImageButton backBtn;
    /**
     * 头部标题
     */
    private TextView titleText;

    /**
     * 去支付按钮
     */
    private Button supportBtn;

    /**
     * 微信支付RelativeLayout
     */
    private RelativeLayout wechatLayout;
    /**
     * 支付宝RelativeLayout
     */
    private RelativeLayout alipayLayout;
    /**
     * 微信支付选框
     */
    private ImageView wechatRadio;
    /**
     * 支付宝选框
     */
    private ImageView alipayRadio;
    /**
     * 支付方式数据
     */
    private ArrayList<RelativeLayout> payLayouts;

    /**
     * 支持的金额
     */
    private String supportMoney;

    /**
     * 显示金额
     */
    private String showMoney;

    /**
     * 支付通道(微信：wx，支付宝：alipay)
     */
    private String channel = "wx";

    /**
     * 直播间id
     */
    private String showId;

    /**
     * 支持类型id
     */
    private String supportTypeId;

    /**
     * 是否单次支持(1：是，0：否)
     */
    private String isSingle;

    /**
     * 单次支持数量
     */
    private String singleCount;

    /**
     * 保存参数
     */
    private String charge="";

    @Override
    public int getLayoutId() {
        return R.layout.act_studio_live_support_pay;
    }

    @Override
    public void initView(View view) {
        backBtn = (ImageButton) view.findViewById(R.id.search_btn);
        backBtn.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("支付订单");
        supportBtn = (Button) view.findViewById(R.id.support_btn);
        supportBtn.setOnClickListener(this);

        //支付方式
        wechatRadio = (ImageView) view.findViewById(R.id.pay_wechat_radio_box);
        alipayRadio = (ImageView) view.findViewById(R.id.pay_alipay_radio_box);

        wechatLayout = (RelativeLayout) view.findViewById(R.id.pay_wechat_radio_layout);
        alipayLayout = (RelativeLayout) view.findViewById(R.id.pay_alipay_radio_layout);
        //支付方式数据
        payLayouts = new ArrayList<RelativeLayout>();
        // Order matters: list index 0 is WeChat and index 1 is Alipay, matching the indices
        // selectPayChannel tests.
        payLayouts.add(wechatLayout);
        payLayouts.add(alipayLayout);

        //    	支持的金额
        supportMoney = getIntent().getStringExtra("SupportMoney");
        //   	显示金额
        showMoney = getIntent().getStringExtra("ShowMoney");
        //   	直播间ID
        showId = getIntent().getStringExtra("showId");
        //   	支持类型id
        supportTypeId = getIntent().getStringExtra("supportTypeId");
        //  	是否单次支持(1：是，0：否)
        isSingle = getIntent().getStringExtra("isSingle");
        //  	单次支持数量
        if (isSingle.equals("1")) {
            singleCount = getIntent().getStringExtra("singleCount");
        }
        //    	 	支持按钮
        supportBtn.setText("确认支持 ¥" + showMoney);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Each row's listener captures its own final index, so tapping the second row calls
        // selectPayChannel(1).
        for (int i = 0; i < payLayouts.size(); i++) {
            final int index = i;
            payLayouts.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    selectPayChannel(index);
                }
            });
        }
        // Starts with WeChat selected so the visible radio agrees with the field's initial "wx".
        selectPayChannel(0);
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交 按钮
            case R.id.support_btn:

                submitSupport(showId, supportTypeId, isSingle);

                break;
            //后退按钮
            case R.id.search_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 选择支付方式
     *
     * @param i
     */
    public void selectPayChannel(int i) {
        // Only the chosen row's check image is visible; any index other than 0 hides the WeChat
        // check and selects Alipay.
        wechatRadio.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        alipayRadio.setVisibility(i == 1 ? View.VISIBLE : View.GONE);

        if (i == 0) {
            channel = "wx";
        } else {
            channel = "alipay";
        }
    }

    //提交信息到服务器进行订单处理
    private void submitSupport(String studioId, String typeId, String singleFlag) {

        // api_url is both the request path and an entry in the parameter map.
        SortedMap<String, String> requestParams = new TreeMap<String, String>();
        String api_url="app/v1/support/studio/";
        // 参数
        requestParams.put("api_url",api_url);
        requestParams.put("showId", studioId);
        requestParams.put("channel", channel);
        requestParams.put("supportTypeId", typeId);
        // Only "0" counts as not single; any other value, e.g. "1", sends singleSupport=true with
        // singleCount.
        if (singleFlag.equals("0")) {
            requestParams.put("singleSupport", "false");
        } else {
            requestParams.put("singleSupport", "true");
            requestParams.put("singleCount", singleCount);
        }

        //发送请求
        OkHttpManager.postJson(api_url, requestParams, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                //成功处理
                final String ResultData = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(ResultData);
                        boolean isSuccess = json.getBoolean("success");

                        if (isSuccess) {
                            if (json.get("data") != null) {
                                // The data value is re-parsed as an array, and its first element
                                // is written back to a JSON string, e.g. [{...}] gives "{...}" as
                                // the charge for Ping++.
                                JSONArray data = JSONArray.parseArray(json.get("data").toString());
                                charge = JSONObject.toJSONString(data.get(0));
                                //调用 Ping++ SDK 的支付方法
                                Pingpp.createPayment(StudioLiveSupportPayActivity.this, charge);
                            }
                        } else {

                            // Boolean.TRUE.equals treats a missing needLogin as false; after a
                            // redirect, any server message is still shown as a toast.
                            if (Boolean.TRUE.equals(json.getBoolean("needLogin"))) {
                                redirectToLogin();
                                finish();
                            }

                            if (json.get("message") != null) {
                                Utils.showToast(json.get("message").toString(), StudioLiveSupportPayActivity.this);
                            }
                        }
                    }
                });
                //关闭响应体
                if (response.body() != null) {
                    // Closing after the Runnable is posted is harmless because the text was
                    // already copied out.
                    response.body().close();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                // Each pay_result value gets its own toast; any value other than the four named
                // ones falls through to the last branch.
                if (result.equals("success")) {
                    Intent intent = new Intent(this, StudioLivePaySituationActivity.class);
                    // Request code 1 makes the result page's return reach the check below.
                    startActivityForResult(intent, 1);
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

        // Whatever the result page returns, this page reports RESULT_OK to its caller and closes.
        if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
