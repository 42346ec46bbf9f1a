/*
 * Displays time slots as "HH:mm-HH:mm" ranges, formatting each slot's start and end through
 * Utils.dateFormat, with a new row inflated for every position.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.TimesDOList;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class TimeSlotAdapter extends BaseAdapter {

	private Context context;
	private List<TimesDOList> timeSlots;
	private LayoutInflater inflater;

	public TimeSlotAdapter(Context context, List<TimesDOList> timeSlots) {
		this.context = context;
		this.timeSlots = timeSlots;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return timeSlots.size();
	}

	@Override
	public Object getItem(int position) {
		return timeSlots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_order_time, null);
		TimeSlotHolder holder = new TimeSlotHolder(view);
		view.setTag(holder);
		// An end time that formats to 23:59 is shown as 24:00, so a slot from 22:00 to 23:59 reads
		// "22:00-24:00". This is the reverse of RehTimeAdapter, which stores a 24 end as 23:59.
		if(Utils.dateFormat(timeSlots.get(position).getEndTime(), "HH:mm").contains("23:59")){
			holder.getTimeText().setText(
					Utils.dateFormat(timeSlots.get(position).getStartTime(), "HH:mm")
							+ "-" + "24:00");
		}else{
			holder.getTimeText().setText(
					Utils.dateFormat(timeSlots.get(position).getStartTime(), "HH:mm")
							+ "-" + Utils.dateFormat(timeSlots.get(position).getEndTime(), "HH:mm"));
		}
		
		return view;

	}

	/**
	 * Finds the time view on the first getter call and caches it for the rest of the row's
	 * binding.
	 */
	private final class TimeSlotHolder {

		private View itemView;
		private TextView timeText;

		public TimeSlotHolder(View itemView) {
			this.itemView = itemView;
		}

		private TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) itemView
						.findViewById(R.id.order_selection_time);
			}
			return timeText;
		}
	}
}
