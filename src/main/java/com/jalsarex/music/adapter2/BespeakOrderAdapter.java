/*
 * Shows booked rehearsal-room orders as list rows, each with the room name, the contact, a fixed
 * booked label, the booking date with its weekday, and a nested list of booked time slots. getView
 * reuses recycled rows through a ViewHolder kept in the row tag, whose getters find each child
 * view on first use and cache it. Tapping the room name opens the room detail screen, and tapping
 * elsewhere on the row opens the order detail screen. Both pass ids as string intent extras.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.NewOrderDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehearseRoomDetailActivity;
import com.jalsarex.music.adapter.TimeSlotAdapter;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class BespeakOrderAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference; getCount and getItem read it directly, so changes to it
     * appear after notifyDataSetChanged.
     */
    private List<Orderfrom> orders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced on every getView call, so it only holds the slot adapter of the row bound last.
     */
    private TimeSlotAdapter timesAdapter;

    public BespeakOrderAdapter(Context context, List<Orderfrom> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids do not stay with an order when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available; otherwise the holder stored in the tag
        // is reused along with its cached child views.
        if (view == null) {
            view = inflater.inflate(R.layout.item_bespeak_order, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // 赋值
        final Orderfrom order = orders.get(position);
        holder.getRoomName().setText(order.getRoomName());
        holder.getContactName().setText(order.getContactName());
        holder.getOrderType().setText("已预定");
        // 列表
        timesAdapter = new TimeSlotAdapter(context, order.getTimesDOList());
        holder.getTimeList().setAdapter(timesAdapter);
        // Keeps the inner list from taking focus so taps reach the row's own click listener set
        // below.
        holder.getTimeList().setFocusable(false);
        ListScrollUtil.setListViewHeightBasedOnChildren(holder.getTimeList(), context, 0);

        // The same book date is formatted twice: once in the year-month-day pattern with Chinese
        // unit characters for display, and once as yyyy-MM-dd, the form handed to Utils.getWeek
        // for the weekday name.
        String orderTime = Utils.dateFormat(order.getBookDate(), "yyyy年MM月dd日");
        String week = Utils.getWeek(Utils.dateFormat(order.getBookDate(), "yyyy-MM-dd"));
        holder.getTimeText().setText(orderTime + " " + week);

        // 去房间详情
        holder.getRoomName().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RehearseRoomDetailActivity.class);
                // The id becomes a string by concatenation with an empty string, so the detail
                // screen receives it as a string extra.
                intent.putExtra("superId", order.getRoomId() + "");
                context.startActivity(intent);
            }
        });

        // 监听 去订单详情
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewOrderDetailsActivity.class);
                intent.putExtra("OrderId", order.getId() + "");
                // The status extra is the same fixed label set on every row.
                intent.putExtra("OrderStatus", "已预定");
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Keeps the row root and looks each child up on first request, so on a recycled row
     * findViewById runs at most once per child.
     */
    private final class ViewHolder {
        private View root;
        private TextView roomName, contactName, orderType, timeText;
        private ListView timeList;

        public ViewHolder(View view) {
            root = view;
        }

        private TextView getRoomName() {
            if (roomName == null) {
                roomName = (TextView) root.findViewById(R.id.reh_room_name);
            }
            return roomName;
        }

        private TextView getOrderType() {
            if (orderType == null) {
                orderType = (TextView) root.findViewById(R.id.order_type_txt);
            }
            return orderType;
        }

        private TextView getContactName() {
            if (contactName == null) {
                contactName = (TextView) root.findViewById(R.id.order_reh_name);
            }
            return contactName;
        }

        private TextView getTimeText() {
            if (timeText == null) {
                timeText = (TextView) root.findViewById(R.id.order_time_text);
            }
            return timeText;
        }

        private ListView getTimeList() {
            if (timeList == null) {
                timeList = (ListView) root.findViewById(R.id.selection_time_list);
            }
            return timeList;
        }
    }
}
