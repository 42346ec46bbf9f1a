/*
 * Shows one booking order fetched from the server by the id in the launching intent, and lets the
 * user pay, ask to cancel, copy the order number or contact support or the merchant. initView
 * binds the views and reads the intent extras, then initSwipeBack calls loadOrder. The loadOrder
 * callback parses the reply on the UI thread, stores the list in orders and renders element 0
 * through showOrder. The pay button's label and visibility come from the order status. Its click
 * either opens RehOrderDetailActivity to pay or shows a cancel dialog that leads to applyRefund.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehOrderDetailActivity;
import com.jalsarex.music.adapter.TimeSlotAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as its own click listener; onClick picks the action by view id.
 */
public class NewOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "OrderId" extra; used in the GET path and passed to applyRefund.
     */
    private String orderId;
    @Bind(R.id.selection_time_list)
    private ListView timeListView;
    @Bind(R.id.order_no)
    private TextView orderNoText;
    @Bind(R.id.order_time_text)
    private TextView orderTimeText;
    @Bind(R.id.reh_room_name)
    private TextView roomNameText;
    @Bind(R.id.reh_card_use_time)
    private TextView cardUseTimeText;
    @Bind(R.id.reh_order_money)
    private TextView orderMoneyText;
    @Bind(R.id.order_time_detail)
    private TextView orderTimeDetailText;
    @Bind(R.id.title_back_layout)
    private FrameLayout titleBackLayout;
    @Bind(R.id.search_btn)
    private ImageButton searchButton;
    @Bind(R.id.user_name)
    private TextView userNameText;
    @Bind(R.id.reh_loc_text)
    private TextView locationText;
    @Bind(R.id.room_rule)
    private TextView roomRuleText;
    @Bind(R.id.go_copy_order_num)
    private Button copyOrderNumButton;
    @Bind(R.id.order_attention_layout)
    private RelativeLayout attentionLayout;
    @Bind(R.id.ib_contact_reh_room)
    private ImageButton contactRehRoomButton;
    @Bind(R.id.to_pay_btn)
    private Button toPayButton;
    @Bind(R.id.reh_order_status)
    private TextView orderStatusText;
    @Bind(R.id.order_reh_name)
    private TextView rehNameText;
    /**
     * Null until the request in loadOrder succeeds. Click handlers must check it before
     * reading element 0.
     */
    private List<Orderfrom> orders;


    @Override
    public int getLayoutId() {
        return R.layout.act_new_order_details;
    }


    @Override
    public void initView(View view) {
        ViewBinder.bind(this);
        orderId=getIntent().getStringExtra("OrderId");
        titleBackLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));
        searchButton.setOnClickListener(this);
        userNameText.setText("详情");
        timeListView.setFocusable(false);
        // The status label comes from the caller's "OrderStatus" extra before anything loads;
        // showOrder never changes it, only a successful applyRefund does.
        orderStatusText.setText(getIntent().getStringExtra("OrderStatus"));
        toPayButton.setOnClickListener(this);
        copyOrderNumButton.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        contactRehRoomButton.setOnClickListener(this);
    }

    @Override
    public void initSwipeBack(Context mBase) {
        // loadOrder builds its path from orderId, so the field must already hold the extra when
        // this runs.
        loadOrder();
        super.initSwipeBack(mBase);
    }

    private void loadOrder() {
        SortedMap<String,String> map=new TreeMap<String,String>();
       // The whole path, for example app/v1/order/42 for id 42, goes into the map under an empty
       // key.
       map.put("","app/v1/order/"+orderId);
        OkHttpManager.getRequest(this, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                 // The body is read on the OkHttp callback thread; only parsing and view updates
                 // move to the UI thread.
                 final String body=response.body().string();

                MyLog.d("response",body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);

                        if (json != null) {
                            if (json.getBoolean("success") ) {
                                if (json.get("data") != null) {
                                    // orders is assigned on the UI thread, the same thread onClick
                                    // runs on, so handlers see either null or the parsed list.
                                    orders = Utils.getResults(NewOrderDetailsActivity.this, json, Orderfrom.class);
                                if(orders!=null&&orders.size()>0){
                                   showOrder(orders.get(0));
                                }
                                }

                            }
                        }

                    }
                });
                // Closing here is safe for the runnable, which uses only the body text already
                // read into a string.
                if (response.body() != null) {
                    response.body().close();
                }

            }
        });
    }

    /**
     * Always two decimals, so 50 yuan shows as 50.00.
     */
    DecimalFormat moneyFormat = new DecimalFormat("0.00");
    private int amount;
    private float amountYuan;
    private void showOrder(Orderfrom order){
        amount = order.getAmount();
        // The amount is in hundredths: 12345 becomes 123.45f and is shown as ¥123.45.
        amountYuan = amount / 100f;
        roomNameText.setText(order.getRoomName());
        String date = Utils.dateFormat(order.getBookDate(), "yyyy年MM月dd日");
        // The weekday is computed from the same date reformatted as yyyy-MM-dd.
        String week = Utils.getWeek(Utils.dateFormat(order.getBookDate(), "yyyy-MM-dd"));
        orderTimeText.setText(date + " " + week);
        orderNoText.setText(order.getOrderNO() + "");
        rehNameText.setText(order.getContactName());
        orderTimeDetailText.setText(Utils.dateFormat(order.getCreateTime(), "yyyy-MM-dd HH:mm"));
        orderMoneyText.setText("¥" + moneyFormat.format(amountYuan));
            // A times-card count of 0 shows the unused label; a count of 3 shows -3次.
            if (order.getTimesCard() == 0) {
                cardUseTimeText.setText("未使用次卡");
            } else {
                cardUseTimeText.setText("-" + order.getTimesCard() + "次");
            }
        locationText.setText(" " + order.getRoomAddress());
        // An empty room rule leaves the layout's own text in place.
        if (!Utils.isEmpty(order.getRoomRule())) {
            roomRuleText.setText("" + order.getRoomRule());
        }
        timeListView.setAdapter(new TimeSlotAdapter(this,
                order.getTimesDOList()));

        // Sets the list's height from its rows so every time slot is laid out at full height.
        ListScrollUtil.setListViewHeightBasedOnChildren(timeListView, this, 0);
        // Statuses below 200 except 101 show a pay button (e.g. 100 or 102). Status 200 turns it
        // into a cancel button. Any other status, such as 101 or 300, leaves its visibility as in
        // the layout.
        if (order.getOrderStatus()< 200 && order.getOrderStatus() != 101) {
            toPayButton.setVisibility(View.VISIBLE);
            toPayButton.setText("支付");
        } else if(order.getOrderStatus()==200){
            toPayButton.setText("取消订单");
            // Compares now with the order's start time, taken from orders element 0, which is the
            // order passed in. A result below 12 (for example a start 5 hours away) hides the
            // cancel button, matching the 12-hour notice in showCancelDialog.
            long minuteDiff = Utils.hourDiff(Utils.getFetureDate(0, "yyyy-MM-dd HH:mm:ss"), Utils.dateFormat(orders.get(0).getStartTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            if (minuteDiff < 12) {
                toPayButton.setVisibility(View.INVISIBLE);
            } else {
                toPayButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            // Copies whatever the order number view shows, which is the layout text if the order
            // has not loaded yet.
            case R.id.go_copy_order_num://复制订单号
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //将文本内容放到系统剪贴板里。
                cmb.setText(orderNoText.getText());
                Utils.showToast("订单号复制成功",this);
                break;
            case R.id.order_attention_layout://客服联系方式
                showCallDialog("客服联系方式：", "qq：10000000\n微信：service_example", 0);
                break;
            case R.id.ib_contact_reh_room://联系商家
                // The merchant dialog opens only after the order has loaded.
                if (orders!=null&&orders.size()>0){
                showCallDialog("拨打商家电话", orders.get(0).getMerchantPhone(), 1);
                }
                break;
            case R.id.to_pay_btn://去支付，否则申请取消订单
                if (orders == null || orders.isEmpty()) {
                    break;
                }
                Orderfrom order = orders.get(0);
                // Statuses 100 and 102 go to payment; any other status reaching here, such as 200,
                // opens the cancel dialog.
                if (order.getOrderStatus() == 100 || order.getOrderStatus() == 102) {
                    Intent intent = new Intent(this, RehOrderDetailActivity.class);
                    // Every extra is passed as a String, including numbers and the JSON array of
                    // time slots.
                    intent.putExtra("OrderCode", "" + "0");
                    intent.putExtra("TimesDOList", "" + JSONArray.toJSONString(order.getTimesDOList()));
                    intent.putExtra("preces", "");
                    intent.putExtra("Room_Id", order.getRoomId() + "");//房间ID
                    intent.putExtra("RoomName", order.getRoomName());//房间名
                    intent.putExtra("OrderTime", Utils.dateFormat(order.getCreateTime())+"");//下单时间
                    intent.putExtra("CardId", "0");//次卡ID
                    intent.putExtra("memberCount", order.getMemberCount() + "");//成员数量
                    intent.putExtra("contactName", order.getContactName() + "");//联系人
                    intent.putExtra("contactPhone", order.getContractPhone() + "");//联系电话
                    // The total is divided by 100 as a float, so 5000 is passed as "50.0".
                    intent.putExtra("Amount",Float.parseFloat(order.getTotalAmount()+"")/100+"");//订单总价钱
                    intent.putExtra("TimesCard", "0");//次卡
                    intent.putExtra("OrderId", order.getId() + "");
                    startActivity(intent);
                } else {
                    showCancelDialog(1);
                }
                break;
        }
    }

    /**
     * 取消订单提示dialog
     */
    public  void showCancelDialog(int type) {
        // With type 1 the OK button calls applyRefund; any other type shows the expired text and a
        // greyed OK button with no listener. The one caller passes 1.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_on_refund, null);
        TextView refundTextView= (TextView) dialogView.findViewById(R.id.refund_text);
        Button cencalButton = (Button) dialogView.findViewById(R.id.cencal_btn);
        cencalButton.setText("返回");
        Button okButton = (Button) dialogView.findViewById(R.id.ok_btn);
        okButton.setText("申请取消");
        if (type==1){
            refundTextView.setText("商家设定可以提前12小时取消预约");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //申请取消订单，退款
                    applyRefund(orderId);
                    // Dismisses right after starting the request; the result updates the status
                    // text and shows a toast later.
                    dialog.dismiss();
                }
            });
        }else {
            refundTextView.setText("商家设定可以提前12小时取消预约\n您已超过可取消预约的时间范围");
            okButton.setTextColor(Color.parseColor("#9B9B9B"));
        }

        cencalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        // The window width is set after show(), using the 400dip dimension.
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        dialog.getWindow().setAttributes(p);
    }
    /**
     * The parameter shadows the field; the only caller passes the field's value. The path is sent
     * both as the URL and as the api_url map entry.
     */
    private void applyRefund(final  String  orderId){
        SortedMap<String,String> map=new TreeMap<String,String>();
        map.put("api_url", "app/v1/order/applyRefund/"+orderId);
        OkHttpManager.postJson("app/v1/order/applyRefund/"+orderId, map, true,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result=response.body().string();
                NewOrderDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = JSON.parseObject(result);
                        if (object != null) {
                            if (object.getBoolean("success")) {
                                // Only a success reply changes the status label; failures leave it
                                // as it was.
                                orderStatusText.setText("退款中...");
                                Utils.showToast("申请已提交",NewOrderDetailsActivity.this);
                            } else if (Boolean.TRUE.equals(object.getBoolean("needLogin"))) {
                                redirectToLogin();
                            } else {
                                // Any other reply shows the server's message if present, or
                                // nothing.
                                if (object.get("message") != null) {
                                    Utils.showToast(object.get("message").toString(), NewOrderDetailsActivity.this);
                                }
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
     * 电话联系客服或商家
     */
    private View dialogView;
    public void  showCallDialog(String title,String phone,final  int type){
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_is_delete, null);
        TextView textView= (TextView) dialogView.findViewById(R.id.delete_txt);
        textView.setText(title);
        final TextView phoneText= (TextView) dialogView.findViewById(R.id.round);
        phoneText.setVisibility(View.VISIBLE);
        phoneText.setTextSize(20);
        phoneText.setText(phone);
        Button button=(Button)dialogView.findViewById(R.id.ok_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 1 dials the shown number; type 0 (support contacts) just closes.
                if (type==1){
                    dialPhone(phoneText.getText().toString());
                }
                dialog.dismiss();
            }
        });
        Button dele=(Button)dialogView.findViewById(R.id.cencal_btn);
        dele.setText("取消");
        if (type==1){
            button.setText("拨打");
        }else {
            // Type 0 is information only, so the cancel button is hidden and OK reads 确定.
            dele.setVisibility(View.GONE);
            button.setText("确定");
        }

        dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width is applied after show(), as in showCancelDialog, using the 321dip dimension.
        p.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
        dialog.getWindow().setAttributes(p);

    }
    private  void  dialPhone(String num){
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to press
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
