/*
 * Fills each order row from an Orderfrom in one of two ways, chosen by orderType. Type 1 shows the
 * room, contact, booked hours in a nested ListView, and the status and review actions. Any other
 * type shows a card purchase with its order number and hides the action area. getView inflates a
 * fresh row on each call. Each tap path (row, nested list item, rebook and review buttons) starts
 * an activity and records the row position through JalsarexApplication.setLastSelection. Both
 * types end with the booking date plus weekday and the amount to two decimals.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehCardOrderDetailsActivity;
import com.jalsarex.music.activity.RehOrderDetailsActivity;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.adapter.OrderTimeAdapter;
import com.jalsarex.music.adapter.TimeSlotAdapter;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.ui.RehOrderCommentDialog;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 排练室订单列表适配器，可在订单列表中直接进入订单详情
 */

public class RehOrderAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor; counts and rows always reflect its current contents.
     */
    private List<Orderfrom> orders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten by every hourly row with time ids, so it refers only to the last such row's
     * adapter; each row's ListView keeps its own.
     */
    private OrderTimeAdapter timeAdapter;
    /**
     * Likewise replaced by every hourly row without time ids.
     */
    private TimeSlotAdapter timesDOAdapter;
    private JalsarexApplication app;
    /**
     * Shared two-decimal pattern for amounts, e.g. 25.5 formats as "25.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");


    public RehOrderAdapter(Context context, List<Orderfrom> orders) {
        this.context = context;
        this.orders = orders;
        // The cast requires the application object to be a JalsarexApplication; it serves the
        // setLastSelection calls in the click paths.
        app = (JalsarexApplication) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout's defaults.
        convertView = inflater.inflate(R.layout.item_reh_all_order, null);
        final ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
        final Orderfrom order = orders.get(position);
        // 包时订单
        if (order.getOrderType() == 1) {

         /* 显示排练室名*/
            if (order.getRoomName() != null) {
                viewHolder.getRoomNameText().setText(order.getRoomName() + " ");
            } else {
                // Fallback title when the order has no room name.
                viewHolder.getRoomNameText().setText("排练室名");
            }
         /* 隐藏订单号*/
            viewHolder.getOrderNoText().setVisibility(View.GONE);

         /* （包时）确定时间*/
            if (!Utils.isEmpty(order.getTimeIds())) {
                // Time ids arrive as one comma-separated string; each id counts as an hour, so
                // "9,10,11" yields three entries and "共3小时". The hour count is the size of the
                // list Utils.getBubbleTimesDown returns.
                List<String> times = Utils.getBubbleTimesDown(Arrays.asList(order.getTimeIds().split(",")));
                timeAdapter = new OrderTimeAdapter(context, times);
                viewHolder.getTimeList().setAdapter(timeAdapter);
                viewHolder.getAllTimeText().setText("共" + times.size() + "小时，实付");
            } else {
                // Without time ids the slot objects are shown instead; timesDOList must be
                // non-null here since its size is read.
                timesDOAdapter = new TimeSlotAdapter(context, order.getTimesDOList());
                viewHolder.getTimeList().setAdapter(timesDOAdapter);
                viewHolder.getAllTimeText().setText("共" +order.getTimesDOList().size() + "小时，实付");
            }

        /* 联系人名*/
            viewHolder.getRehNameText().setText("" + order.getContactName());

        /* 显示订单状态 */

            //显示完成布局
            viewHolder.getCompleteLayout().setVisibility(View.VISIBLE);
            //订单已完成
            if (order.getOrderStatus() == 300) {
                // Only status 300 sets these labels; hourly orders with any other status keep the
                // layout text and buttons while the action area stays visible.
                viewHolder.getOrderTypeText().setText("已完成");
                viewHolder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
                viewHolder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                // Unreviewed orders get a review button and reviewed ones a view-review button;
                // both keep the rebook button.
                if (!order.isIsEvaluated()) {
                    viewHolder.getSelectionTimeText().setText("待评价");
                    viewHolder.getRefundButton().setText("评价");
                    viewHolder.getBuyAgainButton().setText("再次预订");
                } else {
                    viewHolder.getRefundButton().setText("查看评价");
                    viewHolder.getBuyAgainButton().setText("再次预订");
                    viewHolder.getSelectionTimeText().setText("已评价");
                }
                // 已拒绝售后
                if (order.getServiceCount() == 3) {
                    viewHolder.getOrderTypeText().setText("已拒绝售后");
                    viewHolder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
                    // Compares the booking end with now at minute precision; a negative
                    // Utils.hourDiff result shows the booking as in progress with a green marker,
                    // any other as ended. This overwrites the review label set just above.
                    String date = Utils.dateFormat(order.getEndTime(), "yyyy-MM-dd HH:mm");
                    String currentTime = Utils.getFetureDate(0, "yyyy-MM-dd HH:mm");
                    long endTime = Utils.hourDiff(date, currentTime, "yyyy-MM-dd HH:mm");
                    if (endTime < 0) {
                        viewHolder.getSelectionTimeText().setText("进行中");
                        viewHolder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_green);
                    } else {
                        viewHolder.getSelectionTimeText().setText("已结束");
                        viewHolder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
                    }
                }
            }
        } else {
            if (order.getRoomName() != null) {
                // Card titles append the card count, so a count of 10 reads as the room name
                // followed by "10次卡".
                viewHolder.getRoomNameText().setText(order.getRoomName() + order.getTimesCard() + "次卡");
            } else {
                viewHolder.getRoomNameText().setText("排练室");
            }
            //显示（非包时）订单号
            viewHolder.getOrderNoText().setVisibility(View.VISIBLE);
            //清空（非包时）预约名称
            viewHolder.getRehNameText().setText("");
            //清空（非包时）分隔线
            viewHolder.getLineText().setText("");
           /* （次卡）实付文字*/
            viewHolder.getAllTimeText().setText("实付");

        /* （次卡）完成布局*/
            viewHolder.getCompleteLayout().setVisibility(View.GONE);

        /* （次卡）订单号*/
            viewHolder.getOrderNoValueText().setText(order.getOrderNO());

        /* 次卡订单状态 */
            if (order.getOrderStatus() == 300) {
                // Only status 300 sets a label for card orders; other statuses keep the layout
                // text.
                viewHolder.getOrderTypeText().setText("购买成功");
                viewHolder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
            }


        }


        // Sizes the nested list to its rows so the outer row shows every time entry; it must run
        // after the adapter is set, and card rows reach it with no adapter on the list.
        ListScrollUtil.setListViewHeightBasedOnChildren(viewHolder.getTimeList(), context, 0);
        //ListView的item点击事件
        viewHolder.getTimeList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Taps on a nested time row open the same detail screen as a tap on the whole row.
                openOrderDetail(order, position);
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderDetail(order, position);
            }
        });


        //再次预订/到排练室预订
        viewHolder.getBuyAgainButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only hourly orders rebook, reopening slot selection for the order's room; for
                // other types this handler does nothing.
                if (order.getOrderType() == 1) {
                    Intent buyAgainIntent = new Intent(context, RehSelectionActivity.class);
                    buyAgainIntent.putExtra("SuperId", "" + order.getRoomId());
                    buyAgainIntent.putExtra("TimesCard", "0");
                    buyAgainIntent.putExtra("Code", "1");
                    context.startActivity(buyAgainIntent);
                    //访问所属AppLaction设置相关信息
                    app.setLastSelection(position);
                }
            }
        });


        //评价/查看评价
        viewHolder.getRefundButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.getOrderType() == 1) {
                    // Only a finished, unreviewed order opens the dialog for writing (commentType
                    // 0); every other hourly order opens it for viewing (commentType 1).
                    if (order.getOrderStatus() == 300 && !order.isIsEvaluated()) {
                        //进入编辑评价
                        Intent commentIntent = new Intent(context, RehOrderCommentDialog.class);
                        commentIntent.putExtra("orderId", "" + order.getId());
                        commentIntent.putExtra("roomName", order.getRoomName());

                        commentIntent.putExtra("commentType", "0");
                        context.startActivity(commentIntent);
                        app.setLastSelection(position);
                    } else {
                        //查看评价
                        Intent commentIntent = new Intent(context, RehOrderCommentDialog.class);
                        commentIntent.putExtra("orderId", "" + order.getId());
                        commentIntent.putExtra("roomName", order.getRoomName());
                        // Requires getEvaluationDO() to be non-null; this branch is also reached
                        // by hourly orders whose status isn't 300.
                        commentIntent.putExtra("commentId", "" + order.getEvaluationDO().getId());
                        commentIntent.putExtra("score", "" + order.getEvaluationDO().getScore());
                        commentIntent.putExtra("content", "" + order.getEvaluationDO().getContent());
                        commentIntent.putExtra("commentType", "1");
                        context.startActivity(commentIntent);
                        app.setLastSelection(position);
                    }
                }
            }
        });

        //(预约)时间
        String bookDate = Utils.dateFormat(order.getBookDate(), "yyyy年MM月dd日");
        // The booking date is formatted twice: once for display, and once in dash form for
        // Utils.getWeek to turn into the weekday shown after a space.
        String week = Utils.getWeek(Utils.dateFormat(order.getBookDate(), "yyyy-MM-dd"));
        viewHolder.getOrderTimeText().setText(bookDate + " " + week);

        // 金额
        float amount = order.getAmount();
        // The stored amount is divided by 100 and shown with two decimals, e.g. 2550 gives
        // "25.50".
        viewHolder.getAllMoneyText().setText("" + priceFormat.format(amount / 100f));
        return convertView;


    }


    /**
     * Child views are looked up lazily and cached per holder; since each row gets a new holder,
     * nothing is shared between rows.
     */
    private final class ViewHolder {
        private TextView roomNameText;
        private TextView orderTypeText;
        private TextView rehNameText;
        private TextView lineText;
        private TextView orderTimeText;
        private TextView allTimeText;
        private TextView allMoneyText;
        private TextView selectionTimeText;
        private TextView orderNoValueText;
        private TextView orderNoText;
        private ListView timeList;//订单选择的（预约）时间
        private Button buyAgainButton;
        private Button refundButton;
        private RelativeLayout completeLayout;

        private View orderView;
        private View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }

        // 包场确定的时间
        public ListView getTimeList() {
            if (timeList == null) {
                timeList = (ListView) itemView.findViewById(R.id.selection_time_list);
            }
            return timeList;
        }

        // 排练室名
        private TextView getRoomNameText() {
            if (roomNameText == null) {
                roomNameText = (TextView) itemView.findViewById(R.id.reh_room_name);
            }
            return roomNameText;
        }

        //订单类型文字
        private TextView getOrderTypeText() {

            if (orderTypeText == null) {
                orderTypeText = (TextView) itemView.findViewById(R.id.order_type_txt);
            }
            return orderTypeText;
        }

        //联系人名
        private TextView getRehNameText() {

            if (rehNameText == null) {
                rehNameText = (TextView) itemView.findViewById(R.id.order_reh_name);

            }
            return rehNameText;
        }

        // 排练室名和预订时间分割线
        private TextView getLineText() {

            if (lineText == null) {
                lineText = (TextView) itemView.findViewById(R.id.line);
            }
            return lineText;
        }


        private TextView getOrderTimeText() {
            if (orderTimeText == null) {
                orderTimeText = (TextView) itemView.findViewById(R.id.order_time_text);
            }
            return orderTimeText;
        }

        // 时长及价钱
        private TextView getAllTimeText() {

            if (allTimeText == null) {
                allTimeText = (TextView) itemView.findViewById(R.id.order_all_time_text);
            }
            return allTimeText;
        }

        //总金额
        private TextView getAllMoneyText() {
            if (allMoneyText == null) {
                allMoneyText = (TextView) itemView.findViewById(R.id.order_all_money);
            }
            return allMoneyText;
        }

        //订单状态指示
        private View getOrderView() {
            if (orderView == null) {
                orderView = itemView.findViewById(R.id.order_view);
            }
            return orderView;
        }

        private TextView getSelectionTimeText() {
            if (selectionTimeText == null) {
                selectionTimeText = (TextView) itemView.findViewById(R.id.order_selection_time);
            }
            return selectionTimeText;
        }

        //在预订再次预订按钮
        private Button getBuyAgainButton() {
            if (buyAgainButton == null) {
                buyAgainButton = (Button) itemView.findViewById(R.id.buy_argin_btn);
            }
            return buyAgainButton;
        }

        //退款按钮
        private Button getRefundButton() {
            if (refundButton == null) {
                refundButton = (Button) itemView.findViewById(R.id.order_refund_btn);
            }
            return refundButton;
        }

        //完成布局
        private RelativeLayout getCompleteLayout() {
            if (completeLayout == null) {
                completeLayout = (RelativeLayout) itemView.findViewById(R.id.order_complete_layout);
            }
            return completeLayout;
        }

        //订单号
        private TextView getOrderNoValueText() {
            if (orderNoValueText == null) {
                orderNoValueText = (TextView) itemView.findViewById(R.id.order_no);
            }
            return orderNoValueText;
        }

        //”订单号“标签
        private TextView getOrderNoText() {
            if (orderNoText == null) {
                orderNoText = (TextView) itemView.findViewById(R.id.order_no_text);
            }
            return orderNoText;
        }


    }

    /**
     * Hourly orders open RehOrderDetailsActivity by id and type; all others open
     * RehCardOrderDetailsActivity, which also receives the order number. As in the button
     * handlers, the position is recorded after the launch.
     */
    private void openOrderDetail(Orderfrom order, int position) {
        Intent selectionIntent;
      /* 订单详情 */
        if (order.getOrderType() == 1) {
            selectionIntent = new Intent(context, RehOrderDetailsActivity.class);
            selectionIntent.putExtra("OrderId", "" + order.getId());
            selectionIntent.putExtra("OrderType", "" + order.getOrderType());
        } else {
            selectionIntent = new Intent(context, RehCardOrderDetailsActivity.class);
            selectionIntent.putExtra("OrderNum", order.getOrderNO());
            selectionIntent.putExtra("OrderId", "" + order.getId());
            selectionIntent.putExtra("OrderType", "" + order.getOrderType());
        }

        context.startActivity(selectionIntent);
        //访问所属AppLaction设置相关信息
        app.setLastSelection(position);
    }
}
