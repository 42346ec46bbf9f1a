/*
 * Shows one times-card order and offers actions on it. loadOrderDetail fetches the order named by
 * the OrderId extra, and bindOrder fills the room, use count, price, order number, time and pay
 * mode, with the amount and pay-mode text chosen by order status. The buttons copy the order
 * number, open a dialog with support contacts, or post a refund request. applyAfterSale posts an
 * after-sale reason and closes the screen on success. Each request is an ApiTask subclass whose
 * onPostExecute handles the parsed JSON result.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.text.DecimalFormat;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehCardOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton searchButton;
    private ImageButton commonButton;
    private Button appNameButton;
    private TextView titleText;
    private String orderNum;
    private RelativeLayout bottomLayout;
    private LinearLayout attentionLayout;
    private RelativeLayout orderNumLayout;
    private TextView orderNoText;
    private TextView moneyText;
    private TextView timeText;
    private TextView payModeText;
    private RelativeLayout payLayout;
    private RelativeLayout refundLayout;
    private RelativeLayout refundMoneyLayout;
    private TextView refundAmountText;
    private Button buyRoomBtn;
    /**
     * Order id from the intent; it forms the detail and refund URLs.
     */
    private String orderId;
    private List<Orderfrom> orderList;
    private RelativeLayout cardLayout;
    private TextView roomNameText;
    private TextView timesText;
    private TextView cardMoneyText;
    private Button copyOrderBtn;
    private RelativeLayout refundBtnLayout;
    private RelativeLayout moneyLayout;
    private EditText refundReasonEdit;
    /**
     * Two decimals: an amount of 2500 cents gives 25.0, shown as "25.00".
     */
    DecimalFormat moneyFormat = new DecimalFormat("0.00");
    /**
     * Holds the layout of the most recently shown support dialog.
     */
    private View dialogView;
    private RelativeLayout afterSaleLayout;
    private RelativeLayout afterSaleButton;

    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_card_order_details;
    }

    @Override
    public void initView(View butterKnife) {
        searchButton = (ImageButton) butterKnife.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        
        appNameButton = (Button) butterKnife.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        
        titleText = (TextView) butterKnife.findViewById(R.id.user_name);
        titleText.setText("订单详情");
        
        commonButton = (ImageButton) butterKnife.findViewById(R.id.btn_common);
        
        orderNum = getIntent().getStringExtra("OrderNum");
        orderId = getIntent().getStringExtra("OrderId");
        bottomLayout = (RelativeLayout) butterKnife.findViewById(R.id.order_detail_bottom_layout);
        // Hides the bottom bar and notice block and shows the order-number row.
        bottomLayout.setVisibility(View.GONE);
        attentionLayout = (LinearLayout) butterKnife.findViewById(R.id.order_attention_layout);
        attentionLayout.setVisibility(View.GONE);
        orderNumLayout = (RelativeLayout) butterKnife.findViewById(R.id.order_num_layout);
        orderNumLayout.setVisibility(View.VISIBLE);
        orderNoText = (TextView) butterKnife.findViewById(R.id.order_no);
        moneyText = (TextView) butterKnife.findViewById(R.id.reh_order_money);
        timeText = (TextView) butterKnife.findViewById(R.id.order_time_detail);
        payModeText = (TextView) butterKnife.findViewById(R.id.reh_order_pay);
        
        afterSaleLayout = (RelativeLayout) butterKnife.findViewById(R.id.after_sale_layout);
        afterSaleButton = (RelativeLayout) butterKnife.findViewById(R.id.after_sale_btn);
        afterSaleButton.setOnClickListener(this);
        
        cardLayout = (RelativeLayout) butterKnife.findViewById(R.id.card_layout);
        roomNameText = (TextView) butterKnife.findViewById(R.id.reh_card_room_name);
        timesText = (TextView) butterKnife.findViewById(R.id.card_times_num);
        cardMoneyText = (TextView) butterKnife.findViewById(R.id.card_money_txt);
        copyOrderBtn = (Button) butterKnife.findViewById(R.id.go_copy_order_num);
        copyOrderBtn.setOnClickListener(this);
        moneyLayout = (RelativeLayout) butterKnife.findViewById(R.id.order_detail_money_layout);
        payLayout = (RelativeLayout) butterKnife.findViewById(R.id.order_detail_pay_layout);
        refundLayout = (RelativeLayout) butterKnife.findViewById(R.id.refund_layout);
        refundMoneyLayout = (RelativeLayout) butterKnife.findViewById(R.id.refund_money_layout);
        buyRoomBtn = (Button) butterKnife.findViewById(R.id.go_buy_reh_room);
        buyRoomBtn.setOnClickListener(this);
        refundAmountText = (TextView) butterKnife.findViewById(R.id.refund_amount);
        refundReasonEdit = (EditText) butterKnife.findViewById(R.id.refund_resion_edit);
        refundBtnLayout = (RelativeLayout) butterKnife.findViewById(R.id.refund_btn_layout);
        refundBtnLayout.setOnClickListener(this);
    }

    @Override
    public void initSwipeBack(Context context) {
        // The detail request is queued before the base setup runs; the views fill in when the
        // result arrives.
        loadOrderDetail();
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_btn:
            finish();
            break;
        case R.id.go_copy_order_num:
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever bindOrder last wrote to the order-number text; before the detail
            // loads, that is the layout's own text.
            cmb.setText(orderNoText.getText());
            Utils.showToast("订单号复制成功", RehCardOrderDetailsActivity.this);
            break;
        case R.id.after_sale_btn:
            showSupportContactDialog();
            break;
        case R.id.refund_btn_layout:
            // Refund uses the orderId from the intent, so it works even before the detail has
            // loaded.
            applyRefund(orderId);
            break;
        default:
            break;
        }
    }
    
    /**
     * 查询订单详情
     */
    private void loadOrderDetail() {
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        // GET path stored under the empty key, as in the other screens' requests.
        urlParams.put("", "v1/order/" + orderId);
        ApiTask apiTask = new ApiTask(this) {
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.get("data") != null) {
                        // Only the first order in the results is bound; a null or empty list
                        // leaves every view unchanged.
                        orderList = Utils.getResults(RehCardOrderDetailsActivity.this, result, Orderfrom.class);
                        if (orderList != null && orderList.size() > 0) {
                            bindOrder(orderList.get(0));
                        }
                    }
                }
            };
        };
        apiTask.setHttpMethod("GET");
        // Runs on the shared thread pool rather than the default serial executor.
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, urlParams);
    }
    
    /**
     * 申请退款
     */
    private void applyRefund(String orderId) {
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        // Sent as a POST to the new-API path; here the path travels in the api_url entry.
        urlParams.put("api_url", "v1/order/applyRefund/" + orderId);
        ApiTask apiTask = new ApiTask(this) {
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Success is code "000000"; any other code shows the server's "msg" text.
                    if (result.get("code").equals("000000")) {
                        Utils.showToast("退款申请已提交", RehCardOrderDetailsActivity.this);
                    } else {
                        Utils.showToast(result.get("msg").toString(), RehCardOrderDetailsActivity.this);
                    }
                }
            };
        };
        apiTask.setHttpMethod("POST");
        apiTask.setHttpNewAPI("NEW");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, urlParams);
        apiTask.setCache(false);
    }

    private void bindOrder(Orderfrom orderfrom) {
        // Amount arrives in cents and is divided by 100 once, then reused for the card price and
        // the paid amount.
        float f = orderfrom.getAmount() / (float) 100;
        roomNameText.setText(orderfrom.getRoomName() + "");
        timesText.setText(orderfrom.getTimesCard() + "");
        cardMoneyText.setText(moneyFormat.format(f)+ "");
        orderNoText.setText(orderfrom.getOrderNO() + "");
        timeText.setText(Utils.dateFormat(orderfrom.getUpdateTime()));
        cardLayout.setVisibility(View.VISIBLE);
        payModeText.setText(orderfrom.getPayMode() + "");
        // Statuses 100, 101 and 102 show ¥0.00 and 300 shows the real amount. 201 and 204 only
        // replace the pay-mode text and leave moneyText as set in the layout.
        if (orderfrom.getOrderStatus() == 101) {
            moneyText.setText("¥" + "0.00");
        } else if (orderfrom.getOrderStatus() == 100) {
            moneyText.setText("¥" + "0.00");
        } else if (orderfrom.getOrderStatus() == 102) {
            moneyText.setText("¥" + "0.00");
        } else if (orderfrom.getOrderStatus() == 300) {
            moneyText.setText("¥" + moneyFormat.format(f));
        } else if (orderfrom.getOrderStatus() == 201) {// 退款中
            payModeText.setText("退款中");
        } else if (orderfrom.getOrderStatus() == 204) {// 已退款
            payModeText.setText("已退款");
        }
        
    }
    
    /**
     * 售后申请
     */
    private void applyAfterSale(String orderId, String reason) {
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        // The reason is sent as its own form field next to api_url.
        urlParams.put("api_url", "v1/order/orderFinish/applyService/" + orderId);
        urlParams.put("reason", reason);
        ApiTask apiTask = new ApiTask(this) {
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.get("code").equals("000000")) {
                        Utils.showToast("售后申请已提交", RehCardOrderDetailsActivity.this);
                        // Closes the detail screen once the after-sale request is accepted.
                        finish();
                    } else {
                        Utils.showToast(result.get("msg").toString(), RehCardOrderDetailsActivity.this);
                    }
                }
            };
        };
        apiTask.setHttpMethod("POST");
        apiTask.setHttpNewAPI("NEW");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, urlParams);
        apiTask.setCache(false);
    }
    
    /**
     * Reuses the delete-confirmation layout as a one-button notice. The cancel button and its
     * divider are hidden, and the dialog ignores outside touches.
     */
    public void showSupportContactDialog() {
        
            final Dialog dialog = new Dialog(this, R.style.MyDialog);
            dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_is_delete, null);
            TextView attentionText = (TextView) dialogView.findViewById(R.id.delete_txt);
            attentionText.setText("客服联系方式：");
            TextView phoneNumText = (TextView) dialogView.findViewById(R.id.round);
            phoneNumText.setVisibility(View.VISIBLE);
            phoneNumText.setTextSize(20);
            phoneNumText.setText("qq：1000000000" + "\n微信：support_example");
            
            Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
            okBtn.setText("确定");
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView bottomCenterLine = (TextView) dialogView.findViewById(R.id.bottom_center_line);
            bottomCenterLine.setVisibility(View.GONE);
            Button cencalBtn = (Button) dialogView.findViewById(R.id.cencal_btn);
            cencalBtn.setVisibility(View.GONE);
            cencalBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            
            
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(dialogView);
            WindowManager.LayoutParams wl2 = dialog.getWindow().getAttributes();
            // Clears any vertical offset before the dialog is shown.
            wl2.y = 0;
            dialog.show();
            // 设置宽度一定要放在这后面才有效
            wl2 = dialog.getWindow().getAttributes();
            // 设置宽度
            wl2.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
            // 重新设置
            dialog.getWindow().setAttributes(wl2);

    }
    
    private void dialPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // NEW_TASK lets it start as its own task.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }
}
