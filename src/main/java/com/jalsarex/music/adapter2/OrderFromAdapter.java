/*
 * Renders each Orderfrom in a list as one order row, turning its status code into a label, colours
 * and whether a pay button shows. getView inflates a new row on every call, attaches a ViewHolder
 * that finds each child view on first use, and fills the row from the order at that position.
 * Orders with status 100 or 102 show a countdown to 15 minutes after creation. Once that time has
 * run out, the order object's status is set to 101 inside the list itself. A tap on the row opens
 * NewOrderDetailsActivity, and the pay button (acting only for 100 or 102) opens
 * RehOrderDetailActivity with the order's fields as string extras.
 */
package com.jalsarex.music.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.acitivtynew.NewOrderDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehOrderDetailActivity;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.entity.TimesDOList;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class OrderFromAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor; getView writes status changes back into these
     * elements, so later draws and taps on the same order see them.
     */
    private List<Orderfrom> orders;

    public OrderFromAdapter(List<Orderfrom> orders) {
        this.orders = orders;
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
        // Ids are plain positions, so an order's id changes if the list is reordered.
        return position;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The passed-in convertView is always discarded and a fresh row inflated, so nothing from
        // a recycled row carries over, at the cost of an inflate and new view lookups per call.
        convertView = View.inflate(parent.getContext(), R.layout.item_order_from, null);
        final ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        final Orderfrom order = orders.get(position);
        // With a null room name the heading keeps whatever text the layout gives it.
        if (order.getRoomName() != null) {
            viewHolder.getTopName().setText("" + order.getRoomName().toString());
        }
        // The contact name has no null check, unlike the room name, so it must be non-null here;
        // the tab and bar set it apart from the date after it.
        viewHolder.getContactName().setText(order.getContactName().toString() + "\t|");
        viewHolder.getStartTime2().setText(Utils.dateFormat(order.getStartTime(), "yyyy年MM月dd日"));
        // Rows start greyed out with black booked-time fields; live 100/102 orders and 200 darken
        // the heading fields, while cancelled, refunded and finished orders turn the booked-time
        // fields grey too.
        viewHolder.getTopStatus().setTextColor(Color.parseColor("#9B9B9B"));
        viewHolder.getTopName().setTextColor(Color.parseColor("#9B9B9B"));
        viewHolder.getContactName().setTextColor(Color.parseColor("#9B9B9B"));
        viewHolder.getStartTime2().setTextColor(Color.parseColor("#9B9B9B"));
        viewHolder.getBespeakTime().setTextColor(Color.parseColor("#000000"));
        viewHolder.getAllBespeakTime().setTextColor(Color.parseColor("#000000"));

        // Default is pay button hidden and more icon shown; only a 100 or 102 order with time left
        // swaps them.
        viewHolder.getToPayButton().setVisibility(View.GONE);
        viewHolder.getMoreIcon().setVisibility(View.VISIBLE);

        // The span runs from the first slot's start to the last slot's end, one hour per slot:
        // slots 14:00-15:00, 15:00-16:00, 16:00-17:00 give "14:00-17:00" and "3h". Slots are taken
        // in list order, so they must already be sorted; with none, both fields keep the layout
        // text.
        if (order.getTimesDOList() != null && order.getTimesDOList().size() > 0) {
            viewHolder.getBespeakTime().setText(Utils.dateFormat(((TimesDOList) order.getTimesDOList().get(0)).getStartTime(), "HH:mm") + "-" + Utils.dateFormat(((TimesDOList) order.getTimesDOList().get(order.getTimesDOList().size() - 1)).getEndTime(), "HH:mm"));
            viewHolder.getAllBespeakTime().setText(order.getTimesDOList().size() + "h");
        }

        switch (order.getOrderStatus()) {
            case 100: {
                // The deadline is creation time plus 15 × 60000 ms, i.e. 15 minutes, so an order
                // created at 10:00:00 has a deadline of 10:15:00; Utils.TimesDiff between now and
                // that deadline comes back as mm:ss.
                String date = Utils.getFetureDate(0, "yyyy-MM-dd HH:mm:ss");
                String paySuccessTime = Utils.dateFormat((order.getCreateTime() + (15 * 60000)),
                        "yyyy-MM-dd HH:mm:ss");
                String remainingTime = Utils.TimesDiff(date, paySuccessTime, "yyyy-MM-dd HH:mm:ss", "mm:ss");
                // An empty, zero or negative remainder marks the order cancelled in memory only;
                // this row then draws as cancelled.
                if (!Utils.isEmpty(remainingTime) && !remainingTime.equals("00:00") && !remainingTime.startsWith("-")) {
                    viewHolder.getTopStatus().setText("待付款 剩余" + remainingTime);
                } else {
                    order.setOrderStatus(101);
                    viewHolder.getTopStatus().setText("已取消");
                    viewHolder.getBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                    viewHolder.getAllBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                    // This break leaves the whole switch, skipping the red status and pay button
                    // below.
                    break;
                }
                // Reached only while time remains: red status, black heading fields, and the pay
                // button in place of the more icon.
                viewHolder.getTopStatus().setTextColor(Color.parseColor("#F94D4D"));
                viewHolder.getTopName().setTextColor(Color.parseColor("#000000"));
                viewHolder.getContactName().setTextColor(Color.parseColor("#000000"));
                viewHolder.getStartTime2().setTextColor(Color.parseColor("#000000"));
                viewHolder.getToPayButton().setVisibility(View.VISIBLE);
                viewHolder.getMoreIcon().setVisibility(View.GONE);
            }
            break;
            // Also the state a lapsed 100 or 102 order is drawn with on every later pass, since
            // its status was rewritten above.
            case 101:
                viewHolder.getTopStatus().setText("已取消");
                viewHolder.getBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                viewHolder.getAllBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                break;
            // Handled exactly as 100: the same 15-minute countdown and the same fall to 101 once
            // it runs out.
            case 102: {
                String date = Utils.getFetureDate(0, "yyyy-MM-dd HH:mm:ss");
                String expiredTime = Utils.dateFormat((order.getCreateTime() + (15 * 60000)),
                        "yyyy-MM-dd HH:mm:ss");
                String remainingTime = Utils.TimesDiff(date, expiredTime, "yyyy-MM-dd HH:mm:ss", "mm:ss");
                if (!Utils.isEmpty(remainingTime) && !remainingTime.equals("00:00") && !remainingTime.startsWith("-")) {
                    viewHolder.getTopStatus().setText("待付款 剩余" + remainingTime);
                } else {
                    order.setOrderStatus(101);
                    viewHolder.getTopStatus().setText("已取消");
                    viewHolder.getBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                    viewHolder.getAllBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                    break;
                }
                viewHolder.getTopStatus().setTextColor(Color.parseColor("#F94D4D"));
                viewHolder.getTopName().setTextColor(Color.parseColor("#000000"));
                viewHolder.getContactName().setTextColor(Color.parseColor("#000000"));
                viewHolder.getStartTime2().setTextColor(Color.parseColor("#000000"));
                viewHolder.getToPayButton().setVisibility(View.VISIBLE);
                viewHolder.getMoreIcon().setVisibility(View.GONE);
                break;
            }
            // Booked orders get black heading fields with a grey status and keep their black
            // booked-time fields.
            case 200:
                viewHolder.getTopStatus().setText("已预订");
                viewHolder.getTopName().setTextColor(Color.parseColor("#000000"));
                viewHolder.getTopStatus().setTextColor(Color.parseColor("#9B9B9B"));
                viewHolder.getContactName().setTextColor(Color.parseColor("#000000"));
                viewHolder.getStartTime2().setTextColor(Color.parseColor("#000000"));
                break;
            case 204:
                viewHolder.getTopStatus().setText("已退款");
                viewHolder.getBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                viewHolder.getAllBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                break;
            case 300:
                viewHolder.getTopStatus().setText("已完成");
                viewHolder.getBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                viewHolder.getAllBespeakTime().setTextColor(Color.parseColor("#9B9B9B"));
                break;
            // Unknown codes keep the layout's status text and the grey defaults set above.
            default:
                break;
        }

        // Status is read at tap time, so an order that lapsed to 101 while being drawn is sent as
        // cancelled.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent selectionIntent = new Intent(parent.getContext(), NewOrderDetailsActivity.class);
                selectionIntent.putExtra("OrderId", "" + order.getId());

                // A fixed pending label is sent for 100 and 102 rather than the row text, which
                // also holds the countdown.
                if (order.getOrderStatus() == 100 || order.getOrderStatus() == 102) {
                    selectionIntent.putExtra("OrderStatus", "待付款");
                } else {
                    // Other statuses pass whatever label the switch set, or the layout text for
                    // unknown codes.
                    selectionIntent.putExtra("OrderStatus", viewHolder.getTopStatus().getText().toString());
                }
                parent.getContext().startActivity(selectionIntent);
            }
        });

        // Captured once for the pay listener below.
        final Context context = parent.getContext();
        viewHolder.getToPayButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checked again at tap time because the order may have been set to 101 since the
                // row was drawn.
                if (order.getOrderStatus() == 100 || order.getOrderStatus() == 102) {
                    Intent intent = new Intent(context, RehOrderDetailActivity.class);
                    intent.putExtra("OrderCode", "0");

                    /**
                     * TimesDOList : 选中的时间集合 Room_Id : 排练室Id OrderTime :
                     * 下单日期时间 CardId : 次卡Id memberCount : 总人数
                     * contactPhone : 联系人电话 Amount : 价钱
                     */
                    intent.putExtra("TimesDOList", "" + JSONArray.toJSONString(order.getTimesDOList()));
                    // OrderCode, CardId and TimesCard are fixed at "0" and preces is empty; the
                    // remaining extras come from the order.
                    intent.putExtra("preces", "");
                    intent.putExtra("Room_Id", "" + order.getRoomId());
                    intent.putExtra("RoomName", order.getRoomName());
                    intent.putExtra("OrderTime", "" + Utils.dateFormat(order.getCreateTime()));
                    intent.putExtra("CardId", "0");
                    intent.putExtra("memberCount", "" + order.getMemberCount());
                    intent.putExtra("contactName", "" + order.getContactName());
                    intent.putExtra("contactPhone", "" + order.getContractPhone());
                    // The total is parsed from its string form and divided by 100, so 2550 becomes
                    // "25.5"; a value that doesn't parse as a float throws NumberFormatException.
                    intent.putExtra("Amount", "" + (Float.parseFloat("" + order.getTotalAmount()) / 100));
                    intent.putExtra("TimesCard", "0");
                    intent.putExtra("OrderId", "" + order.getId());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;

    }

    /**
     * Caches each child view after its first findViewById; since each row gets its own new holder,
     * the cache lasts only as long as that row view.
     */
    private final class ViewHolder {
        private View itemView;

        private ViewHolder(View view) {
            itemView = view;
        }

        private TextView topName;

        private TextView getTopName() {
            if (topName == null) {
                topName = (TextView) itemView.findViewById(R.id.order_top_name);
            }
            return topName;
        }

        private TextView topStatus;

        private TextView getTopStatus() {
            if (topStatus == null) {
                topStatus = (TextView) itemView.findViewById(R.id.order_top_status);
            }
            return topStatus;
        }

        private TextView contactName;

        private TextView getContactName() {
            if (contactName == null) {
                contactName = (TextView) itemView.findViewById(R.id.order_contact_name);
            }
            return contactName;
        }

        private TextView startTime;

        private TextView getStartTime2() {
            if (startTime == null) {
                startTime = (TextView) itemView.findViewById(R.id.order_start_time);
            }
            return startTime;
        }

        private Button toPayButton;

        private Button getToPayButton() {

            if (toPayButton == null) {
                toPayButton = (Button) itemView.findViewById(R.id.to_pay_btn);
            }
            return toPayButton;
        }

        private ImageView moreIcon;

        private ImageView getMoreIcon() {
            if (moreIcon == null) {
                moreIcon = (ImageView) itemView.findViewById(R.id.iv_show_more);
            }
            return moreIcon;
        }

        private TextView bespeakTime;

        private TextView getBespeakTime() {

            if (bespeakTime == null) {
                bespeakTime = (TextView) itemView.findViewById(R.id.order_bespeak_time);
            }
            return bespeakTime;
        }

        private TextView allBespeakTime;

        private TextView getAllBespeakTime() {
            if (allBespeakTime == null) {
                allBespeakTime = (TextView) itemView.findViewById(R.id.all_bespeak_time);
            }
            return allBespeakTime;
        }
    }

}
