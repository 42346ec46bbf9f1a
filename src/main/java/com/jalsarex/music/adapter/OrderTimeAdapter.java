/*
 * Shows a list of hour strings as one-hour ranges, building each row's text from the item itself
 * and the following hour.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;

import java.util.List;

public class OrderTimeAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	private LayoutInflater inflater;

	public OrderTimeAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row and holder are created on every call.
		View view = inflater.inflate(R.layout.item_order_time, null);
		OrderTimeHolder holder = new OrderTimeHolder(view);
		view.setTag(holder);
		// Each item must parse as an integer, or parseInt throws NumberFormatException. For "9"
		// the text is "9:00-10:00", and "23" gives "23:00-24:00" because the next hour is never
		// wrapped.
		holder.getTimeText().setText(
				items.get(position).toString()
						+ ":00-"
						+ (Integer.parseInt(items.get(position).toString()) + 1)
						+ ":00");
		return view;

	}

	private final class OrderTimeHolder {

		private View itemView;
		private TextView timeText;

		public OrderTimeHolder(View itemView) {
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
