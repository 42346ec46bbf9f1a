/*
 * Builds one row per order for a list shown inside an order fragment, handling two kinds of order:
 * type 1 carries booked hour slots, and every other type is treated as a card purchase with an
 * order number. getView maps each order's status code to the label text, colours, background and
 * button captions, then wires the row, its nested hour list and its two buttons. Those taps open
 * detail, comment, purchase or booking screens, or post cancel, refund or service requests through
 * ApiTask, whose replies update the same row's views in place. Navigation records the tapped
 * position on the application object, and the 12-hour refund rule compares against a clock reading
 * taken once in the constructor.
 */
package com.jalsarex.music.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehBuyTimeCardActivity;
import com.jalsarex.music.activity.RehCardOrderDetailsActivity;
import com.jalsarex.music.activity.RehOrderDetailActivity;
import com.jalsarex.music.activity.RehOrderDetailsActivity;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.fragment.order.RehAllOrderFragment;
import com.jalsarex.music.ui.RehOrderCommentDialog;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * List adapter whose rows are built from scratch on each getView call; getItem and getItemId
 * return fixed values, so row data is reached only through the orders list and the captured order.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Owning fragment: supplies the activity for inflating, intents and toasts, the resources for
     * the dialog width, and starts every screen this adapter opens.
     */
    private RehAllOrderFragment fragment;
    private LayoutInflater inflater;
    /**
     * Held by reference and read directly by getCount and getView; this adapter never adds to or
     * removes from it.
     */
    private List<Orderfrom> orders;
    /**
     * Receives the tapped row position through setLastSelection whenever a detail screen or the
     * buy-again flow is opened.
     */
    private JalsarexApplication app;
    /**
     * Replaced every time a type-1 row without time ids is built, so it only refers to the most
     * recently built row's hour list.
     */
    private TimeSlotAdapter timeAdapter;
    /**
     * Replaced every time a type-1 row with time ids is built; like timeAdapter, it tracks only
     * the latest such row.
     */
    private OrderTimeAdapter bubbleAdapter;
    /**
     * Clock snapshot taken once in the constructor; the fields below keep that moment for the life
     * of the adapter.
     */
    private Calendar calendar;
    /**
     * Not read or written anywhere in this class.
     */
    private String dateLabel;
    /**
     * Current hour, year, month and day at construction; hour and the padded texts below build the
     * "yyyy-MM-dd HH:00" string used by the refund-window check.
     */
    private int hour, year, month, day;
    private String dayText;
    private String monthText;
    /**
     * Amounts arrive in hundredths and are divided by 100 before formatting: 12345 becomes 123.45
     * and prints "123.45", 5 becomes 0.05 and prints "0.05".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Requires the fragment to be attached, since getActivity() returns null on a detached
     * fragment and the application lookup and inflater setup would then fail.
     */
    public OrderListAdapter(RehAllOrderFragment fragment, List<Orderfrom> orders) {
        this.fragment = fragment;
        this.orders = orders;
        this.app = (JalsarexApplication) fragment.getActivity()
                .getApplicationContext();
        this.inflater = LayoutInflater.from(fragment.getActivity());
        // Read only here, so an adapter kept across an hour boundary still compares against the
        // hour it was created in.
        calendar = Calendar.getInstance();

        // 当前时间（精确到时）
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 当前时间（精确到日期）
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives the calendar month, for example 0
        // becomes 1.
        month = (calendar.get(Calendar.MONTH) + 1);
        day = calendar.get(Calendar.DATE);

        // Day and month are zero-padded to two digits so the built string fits the "yyyy-MM-dd"
        // part of the parse pattern: day 7 becomes "07", day 15 stays "15".
        if (day < 10) {
            dayText = "0" + day;
        } else {
            dayText = "" + day;
        }
        if (month < 10) {
            monthText = "0" + month;
        } else {
            monthText = "" + month;
        }


    }

    @Override
    public int getCount() {
        // One row per order; the list must not be null.
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the holder's cached view lookups last only for
        // this row and every view starts from the layout's defaults.
        convertView = inflater.inflate(R.layout.item_reh_all_order, null);
        final ViewHolder holder = new ViewHolder(convertView);
        // The tag is set for the row, though this method never reads it back.
        convertView.setTag(holder);

        // The order is captured by the click listeners below, so they act on this position's order
        // as it was when the row was built.
        Orderfrom order = orders.get(position);
        // Type 1 shows room name, contact and booked hours; any other type takes the card branch,
        // which shows the order number instead.
        if (order.getOrderType() == 1) {
            // Falls back to a fixed room label when the order has no room name.
            if (order.getRoomName() != null) {
                holder.getRoomName().setText(
                        "" + order.getRoomName());
            } else {
                holder.getRoomName().setText("排练室");
            }
            // Hides the order-number label, which only the card branch shows.
            holder.getOrderNoText().setVisibility(View.GONE);
            // Two sources of booked hours: a comma-separated timeIds string when it is non-empty,
            // otherwise the order's timesDOList. For "a,b,c" three strings go to
            // Utils.getBubbleTimesDown, and the hour count shown is the size of what that call
            // returns, not the split count.
            if (!Utils.isEmpty(order.getTimeIds())) {
                final List<String> bubbleTimes = Utils.getBubbleTimesDown(Arrays
                        .asList(order.getTimeIds().split(",")));
                bubbleAdapter = new OrderTimeAdapter(
                        fragment
                        .getActivity(), bubbleTimes);
                holder.getTimeList().setAdapter(bubbleAdapter);
                holder.getAllTimeText().setText("共" + bubbleTimes.size() + "小时，实付");
            } else {
                // 加载适配器
                timeAdapter = new TimeSlotAdapter(
                        fragment.getActivity(), order
                        .getTimesDOList());
                holder.getTimeList().setAdapter(timeAdapter);
                holder.getAllTimeText().setText(
                        "共" + order.getTimesDOList().size() + "小时，实付");
            }
            holder.getContactName().setText("" + order.getContactName());
            // Type-1 rows always show the completion area; only the card branch's status 201 hides
            // it.
            holder.getCompleteLayout().setVisibility(View.VISIBLE);
            // Paid amount in hundredths, formatted with priceFormat; several unpaid or cancelled
            // statuses below overwrite this text with "0".
            float amount = order.getAmount();
            holder.getAllMoney().setText(
                    ""
                            + priceFormat.format(amount / 100));
            // Each status branch sets its own label, colour, background, selection text and
            // captions; anything a branch does not set keeps the freshly inflated layout's value,
            // and a status matching no branch leaves the row at those defaults.
            if (order.getOrderStatus() == 200) {
                holder.getOrderType().setText("未完成");
                holder.getOrderType().setTextColor(Color.parseColor("#F94D4D"));
                holder.getOrderView().setBackgroundResource(
                        R.drawable.bg_reh_order_status_green);
                holder.getSelectionTime().setText("进行中");
                holder.getRefundBtn().setText("取消预约");
            } else if (order.getOrderStatus() == 100) {
                holder.getOrderType().setText("未支付");
                holder.getOrderType().setTextColor(Color.parseColor("#F94D4D"));
                holder.getSelectionTime().setText("未开始");
                holder.getRefundBtn().setText("取消订单");
                holder.getBuyAgainBtn().setText("去支付");
                holder.getAllMoney().setText("0");
                holder.getOrderView().setBackgroundResource(
                        R.drawable.bg_reh_date_btn);
            } else if (order.getOrderStatus() == 102) {
                holder.getOrderType().setText("未支付");
                holder.getOrderType().setTextColor(Color.parseColor("#F94D4D"));
                holder.getSelectionTime().setText("未开始");
                holder.getRefundBtn().setText("取消订单");
                holder.getBuyAgainBtn().setText("去支付");
                holder.getAllMoney().setText("0");
                holder.getOrderView().setBackgroundResource(
                        R.drawable.bg_reh_date_btn);
            } else if (order.getOrderStatus() == 101) {
                holder.getOrderType().setText("已取消");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(
                        R.drawable.bg_reh_date_btn);
                holder.getSelectionTime().setText("已取消");
                holder.getRefundBtn().setVisibility(View.GONE);
                holder.getAllMoney().setText("0");
            } else if (order.getOrderStatus() == 201) {
                holder.getOrderType().setText("未完成");
                holder.getOrderType().setTextColor(Color.parseColor("#F94D4D"));
                holder.getOrderView().setBackgroundResource(
                        R.drawable.bg_reh_order_status_red);
                holder.getRefundBtn().setText("查看退款");
                holder.getSelectionTime().setText("退款中");
            } else if (order.getOrderStatus() == 204) {
                holder.getOrderType().setText("未完成");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                holder.getSelectionTime().setText("已退款");
                holder.getRefundBtn().setText(
                        "查看退款");
            } else if (order.getOrderStatus() == 202) {
                holder.getOrderType().setText("未完成");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                holder.getSelectionTime().setText("退款失败");
                holder.getRefundBtn().setText(
                        "查看退款");
            } else if (order.getOrderStatus() == 203) {
                holder.getOrderType().setText("售后中");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                holder.getSelectionTime().setText("未完成");
                holder.getRefundBtn().setText("售后详情");
            } else if (order.getOrderStatus() == 300) {
                holder.getOrderType().setText("已完成");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                if (!order.isIsEvaluated()) {
                    holder.getSelectionTime().setText("待评价");
                    holder.getRefundBtn().setText(
                            "评价");
                    holder.getBuyAgainBtn().setText("再次预订");
                } else {
                    holder.getRefundBtn().setText(
                            "查看评价");// 已评价
                    holder.getBuyAgainBtn().setText("再次预订");
                    holder.getSelectionTime().setText("已评价");
                }
                // A service count of 3 replaces the label and decides the selection text from how
                // far the end time is from now.
                if (order.getServiceCount() == 3) {
                    holder.getOrderType().setText("已拒绝售后");
                    holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                    // Local day and hours shadow nothing outside this block; day compares end time
                    // to today at date precision, hours at minute precision, and only both being 0
                    // counts as in progress.
                    long day = Utils.dateDiff(
                            Utils.dateFormat(
                                    order.getEndTime(),
                                    "yyyy-MM-dd"), Utils.getFetureDate(
                                    0, "yyyy-MM-dd"), "yyyy-MM-dd");
                    long hours = Utils.hourDiff(Utils.dateFormat(order.getEndTime(), "yyyy-MM-dd HH:mm"), Utils.getFetureDate(
                            0, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");

                    // Both differences zero shows in progress on the green background; any other
                    // result shows ended on the plain background.
                    if (day == 0 && hours == 0) {

                        holder.getSelectionTime().setText(
                                "进行中");
                        holder.getOrderView()
                                .setBackgroundResource(
                                        R.drawable.bg_reh_order_status_green);
                    } else {
                        holder.getSelectionTime().setText(
                                "已结束");
                        holder.getOrderView()
                                .setBackgroundResource(
                                        R.drawable.bg_reh_date_btn);
                    }
                }
            } else if (order.getOrderStatus() == 301) {
                holder.getOrderType().setText("售后中");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_red);
                holder.getBuyAgainBtn().setText("再次预订");
                holder.getRefundBtn().setText("售后详情");

                long day = Utils.dateDiff(Utils.dateFormat(order
                        .getEndTime(), "yyyy-MM-dd"), Utils
                        .getFetureDate(0, "yyyy-MM-dd"), "yyyy-MM-dd");
                long hours = Utils.hourDiff(Utils.dateFormat(
                        order.getEndTime(), "yyyy-MM-dd HH:mm"), Utils
                                .getFetureDate(0, "yyyy-MM-dd HH:mm"),
                        "yyyy-MM-dd HH:mm");

                if (day == 0 && hours == 0) {

                    holder.getSelectionTime().setText(
                            "进行中");
                    holder.getOrderView().setBackgroundResource(
                            R.drawable.bg_reh_order_status_green);
                } else {
                    holder.getSelectionTime().setText(
                            "已结束");
                    holder.getOrderView().setBackgroundResource(
                            R.drawable.bg_reh_order_status_red);
                }
            } else if (order.getOrderStatus() == 302) {
                holder.getOrderType().setText("售后完成");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                holder.getRefundBtn().setText("售后详情");
                holder.getBuyAgainBtn().setText("再次预订");
                holder.getSelectionTime().setText("已结束");

            } else if (order.getOrderStatus() == 303) {
                holder.getOrderType().setText("已拒绝售后");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                holder.getRefundBtn().setText("售后详情");
                holder.getBuyAgainBtn().setText("再次预订");

                long day = Utils.dateDiff(Utils.dateFormat(order
                        .getEndTime(), "yyyy-MM-dd"), Utils
                        .getFetureDate(0, "yyyy-MM-dd"), "yyyy-MM-dd");
                long hours = Utils.hourDiff(Utils.dateFormat(
                        order.getEndTime(), "yyyy-MM-dd HH:mm"), Utils
                                .getFetureDate(0, "yyyy-MM-dd HH:mm"),
                        "yyyy-MM-dd HH:mm");

                if (day == 0 && hours == 0) {

                    holder.getSelectionTime().setText(
                            "进行中");
                    holder.getOrderView().setBackgroundResource(
                            R.drawable.bg_reh_order_status_green);
                } else {
                    holder.getSelectionTime().setText(
                            "已结束");
                    holder.getOrderView().setBackgroundResource(
                            R.drawable.bg_reh_date_btn);
                }
            }
        } else {
            // Card title appends the card count and a fixed suffix to the room name: room "Room"
            // with timesCard 10 shows "Room10次卡"; a null room name shows only the fallback label.
            if (order.getRoomName() != null) {
                holder.getRoomName().setText(
                        "" + order.getRoomName() + order.getTimesCard()+"次卡");
            } else {
                holder.getRoomName().setText("排练室");
            }
            // Card rows show the order number and blank out the contact name and separator text.
            holder.getOrderNoText().setVisibility(View.VISIBLE);
            holder.getContactName().setText("");
            holder.getLine().setText("");
            holder.getAllTimeText().setText("实付");
            holder.getOrderNo().setText(order.getOrderNO());
            float amount = order.getAmount();
            holder.getAllMoney().setText(
                    ""
                            + priceFormat.format(amount / 100));
            // Card status chain; unlike type 1, statuses 100 and 102 use the yellow background and
            // a pending-payment selection text.
            if (order.getOrderStatus() == 101) {
                holder.getOrderType().setText("未支付");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getRefundBtn().setVisibility(View.GONE);
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                holder.getSelectionTime().setText("已取消");
                holder.getAllMoney().setText("0");
            } else if (order.getOrderStatus() == 100) {
                holder.getOrderType().setText("未支付");
                holder.getOrderType().setTextColor(Color.parseColor("#F94D4D"));
                holder.getBuyAgainBtn().setText("去支付");
                holder.getRefundBtn().setText("取消订单");
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_yellow);
                holder.getSelectionTime().setText("待付款");
                holder.getAllMoney().setText("0");
            } else if (order.getOrderStatus() == 102) {
                holder.getOrderType().setText("未支付");
                holder.getBuyAgainBtn().setText("去支付");
                holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_yellow);
                holder.getSelectionTime().setText("待付款");
                holder.getRefundBtn().setText(
                        "取消订单");
                holder.getAllMoney().setText("0");
                holder.getOrderType().setTextColor(Color.parseColor("#F94D4D"));
            } else if (order.getOrderStatus() == 201) {
                holder.getOrderType().setText("退款中");
                holder.getOrderType().setTextColor(Color.parseColor("#F94D4D"));
                holder.getCompleteLayout().setVisibility(View.GONE);
                holder.getAllMoney().setText("0");
            } else if (order.getOrderStatus() == 204) {
                holder.getOrderType().setText("退款成功");
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getOrderView().setVisibility(View.GONE);
                holder.getSelectionTime().setVisibility(View.GONE);
                holder.getRefundBtn().setVisibility(View.GONE);
                holder.getBuyAgainBtn().setText(
                        "再次购买");
            } else {
                holder.getOrderType().setText("购买成功");
                holder.getOrderView().setVisibility(View.GONE);
                holder.getSelectionTime().setVisibility(View.GONE);
                holder.getRefundBtn().setVisibility(View.GONE);
                holder.getOrderType().setTextColor(Color.parseColor("#9B9B9B"));
                holder.getBuyAgainBtn().setText(
                        "再次购买");
            }
        }
        // Runs after the hour-list adapter is set in the type-1 branch; card rows reach it with no
        // adapter on the nested list.
        ListScrollUtil.setListViewHeightBasedOnChildren(holder.getTimeList(),
                fragment.getActivity(), 0);

        // Taps on the nested hour list open the same detail screen as taps elsewhere on the row.
        holder.getTimeList().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                                            View arg1, int index, long arg3) {

                        jumpToOrderDetail(order, position);

                    }

                });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToOrderDetail(order, position);
            }

        });

        // Refund button action depends on order type and on the status stored in the captured
        // order, not on the caption currently shown.
        holder.getRefundBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (order.getOrderType() == 1) {
                    // Below 200: status 101 opens the detail screen, any other status sends the
                    // cancel request. The row's status label is passed as orderStatusText and the
                    // selection text as type.
                    if (order.getOrderStatus() < 200) {
                        if (order.getOrderStatus() == 101) {
                            jumpToOrderDetail(order, position);
                        } else {
                            cancelOrder(holder.getRefundBtn(), "" + order.getId(), holder
                                    .getOrderType(), holder.getSelectionTime(), holder.getOrderView());
                        }

                    } else if (order.getOrderStatus() == 200) {

                        System.out.println(Utils.dateFormat(order.getStartTime(), "yyyy-MM-dd HH:mm") + "today:" + year + "-" + monthText + "-" + dayText + "---------" + hour + "---"
                                + Utils.hourDiff(Utils.dateFormat(order.getStartTime(), "yyyy-MM-dd HH:mm"), year + "-" + monthText + "-" + dayText + " " + hour + ":00", "yyyy-MM-dd HH:mm"));

                        // A Utils.hourDiff result under 12, for example 5, sends the service
                        // request; 12 or more sends the plain refund request. Both update the
                        // label, selection text and background the same way on success.
                        if (Utils.hourDiff(year + "-" + monthText + "-"
                                        + dayText + " " + hour + ":00",
                                Utils.dateFormat(order.getStartTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm") < 12) {
                            applyService("" + order.getId(), holder
                                    .getOrderType(), holder.getSelectionTime(), holder.getOrderView());
                        } else {
                            applyRefund("" + order.getId(), holder
                                    .getOrderType(), holder.getSelectionTime(), holder.getOrderView());
                        }

                    } else if (order.getOrderStatus() == 300 && !order.isIsEvaluated()) {

                        Intent intent = new Intent(fragment.getActivity(),
                                RehOrderCommentDialog.class);
                        intent.putExtra("orderId", "" + order.getId());
                        intent.putExtra("roomName", order.getRoomName());
                        intent.putExtra("commentType", "0");
                        fragment.startActivity(intent);
                    } else if (order.getOrderStatus() == 300 && order.isIsEvaluated()) {

                        Intent intent = new Intent(fragment.getActivity(),
                                RehOrderCommentDialog.class);
                        intent.putExtra("orderId", "" + order.getId());
                        intent.putExtra("roomName", order.getRoomName());
                        intent.putExtra("commentId", ""
                                + order.getEvaluationDO().getId());
                        intent.putExtra("score", ""
                                + order.getEvaluationDO().getScore());
                        intent.putExtra("content", ""
                                + order.getEvaluationDO().getContent());
                        intent.putExtra("commentType", "1");//1为查看评分
                        fragment.startActivity(intent);
                    } else {
                        jumpToOrderDetail(order, position);
                    }

                } else {
                    if (order.getOrderStatus() < 200) {

                        if (order.getOrderStatus() == 101) {
                            jumpToOrderDetail(order, position);

                        } else {
                            cancelOrder(holder.getRefundBtn(), "" + order.getId(), holder
                                    .getOrderType(), holder.getSelectionTime(), holder.getOrderView());
                        }

                    } else if (order.getOrderStatus() >= 200 && order.getOrderStatus() < 300) {

                    }
                }

            }
        });

        // Buy-again action: unpaid orders (100 or 102) resume payment, all others start a fresh
        // purchase or booking; the tapped position is recorded afterwards in every case.
        holder.getBuyAgainBtn().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Card orders open the card purchase screen; paid ones send Code "0" with
                        // room data only, unpaid ones also send the order id with Code "1".
                        if (order.getOrderType() == 2) {
                            if (order.getOrderStatus() != 100
                                    && order.getOrderStatus() != 102) {

                                Intent intent = new Intent(fragment
                                        .getActivity(),
                                        RehBuyTimeCardActivity.class);
                                intent.putExtra("RoomName", order.getRoomName());
                                intent.putExtra("SuperId", ""
                                        + order.getRoomId());
                                intent.putExtra("Code", "0");
                                fragment.startActivity(intent);
                            } else {
                                Intent intent = new Intent(fragment
                                        .getActivity(),
                                        RehBuyTimeCardActivity.class);
                                intent.putExtra("RoomName", order.getRoomName());
                                intent.putExtra("SuperId", ""
                                        + order.getRoomId());
                                intent.putExtra("OrderId", ""
                                        + order.getId());
                                intent.putExtra("Code", "1");
                                fragment.startActivity(intent);

                            }

                        } else {
                            // Unpaid type-1 orders reopen the order screen with the booking
                            // rebuilt as extras, including the time list serialised to JSON by
                            // fastjson.
                            if (order.getOrderStatus() == 100
                                    || order.getOrderStatus() == 102) {
                                Intent intent = new Intent(fragment
                                        .getActivity(),
                                        RehOrderDetailActivity.class);
                                intent.putExtra("OrderCode", "0");
                                intent.putExtra("TimesDOList", ""
                                        + JSONArray.toJSONString(order.getTimesDOList()));
                                intent.putExtra("preces", "");
                                intent.putExtra("Room_Id", ""
                                        + order.getRoomId());
                                intent.putExtra("RoomName", order.getRoomName());
                                intent.putExtra("OrderTime", ""
                                        + Utils.dateFormat(order.getCreateTime()));
                                intent.putExtra("CardId", "0");
                                intent.putExtra("memberCount", ""
                                        + order.getMemberCount());
                                intent.putExtra("contactName", ""
                                        + order.getContactName());
                                intent.putExtra("contactPhone", ""
                                        + order.getContractPhone());
                                // Total amount is converted from hundredths through its string
                                // form: 2500 becomes 25.0 and is sent as "25.0".
                                intent.putExtra("Amount", ""
                                        + Float.parseFloat(""
                                        + order.getTotalAmount())
                                        / 100);
                                intent.putExtra("TimesCard", "0");
                                intent.putExtra("OrderId", ""
                                        + order.getId());
                                fragment.startActivity(intent);
                            } else {
                                Intent intent = new Intent(fragment
                                        .getActivity(),
                                        RehSelectionActivity.class);
                                intent.putExtra("SuperId", ""
                                        + order.getRoomId());
                                intent.putExtra("TimesCard", "0");
                                intent.putExtra("RoomName", order.getRoomName());
                                intent.putExtra("Code", "1");
                                fragment.startActivity(intent);

                            }
                        }
                        app.setLastSelection(position);
                    }
                });
        // Booking date shown in year-month-day form followed by the weekday text from
        // Utils.getWeek.
        String date = Utils.dateFormat(order.getBookDate(),
                "yyyy年MM月dd日");
        String time = Utils.getWeek(Utils.dateFormat(order.getBookDate(), "yyyy-MM-dd"));
        holder.getTimeText().setText(date + " " + time);

        return convertView;
    }

    /**
     * Opens the detail screen for either order type and records the row position; card orders also
     * pass their order number.
     */
    private void jumpToOrderDetail(Orderfrom order, int position) {
        Intent intent;
        if (order.getOrderType() == 1) {
            intent = new Intent(fragment.getActivity(),
                    RehOrderDetailsActivity.class);
            intent.putExtra("OrderId", "" + order.getId());
            intent.putExtra("OrderType", "" + order.getOrderType());
        } else {
            intent = new Intent(fragment.getActivity(),
                    RehCardOrderDetailsActivity.class);
            intent.putExtra("OrderNum", order.getOrderNO());
            intent.putExtra("OrderId", "" + order.getId());
            intent.putExtra("OrderType", "" + order.getOrderType());
        }
        fragment.startActivity(intent);
        app.setLastSelection(position);
    }

    /**
     * Posts a cancel request for the order and updates the row in place on success. Callers pass
     * the row's status label as orderStatusText and its selection text as type.
     */
    private void cancelOrder(final Button detailButton, String orderId, final TextView
            orderStatusText, final TextView type, final View orderView) {
        // Only the endpoint path, with the order id appended, goes in the map, under the "api_url"
        // key.
        SortedMap<String, Object> canlceparamStrings = new TreeMap<String, Object>();
        canlceparamStrings.put("api_url", "v1/order/cancel/" + orderId);
        ApiTask canceTask = new ApiTask(
                fragment.getActivity()) {

            // Runs after the request completes; a null result is ignored.
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Only code "000000" counts as success; any other reply leaves the row
                    // unchanged and shows no message.
                    if (result.get("code").equals("000000")) {
                        Utils.showToast(
                                "订单已取消",
                                fragment.getActivity());
                        orderStatusText.setText("已取消");
                        orderStatusText.setTextColor(Color.parseColor("#9B9B9B"));
                        orderView
                                .setBackgroundResource(R.drawable.bg_reh_date_btn);
                        type.setText("已取消");
                        // Only the caption changes; the click handler still reads the order's
                        // stored status, which this method does not update.
                        detailButton.setText("查看详情");
                    }
                }
            }
        };
        // Cancel, refund and service requests are all sent as POST with the "NEW" API flag.
        canceTask.setHttpMethod("POST");
        canceTask.setHttpNewAPI("NEW");
        canceTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,
                canlceparamStrings);
        canceTask.setCache(false);
    }

    /**
     * Posts a refund request for the order; on success the row shows the refunding texts,
     * otherwise the server's "msg" field is shown as a toast.
     */
    private void applyRefund(String orderId, final TextView orderStatusText, final TextView type, final View orderView) {
        SortedMap<String, Object> canlceparamStrings = new TreeMap<String, Object>();
        canlceparamStrings.put("api_url", "v1/order/applyRefund/" + orderId);
        ApiTask canceTask = new ApiTask(fragment
                .getActivity()) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.get("code").equals("000000")) {
                        Utils.showToast(
                                "退款申请已提交",
                                fragment.getActivity());
                        orderStatusText.setText("退款中...");
                        orderStatusText.setTextColor(Color.parseColor("#9B9B9B"));
                        orderView
                                .setBackgroundResource(R.drawable.bg_reh_date_btn);
                        type.setText("正在退款");
                    } else {
                        Utils.showToast(result.get("msg").toString(),
                                fragment.getActivity());
                    }
                }
            }
        };
        canceTask.setHttpMethod("POST");
        canceTask.setHttpNewAPI("NEW");
        canceTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,
                canlceparamStrings);
        canceTask.setCache(false);
    }

    /**
     * Same flow and on-screen result as applyRefund, but posts to the after-sales service
     * endpoint, whose path starts with a slash.
     */
    private void applyService(String orderId, final TextView orderStatusText, final TextView type, final View orderView) {
        SortedMap<String, Object> canlceparamStrings = new TreeMap<String, Object>();
        canlceparamStrings.put("api_url", "/v1/order/orderFinish/applyService/" + orderId);
        ApiTask canceTask = new ApiTask(fragment
                .getActivity()) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.get("code").equals("000000")) {
                        Utils.showToast(
                                "退款申请已提交",
                                fragment.getActivity());
                        orderStatusText.setText("退款中...");
                        orderStatusText.setTextColor(Color.parseColor("#9B9B9B"));
                        orderView
                                .setBackgroundResource(R.drawable.bg_reh_date_btn);
                        type.setText("正在退款");
                    } else {
                        Utils.showToast(result.get("msg").toString(),
                                fragment.getActivity());
                    }
                }
            }
        };
        canceTask.setHttpMethod("POST");
        canceTask.setHttpNewAPI("NEW");
        canceTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,
                canlceparamStrings);
        canceTask.setCache(false);
    }

    /**
     * Shows a fixed-width dialog about the 12-hour cancellation rule. Only type and the dialog
     * views are used; no request is sent from here.
     */
    public void showCancelDialog(int type, String orderId, final TextView textView, TextView
            tv, final View orderView) {
        final Dialog cancelDialog = new Dialog(
                fragment.getActivity(),
                R.style.MyDialog);

        View cancelView = LayoutInflater.from(fragment.getActivity())
                .inflate(
                        R.layout.dialog_on_refund,
                        null);
        TextView refundText = (TextView) cancelView
                .findViewById(R.id.refund_text);

        // The button with the cencal_btn id is captioned to go back and only dismisses the dialog;
        // the ok_btn one carries the apply-cancel caption.
        Button okBtn = (Button) cancelView
                .findViewById(R.id.cencal_btn);
        okBtn.setText("返回");
        Button cencalBtn = (Button) cancelView
                .findViewById(R.id.ok_btn);
        cencalBtn.setText("申请取消");
        // Type 1 lets the apply button dismiss the dialog; any other type adds the out-of-window
        // line and greys that button without giving it a listener.
        if (type == 1) {
            refundText.setText("商家设定可以提前12小时取消预约");
            cencalBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
        } else {
            refundText.setText("商家设定可以提前12小时取消预约\n您已超过可取消预约的时间范围");
            cencalBtn.setTextColor(Color
                    .parseColor("#9B9B9B"));
        }

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });

        // Outside taps do not close the dialog, so one of its buttons must be used.
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setContentView(cancelView);
        // The vertical offset is set before show; the width is applied after show from the 400dip
        // dimension.
        cancelDialog.getWindow().getAttributes().y = 0;
        cancelDialog.show();
        WindowManager.LayoutParams params = cancelDialog
                .getWindow().getAttributes();
        params.width = fragment.getResources().getDimensionPixelSize(
                R.dimen.dimen_400_dip);
        cancelDialog.getWindow().setAttributes(params);
    }

    /**
     * Caches each view lookup on first use, so repeated getters within one getView call do not
     * search the row again.
     */
    private final class ViewHolder {

        private TextView roomName;
        private TextView orderNoText;
        private TextView orderNo;
        private TextView orderType;
        private TextView contactName;
        private TextView line;
        private TextView timeText;
        private TextView allTimeText;
        private TextView allMoney;
        private TextView selectionTime;
        private ListView timeList;
        private Button buyAgainBtn;
        private Button refundBtn;
        private RelativeLayout completeLayout;
        private View orderView;
        private View itemView;

        /**
         * Keeps the inflated row root that every getter searches.
         */
        public ViewHolder(View view) {
            this.itemView = view;
        }

        /**
         * Nested list of booked hours, used for the adapter, the height call and item clicks.
         */
        public ListView getTimeList() {
            if (timeList == null) {
                timeList = (ListView) itemView
                        .findViewById(R.id.selection_time_list);
            }
            return timeList;
        }

        private TextView getRoomName() {
            if (roomName == null) {
                roomName = (TextView) itemView
                        .findViewById(R.id.reh_room_name);
            }
            return roomName;
        }

        private TextView getOrderType() {
            if (orderType == null) {
                orderType = (TextView) itemView
                        .findViewById(R.id.order_type_txt);
            }
            return orderType;
        }

        private TextView getContactName() {
            if (contactName == null) {
                contactName = (TextView) itemView
                        .findViewById(R.id.order_reh_name);
            }
            return contactName;
        }

        private TextView getLine() {
            if (line == null) {
                line = (TextView) itemView
                        .findViewById(R.id.line);
            }
            return line;
        }

        private TextView getTimeText() {
            if (timeText == null) {
                timeText = (TextView) itemView
                        .findViewById(R.id.order_time_text);
            }
            return timeText;
        }

        private TextView getAllTimeText() {
            if (allTimeText == null) {
                allTimeText = (TextView) itemView
                        .findViewById(R.id.order_all_time_text);
            }
            return allTimeText;
        }

        private TextView getAllMoney() {
            if (allMoney == null) {
                allMoney = (TextView) itemView
                        .findViewById(R.id.order_all_money);
            }
            return allMoney;
        }

        /**
         * Status background view; its drawable marks in-progress, refund and ended states.
         */
        private View getOrderView() {
            if (orderView == null) {
                orderView = itemView
                        .findViewById(R.id.order_view);
            }
            return orderView;
        }

        private TextView getSelectionTime() {
            if (selectionTime == null) {
                selectionTime = (TextView) itemView
                        .findViewById(R.id.order_selection_time);
            }
            return selectionTime;
        }

        private Button getBuyAgainBtn() {
            if (buyAgainBtn == null) {
                buyAgainBtn = (Button) itemView
                        .findViewById(R.id.buy_argin_btn);
            }
            return buyAgainBtn;
        }

        /**
         * Left-hand action button whose caption and click action change with status.
         */
        private Button getRefundBtn() {
            if (refundBtn == null) {
                refundBtn = (Button) itemView
                        .findViewById(R.id.order_refund_btn);
            }
            return refundBtn;
        }

        /**
         * Completion area that holds the buttons; card status 201 hides it.
         */
        private RelativeLayout getCompleteLayout() {
            if (completeLayout == null) {
                completeLayout = (RelativeLayout) itemView
                        .findViewById(R.id.order_complete_layout);
            }
            return completeLayout;
        }

        private TextView getOrderNo() {
            if (orderNo == null) {
                orderNo = (TextView) itemView
                        .findViewById(R.id.order_no);
            }
            return orderNo;
        }

        private TextView getOrderNoText() {
            if (orderNoText == null) {
                orderNoText = (TextView) itemView
                        .findViewById(R.id.order_no_text);
            }
            return orderNoText;
        }
    }

}
