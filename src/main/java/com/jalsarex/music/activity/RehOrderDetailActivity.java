/*
 * Shows a room booking confirmation built from intent extras, lets the user cover slots with times
 * cards to lower the shown price, and drives order creation and payment. initView reads the extras
 * and fills the slot list from one of two sources. A comma-separated "selectionIds" string also
 * feeds buildSelectedTimes and priceList; otherwise a JSON "TimesDOList" is used. The buy button
 * passes through two one-time dialogs, refund and reminder, to payOrder, which reuses orderId or
 * calls createOrder; the server's order id then goes to RehOrderPayActivity or straight to
 * requestPayment and the Pingpp SDK. Results return through onActivityResult, where a Pingpp
 * success leads to confirmPaid and openSuccessPage. orderCode "0" marks an existing order: the
 * bottom bar is hidden, card use is refused, and initSwipeBack opens the pay screen at once.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.MainSettingActivity;
import com.jalsarex.music.acitivtynew.RehOrderPayActivity;
import com.jalsarex.music.adapter.TimeSlotAdapter;
import com.jalsarex.music.adapter2.OrderTimeAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.SelecTimes;
import com.jalsarex.music.entity.TimesCard;
import com.jalsarex.music.entity.TimesDOList;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.CalenderUtils;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.picker.PickerItem;
import com.jalsarex.music.widget.picker.PickerScrollView;
import com.pingplusplus.android.Pingpp;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView timeListView;
    private Button goBuyRoomButton;
    private TextView orderTimeText;
    private TextView orderMoneyText;
    private TextView roomMoneyText;
    private TextView cardLeftText;
    private TextView cardUseText;
    private TextView payText;
    /**
     * orderId is empty until initSwipeBack copies the "OrderId" extra for orderCode "0", or
     * createOrder stores the id the server returns in "message"; payOrder reuses it when it is
     * set.
     */
    private String orderId, roomId;
    private List<TimesDOList> timesDOList;
    /**
     * orderTime is a "yyyy-MM-dd" date string, read by fixed character positions in initView,
     * buildSelectedTimes and addCalendarReminder; selectionIds is the raw comma-separated slot
     * list from the intent.
     */
    private String orderTime, selectionIds;
    /**
     * Slot strings of the form "HH:mm-HH:mm": characters 0-5 hold the start and 6-11 the end, so
     * "10:00-12:00" gives "10:00" and "12:00".
     */
    private List<String> selectedTimes;
    private String ipAddress;
    private String deviceId;
    /**
     * prices is a comma-separated per-slot price list; amount is the undiscounted order total in
     * yuan, parsed with Float.parseFloat each time it is needed.
     */
    private String prices, amount;
    /**
     * Both counts are decimal strings parsed with Integer.parseInt; timesCardSelected starts at
     * "0" so payOrder and the card branches can compare it before any picker use.
     */
    private String timesCardCount,timesCardSelected = "0",moneyText;
    private String memberCount, cardId, contactName,contactPhone;
    private RelativeLayout cardLayout,cardPickerLayout;
    private RelativeLayout payLayout;
    private RelativeLayout bottomLayout;
    private PickerScrollView pickerView;
    private List<PickerItem> pickerItems;
    private Button pickerYesButton;
    /**
     * Used as a path segment in requestPayment's URL; the pay buttons overwrite it before each
     * request.
     */
    private String payType = "wx";
    private String orderNum = "";
    /**
     * Start/end timestamp pairs serialised into createOrder's "timesDOList"; only filled when
     * orderCode is "1", otherwise the list stays empty.
     */
    private List<SelecTimes> selecTimesList;
    private List<String> priceList;
    private TextView roomNameText, orderNameText;
    private String remark;
    private OrderTimeAdapter2 timeAdapter;
    private String orderCode, roomName;
    private ImageButton searchButton;
    private ImageButton commonButton;
    private Button titleButton;
    private TextView titleText;
    private ImageButton timesCancelButton;

    public RehOrderDetailActivity() {
    }


    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_order_detail;
    }

    @Override
    public void initView(View view) {
        searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        titleButton = (Button) view.findViewById(R.id.app_name);
        titleButton.setVisibility(View.GONE);
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("确认订单");
        commonButton = (ImageButton) view.findViewById(R.id.btn_common);
        timeListView = (ListView) view.findViewById(R.id.selection_time_list);
        goBuyRoomButton = (Button) view.findViewById(R.id.go_buy_reh_room);
        goBuyRoomButton.setOnClickListener(this);
        orderTimeText = (TextView) view.findViewById(R.id.order_time_text);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.order_detail_bottom_layout);
        orderMoneyText = (TextView) view.findViewById(R.id.reh_order_money);
        roomMoneyText = (TextView) view.findViewById(R.id.room_money_txt);
        cardLeftText = (TextView) view.findViewById(R.id.reh_card_left_time);
        // orderCode, orderTime, amount and TimesCard are dereferenced without null checks, so
        // every caller has to supply them.
        orderCode = getIntent().getStringExtra("OrderCode");
        prices = getIntent().getStringExtra("preces");
        roomId = getIntent().getStringExtra("Room_Id");
        orderTime = getIntent().getStringExtra("OrderTime");
        cardId = getIntent().getStringExtra("CardId");
        memberCount = getIntent().getStringExtra("memberCount");
        contactName = getIntent().getStringExtra("contactName");
        roomName = getIntent().getStringExtra("RoomName");
        contactPhone = getIntent().getStringExtra("contactPhone");
        // With orderTime "yyyy-MM-dd", substrings 0-4, 5-7 and 8-10 pick year, month and day,
        // joined with the CJK date units and followed by Utils.getWeek's weekday.
        orderTimeText.setText(orderTime.substring(0, 4) + "年" + orderTime.substring(5, 7) + "月" + orderTime.substring(8, 10) + "日"+" "+ Utils.getWeek(orderTime));
        amount = getIntent().getStringExtra("Amount");
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数，不足的补0
        // The "0.00" pattern keeps two decimals, so an amount of "120" shows as "¥120.00" and
        // "12.5" as "¥12.50".
        orderMoneyText.setText("¥" + decimalFormat.format(Float.parseFloat(amount)));
        roomMoneyText.setText("¥" + decimalFormat.format(Float.parseFloat(amount)));
        timesCardCount = getIntent().getStringExtra("TimesCard");
        cardLeftText.setText("剩余 " + timesCardCount + " 次");
        // Existing orders cannot be edited here, so the bottom bar is hidden; initSwipeBack then
        // sends them straight to the pay screen.
        if (orderCode.equals("0")) {
            bottomLayout.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("selectionIds") != null) {
            selectionIds = getIntent().getStringExtra("selectionIds");
            // The split list is reordered by Utils.getBubbleDown; addCalendarReminder later treats
            // entry 0 as the slot to remind about.
            selectedTimes = Utils.getBubbleDown(Arrays.asList(selectionIds.split(",")));
            // Must run after selectedTimes is set, because buildSelectedTimes reads it slot by
            // slot.
            buildSelectedTimes();
            // priceList is what the card picker subtracts from amount, one entry per card used.
            priceList = Arrays.asList(prices.split(","));
            timeAdapter = new OrderTimeAdapter2(RehOrderDetailActivity.this, (List<String>) selectedTimes);
            timeListView.setAdapter(timeAdapter);
        } else {
            // On this path selectedTimes and priceList stay null; picker_yes checks selectedTimes
            // for null before using it.
            timesDOList = JSONArray.parseArray(getIntent().getStringExtra("TimesDOList"), TimesDOList.class);
            TimeSlotAdapter timeSlotAdapter = new TimeSlotAdapter(RehOrderDetailActivity.this, timesDOList);
            timeListView.setAdapter(timeSlotAdapter);
        }
        // Wi-Fi is switched on when off so that getConnectionInfo can report an address;
        // Utils.intToIp turns the packed int into dotted form.
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        ipAddress = Utils.intToIp(wifiManager.getConnectionInfo().getIpAddress());
        // Concatenating "" turns the result of Utils.getDeviceId into a String.
        deviceId = Utils.getDeviceId(this) + "";
        payLayout = (RelativeLayout) view.findViewById(R.id.order_detail_pay_layout);
        payLayout.setOnClickListener(this);
        payText = (TextView) view.findViewById(R.id.reh_order_pay);
        cardLayout = (RelativeLayout) view.findViewById(R.id.order_detail_card_layout);
        cardLayout.setOnClickListener(this);
        cardPickerLayout = (RelativeLayout) view.findViewById(R.id.times_card_picker);
        pickerView = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        pickerView.setOnSelectListener(selectListener);
        cardUseText = (TextView) view.findViewById(R.id.reh_card_use_time);
        pickerYesButton = (Button) view.findViewById(R.id.picker_yes);
        pickerYesButton.setOnClickListener(this);
        roomNameText = (TextView) view.findViewById(R.id.reh_room_name);
        roomNameText.setText("" + roomName);
        orderNameText = (TextView) view.findViewById(R.id.order_reh_name);
        orderNameText.setText(contactName);
        timesCancelButton = (ImageButton) view.findViewById(R.id.times_cancel_btn);
        // The cancel button in the card picker is hidden, so the picker is closed with picker_yes.
        timesCancelButton.setVisibility(View.GONE);
    }

    @Override
    public void initSwipeBack(Context context) {

        // For an existing order, the card count is refreshed and the pay screen opened with the
        // "OrderId" extra before the base swipe setup runs.
        if (orderCode.equals("0")) {
            loadCardInfo(roomId);
            orderId = getIntent().getStringExtra("OrderId");
            openPayActivity(orderId);
        }
        super.initSwipeBack(context);
    }

    /**
     * Reads the user's times cards for the room and, on success, overwrites timesCardCount and the
     * "remaining" label with the first card's count.
     */
    private void loadCardInfo(String roomId) {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        // TreeMap sorts the empty key before "roomId=", so the path fragment comes first and the
        // query fragment second in the map handed to OkHttpManager.getRequest.
        sortedMap.put("", "app/v1/cardInfo/list?");
        sortedMap.put("roomId=", roomId);
        OkHttpManager.getRequest(RehOrderDetailActivity.this, sortedMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp callback thread; view updates are posted with
                // runOnUiThread because views may only be touched on the main thread.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject != null) {
                            if (jsonObject.getBoolean("success")) {
                                // "data" may be absent, JSON null or the literal string "null";
                                // each case leaves the count from the intent in place.
                                if (jsonObject.get("data") != null && !jsonObject.get("data").equals("null")) {
                                    List<TimesCard> results = Utils.getResults(RehOrderDetailActivity.this, jsonObject, TimesCard.class);
                                    if (results != null && results.size() > 0 && results.get(0) != null) {
                                        // timesCardCount must stay a plain integer string because
                                        // showTimesPicker and picker_yes parse it.
                                        timesCardCount = results.get(0).getCardTimes() + "";
                                        cardLeftText.setText("剩余" + results.get(0).getCardTimes() + "次");
                                    }
                                }
                            } else {
                                Utils.showToast(jsonObject.get("message").toString(), RehOrderDetailActivity.this);
                            }
                        }
                    }
                });
                // The body is closed after the string was read, releasing the connection.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Converts each "HH:mm-HH:mm" slot of a new order (orderCode "1") into full "yyyy-MM-dd
     * HH:mm:ss" start and end timestamps for createOrder.
     */
    private void buildSelectedTimes() {
        selecTimesList = new ArrayList<>();
        if (orderCode.equals("1")) {
            for (int i = 0; i < selectedTimes.size(); i++) {
                SelecTimes times = new SelecTimes();
                times.setStartTime(orderTime + " " + selectedTimes.get(i).substring(0, 5) + ":00");
                // A slot ending at 23:59 is stored as ending at 00:00 on the next day:
                // "22:00-23:59" on day D becomes start "D 22:00:00" and end
                // "<Utils.getTomorrom(D)> 00:00:00"; "10:00-12:00" stays on D with end "D
                // 12:00:00".
                if (selectedTimes.get(i).substring(6, 11).contains("23:59")) {
                    times.setEndTime(Utils.getTomorrom(orderTime) + " " + selectedTimes.get(i).replace("23:59", "00:00").substring(6, 11) + ":00");
                } else {
                    times.setEndTime(orderTime + " " + selectedTimes.get(i).substring(6, 11) + ":00");
                }
                selecTimesList.add(times);
            }

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves without a result so the caller sees RESULT_CANCELED.
            case R.id.search_btn:
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.back_btn:
                if (orderCode.equals("1") && !Utils.isEmpty(orderId) && !orderId.equals("")) {
                }
                break;
            case R.id.go_buy_reh_room:
                // Each dialog is shown only while its preference is absent: "refund" is set by the
                // refund dialog's confirm button, "tuisong" by the reminder dialog's decline
                // button; once both are stored the tap goes straight to payOrder.
                if (app.getPreference("refund") == null) {
                    showRefundDialog();
                } else {
                    if (app.getPreference("tuisong") == null) {
                        showReminderDialog();
                    } else {
                        payOrder();
                    }
                }
                break;
            // Both pay buttons store the method code, update the label, and request payment for
            // the current orderId.
            case R.id.pay_wx_btn:
                payType = "wx";
                payText.setText("微信");
                requestPayment(orderId);
                break;
            case R.id.pay_alipay_btn:
                payType = "alipay";
                payText.setText("支付宝");
                requestPayment(orderId);
                break;
            case R.id.order_detail_card_layout:
                // Existing orders refuse card use; for new orders the picker opens only if the
                // user owns at least one card.
                if (orderCode.equals("0")) {
                    Utils.showToast("当前订单不可使用次卡", RehOrderDetailActivity.this);
                } else {
                    if (!timesCardCount.equals("0")) {
                        showTimesPicker();
                        cardPickerLayout.setVisibility(View.VISIBLE);

                    } else {
                        Utils.showToast("没有可用次卡", RehOrderDetailActivity.this);
                    }
                }
                break;
            case R.id.picker_yes:
                // Without a selection list there is nothing to discount, so the tap does nothing
                // and the picker stays open.
                if (selectedTimes!=null&&selectedTimes.size()>0){
                cardPickerLayout.setVisibility(View.GONE);
                // When the chosen card count equals the slot count every slot is covered, so the
                // total is shown as 0.00 without using priceList.
                if (timesCardSelected.equals(selectedTimes.size()+"")){
                    moneyText="0.00";
                    orderMoneyText.setText("¥" + moneyText);
                    roomMoneyText.setText("¥" + moneyText);
                }else{
                    // Otherwise the first N prices of the reordered list are subtracted, checking
                    // before each step that the total is still above zero; e.g. amount "300", one
                    // card and a first entry of "80" show "¥220.00".
                    List<String> money = Utils.getBubbleUp(priceList);
                    float orderMoney = Float.parseFloat(amount);
                    for (int i=0;i<Integer.parseInt(timesCardSelected);i++){
                        if (orderMoney > 0) {
                            orderMoney -= Float.parseFloat(money.get(i).toString());
                        }
                    }
                    DecimalFormat dm = new DecimalFormat("0.00");
                    orderMoneyText.setText("¥" + dm.format(orderMoney));
                    roomMoneyText.setText("¥" + dm.format(orderMoney));
                }
                // Remaining cards are owned minus chosen: 5 owned and 2 chosen shows 2 fewer, 3.
                cardLeftText.setText("剩余" + (Integer.parseInt(timesCardCount) - Integer.parseInt(timesCardSelected)) + "次");
                if (timesCardSelected.equals("0")) {
                    cardUseText.setText("使用次卡");
                } else {
                    cardUseText.setText("-" + timesCardSelected + "次");
                }}

                break;
            default:
                break;
        }
    }

    /**
     * Offers "不使用" (0) up to one card per selected slot, limited by the cards owned. It
     * preselects the maximum and stores it, so opening the picker alone already applies it.
     */
    private void showTimesPicker() {
        pickerItems = new ArrayList<PickerItem>();
        pickerItems.add(new PickerItem("不使用", "0"));
        // With 3 slots and 5 cards, maxCards is 3; items are the "none" entry plus "1次" to "3次" at
        // indices 0-3, so setSelected(3) lands on "3次".
        int maxCards = Math.min(selectedTimes.size(), Integer.parseInt(timesCardCount));
        for (int i = 0; i < maxCards; i++) {
            pickerItems.add(new PickerItem((i + 1) + "次", (i + 1) + ""));
        }
        pickerView.setData(pickerItems);
        pickerView.setSelected(maxCards);
        timesCardSelected = maxCards + "";
    }

    /**
     * Recomputes the price on every wheel movement with the same subtraction as picker_yes,
     * including when all slots are covered, and updates the remaining and used card labels.
     */
    PickerScrollView.OnSelectListener selectListener = new PickerScrollView.OnSelectListener() {
        @Override
        public void onSelect(PickerItem pickerItem) {
            timesCardSelected = pickerItem.getValue();
            List<String> money = Utils.getBubbleUp(priceList);
            float orderMoney = Float.parseFloat(amount);
            for (int i=0;i<Integer.parseInt(timesCardSelected);i++){
                if (orderMoney > 0) {
                    orderMoney -= Float.parseFloat(money.get(i).toString());
                }
            }
            DecimalFormat dm = new DecimalFormat("0.00");
            orderMoneyText.setText("¥" + dm.format(orderMoney));
            roomMoneyText.setText("¥" + dm.format(orderMoney));
            cardLeftText.setText("剩余" + (Integer.parseInt(timesCardCount) - Integer.parseInt(timesCardSelected)) + "次");
            if (timesCardSelected.equals("0")) {
                cardUseText.setText("使用次卡");
            } else {
                cardUseText.setText("-" + timesCardSelected + "次");
            }
        }
    };

    /**
     * The confirm button continues the purchase chain and stores "refund" so the dialog never
     * returns; cancel only dismisses, leaving the preference unset so it shows again on the next
     * tap.
     */
    public void showRefundDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_on_refund, null);
        Button cancelButton = (Button) v.findViewById(R.id.cencal_btn);
        Button okButton = (Button) v.findViewById(R.id.ok_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.getPreference("tuisong") == null) {
                    showReminderDialog();
                } else {
                    payOrder();
                }
                app.putPreference("refund", "true");
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        // lp.y is set before show; the width is applied after show through a second attributes
        // read, fixing the dialog at dimen_400_dip.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.y = 0;
        dialog.show();
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Reuses the refund layout with new text. Declining stores "tuisong" as "false" and pays at
     * once; accepting opens MainSettingActivity without paying and without storing the preference
     * here.
     */
    public void showReminderDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_on_refund, null);
        Button cancelButton = (Button) v.findViewById(R.id.cencal_btn);
        TextView tv = (TextView) v.findViewById(R.id.refund_text);
        tv.setText("您还没有开启预约提醒,是否要开启");
        Button okButton = (Button) v.findViewById(R.id.ok_btn);
        cancelButton.setText("不开启");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.putPreference("tuisong", "false");
                payOrder();
                dialog.dismiss();
            }
        });
        okButton.setText("去开启");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RehOrderDetailActivity.this, MainSettingActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.y = 0;
        dialog.show();
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        dialog.getWindow().setAttributes(p);
    }

    private void payOrder() {
        // Full card coverage always creates a fresh order, whose response leads straight to
        // requestPayment; partial coverage reuses an existing orderId to open the pay screen and
        // only creates an order when none exists.
        if (Integer.parseInt(timesCardSelected) == selectedTimes.size()) {
            createOrder(deviceId);
        } else {
            if (!Utils.isEmpty(orderId) && !orderId.equals("")) {
                openPayActivity(orderId);
            } else {
                createOrder(deviceId);
            }
        }
    }

    /**
     * Request code 2 is matched in onActivityResult, where RESULT_OK from the pay screen also
     * closes this screen with RESULT_OK.
     */
    private void openPayActivity(String thisOrderId) {
        Intent intent = new Intent(RehOrderDetailActivity.this, RehOrderPayActivity.class);
        intent.putExtra("OrderId", thisOrderId);
        intent.putExtra("OrderCode", orderCode);
        intent.putExtra("OrderType", "0");
        startActivityForResult(intent, 2);
    }

    private void createOrder(String deviceId) {
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        sortedMap.put("api_url", "app/v1/order/room?");
        // The server gets the amount in hundredths, truncated by the int cast: "12.50" becomes
        // 1250. It is always the undiscounted intent amount, alongside the card count in
        // "timesCard".
        sortedMap.put("amount", (int) (Float.parseFloat(amount) * 100) + "");
        sortedMap.put("bookDate", orderTime);
        sortedMap.put("contactName", contactName);
        sortedMap.put("contractPhone", contactPhone);
        sortedMap.put("memberCount", memberCount);
        sortedMap.put("roomId", roomId);
        sortedMap.put("timesCard", timesCardSelected);
        // timesDOList is the JSON array of start/end pairs from buildSelectedTimes, or "[]" when
        // the list is empty.
        sortedMap.put("timesDOList", JSONArray.toJSONString(selecTimesList).toString());

        OkHttpManager.postJson("app/v1/order/room?", sortedMap, true, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject != null) {
                            if (jsonObject.getBoolean("success")) {
                                // On success the server returns the new order id in "message", and
                                // later payment calls use it.
                                orderId = "" + jsonObject.get("message").toString();
                                // Partial coverage goes to the pay screen; full coverage asks for
                                // payment directly, and requestPayment opens the success page when
                                // the response has no "data".
                                if (Integer.parseInt(timesCardSelected)!=selectedTimes.size()){
                                    openPayActivity(orderId);
                                }else {
                                    requestPayment(orderId);
                                }

                            } else {
                                if (jsonObject.get("message") != null)
                                    Utils.showToast(jsonObject.get("message").toString(), RehOrderDetailActivity.this);
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }


        });

    }

    /**
     * JSON of the first element of the pay response's "data" array, handed to
     * Pingpp.createPayment; its outcome arrives in onActivityResult under
     * Pingpp.REQUEST_CODE_PAYMENT.
     */
    private String payInfo = "";

    private void requestPayment(final String orderId) {
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        // Path is "app/v1/order/pay/<payType>/<orderId>", e.g. "app/v1/order/pay/wx/<id>" after
        // the first pay button.
        sortedMap.put("api_url", "app/v1/order/pay/" + payType + "/" + orderId);
        OkHttpManager.postJson("app/v1/order/pay/" + payType + "/" + orderId, sortedMap, true, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject != null) {
                            if (jsonObject.getBoolean("success")) {
                                // A "data" value starts the SDK payment; a missing one means
                                // nothing is left to pay, so the success page opens directly.
                                if (jsonObject.get("data") != null) {
                                    JSONArray dataArray = JSONArray.parseArray(jsonObject.get("data").toString());
                                    payInfo = JSONObject.toJSONString(dataArray.get(0));
                                    Pingpp.createPayment(RehOrderDetailActivity.this,payInfo);
                                } else {
                                    openSuccessPage();
                                }
                            } else {
                                if (jsonObject.get("message") != null)
                                    Utils.showToast(jsonObject.get("message").toString(), RehOrderDetailActivity.this);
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
        /*处理结果*/
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // The Pingpp result string in "pay_result" is one of the handled values "success",
            // "fail", "cancel" and "invalid"; any other value falls to the retry toast, and only
            // "success" confirms with the server.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                if (result.equals("success")) {
                    confirmPaid(orderId);
                } else if (result.equals("fail")) {
                    Utils.showToast("支付失败:" + errorMsg + "--" + extraMsg, RehOrderDetailActivity.this);
                } else if (result.equals("cancel")) {
                    Utils.showToast("取消支付", RehOrderDetailActivity.this);
                } else if (result.equals("invalid")) {
                    Utils.showToast("微信未安装:" + extraMsg, RehOrderDetailActivity.this);
                } else {
                    Utils.showToast("进程被杀死，请重试:" + extraMsg, RehOrderDetailActivity.this);
                }
            } else if (resultCode == RESULT_CANCELED) {
                this.finish();
            }
        } else if (requestCode == 2) {

            // The pay screen reports a completed payment with RESULT_OK, which is passed back to
            // this screen's caller.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    /**
     * Asks the server to check an order before payment; on success orderId is cleared so that the
     * next payOrder creates a new order.
     */
    private void checkBeforePay(final String orderId) {
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        sortedMap.put("api_url", "app/v1/order/beforePay/" + orderId);
        OkHttpManager.postJsonLogged("app/v1/order/beforePay/" + orderId, sortedMap, true, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject != null) {
                            if (jsonObject.getBoolean("success")) {
                                RehOrderDetailActivity.this.orderId = "";
                            } else {
                                Utils.showToast(jsonObject.get("message").toString(), RehOrderDetailActivity.this);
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
     * Tells the server the order was paid and opens the success page on confirmation; a network
     * failure shows a toast asking the user to check the order list.
     */
    private void confirmPaid(final String orderId) {
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        sortedMap.put("", "app/v1/order/paid/" + orderId);
        OkHttpManager.getRequest(RehOrderDetailActivity.this, sortedMap, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast("支付结果确认失败，请检查网络后查看订单", RehOrderDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject != null) {
                            if (jsonObject.getBoolean("success")) {
                                openSuccessPage();
                            } else {
                                Utils.showToast(jsonObject.get("message").toString(), RehOrderDetailActivity.this);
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

    private void openSuccessPage() {
        // The calendar reminder is added only when "tuisong" holds "true"; an absent or "false"
        // preference skips it.
        if (app.getPreference("tuisong") != null && app.getPreference("tuisong").equals("true")) {
            addCalendarReminder();
        }
        Intent toIntent = new Intent(RehOrderDetailActivity.this, RehPaySuccessActivity.class);
        toIntent.putExtra("OrderId", orderId);
        toIntent.putExtra("OrderNum", orderNum);
        toIntent.putExtra("OrderType", "0");
        startActivity(toIntent);
        // RESULT_OK is set before finishing so the caller can react to the booking being done.
        RehOrderDetailActivity.this.setResult(RESULT_OK);
        RehOrderDetailActivity.this.finish();
    }

    private String reminderTime;

    // 提前两小时提醒
    private void addCalendarReminder() {
        // Slots starting at hour 00 or 01 fall on the previous day: "01:00-02:00" on day 15 gives
        // day "14" and hour 24 - (2 - 1) = 23, i.e. "yyyy-MM-14 23:00:00"; minutes are always
        // ":00" here.
        if (selectedTimes.get(0).contains("00:") || selectedTimes.get(0).contains("01:")) {
            String day = "";
            // Days 10 and below need a leading zero after subtracting one: day "05" becomes "04"
            // and day "10" becomes "09", while day "11" becomes "10".
            if (Integer.parseInt(orderTime.substring(8, 10)) <= 10) {
                day = "0" + (Integer.parseInt(orderTime.substring(8, 10)) - 1);
            } else {
                day = (Integer.parseInt(orderTime.substring(8, 10)) - 1) + "";
            }
            reminderTime = orderTime.substring(0, 4) + "-"
                    + orderTime.substring(5, 7) + "-"
                    + day + " "
                    + (24 - (2 - Integer.parseInt(selectedTimes.get(0).substring(0, 2)))) + ":00:00";
        } else {
            // Later slots keep the date and minutes and subtract two hours: "14:30-16:00" on day D
            // gives "D 12:30:00".
            reminderTime = orderTime
                    + " "
                    + (Integer.parseInt(selectedTimes.get(0).substring(0, 2)) - 2)
                    + ":" + selectedTimes.get(0).substring(3, 5) + ":00";
        }
        // The event title is the room name, the description names the slot's start time, and
        // reminderTime is converted to milliseconds by Utils.dateToLong with an empty pattern
        // argument.
        CalenderUtils.addCalendarEvent(RehOrderDetailActivity.this, roomName + "", selectedTimes.get(0).substring(0, 5) + " 的排练任务,请务必提前到场", Utils.dateToLong(reminderTime, ""));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED and finishes, then still passes the key to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.setResult(RESULT_CANCELED);
            RehOrderDetailActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
