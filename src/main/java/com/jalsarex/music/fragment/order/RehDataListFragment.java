/*
 * Shows today's date and the user's rehearsal booking for it. initView fills the date header and
 * wires two click targets. bindOrderTimes, called by the host with an OrderTimes, switches between
 * the booked and empty states and formats the booked time slots. The last bound OrderTimes is kept
 * so that a tap on the room row can open that room's detail screen. A tap on the booking board
 * opens the booking form whether or not anything was bound.
 */
package com.jalsarex.music.fragment.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehOrderFromActivity;
import com.jalsarex.music.activity.RehearseRoomDetailActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.OrderTimes;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class RehDataListFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout timeLayout, roomLayout;

    private TextView dayOfMonthText, dayOfWeekText, noBespeakDataText, bespeakDataText;

    private RelativeLayout bespeakBoard;

    private TextView rehearsalTimeText, rehearsalRoomNameText;

    /**
     * Set only by bindOrderTimes and null until then, which onClick checks before opening room
     * details.
     */
    private OrderTimes orderTimes;


    @Override
    public int getLayoutId() {
        return R.layout.fmt_data_list;
    }

    @Override
    public void initView(View view) {
        timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        dayOfMonthText = (TextView) view.findViewById(R.id.txt_dayofmonth);
        dayOfWeekText = (TextView) view.findViewById(R.id.txt_day_forweeks);
        bespeakDataText = (TextView) view.findViewById(R.id.data_bespeak);
        noBespeakDataText = (TextView) view.findViewById(R.id.data_no_bespeak);
        // Offset 0 asks Utils for the current day's date string. The substrings 5–7 and 8–10
        // assume a yyyy-MM-dd layout, taking month and day and joining them with 月 and 日.
        String date = Utils.getFetureDate(0);
        dayOfMonthText.setText(date.substring(5, 7) + "月" + date.substring(8, 10) + "日");
        dayOfWeekText.setText(Utils.getWeek(date));

        rehearsalTimeText = (TextView) view.findViewById(R.id.rehearsal_time);
        rehearsalRoomNameText = (TextView) view.findViewById(R.id.rehearsal_room_name);

        roomLayout = (LinearLayout) view.findViewById(R.id.room_layout);
        roomLayout.setOnClickListener(this);
        bespeakBoard = (RelativeLayout) view.findViewById(R.id.bespeak_board);
        bespeakBoard.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Must run after initView, since it writes to the views found there. An empty timeIds array
     * hides the time and room rows and shows the no-booking text. Otherwise the slot labels from
     * Utils.getTimeList are shown with a font size that shrinks as their count grows.
     */
    public void bindOrderTimes(final Context context, OrderTimes items) {
        this.orderTimes = items;
        rehearsalRoomNameText.setText("" + items.getRoomName());
        if (items.getTimeIds().length > 0) {
            bespeakDataText.setVisibility(View.VISIBLE);
            noBespeakDataText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            roomLayout.setVisibility(View.VISIBLE);

            List<String> timeList = Utils.getTimeList(items.getTimeIds());
            // One slot is shown at size 38, two at 26 joined by a spaced bar, and three at 20 with
            // bars. Four or more are not listed; one summary label is shown at size 20 instead.
            if (timeList.size() == 1) {
                rehearsalTimeText.setText(timeList.get(0));
                rehearsalTimeText.setTextSize(38);
            } else if (timeList.size() == 2) {
                rehearsalTimeText.setText(timeList.get(0) + "  |  " + timeList.get(1));
                rehearsalTimeText.setTextSize(26);
            } else if (timeList.size() == 3) {
                rehearsalTimeText.setText(timeList.get(0) + " | " + timeList.get(1) + " | " + timeList.get(2));
                rehearsalTimeText.setTextSize(20);
            } else {
                rehearsalTimeText.setText("多个预约时间段");
                rehearsalTimeText.setTextSize(20);
            }
        } else {
            bespeakDataText.setVisibility(View.GONE);
            noBespeakDataText.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            roomLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bespeak_board:
                intent = new Intent(getActivity(), RehOrderFromActivity.class);
                startActivity(intent);
                break;
            case R.id.room_layout:
                // The room row stays hidden until a booking with times is bound, and the null
                // check still stops a tap before any binding from reading orderTimes. The room id
                // is passed as a string extra.
                if (orderTimes != null) {
                    intent = new Intent(getActivity(), RehearseRoomDetailActivity.class);
                    intent.putExtra("superId", "" + orderTimes.getRoomId());
                    startActivity(intent);
                }
                break;
        }
    }
}
