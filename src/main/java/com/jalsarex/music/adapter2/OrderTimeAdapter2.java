/*
 * Shows a list of time strings, one text row each, inflating a new item_order_time view per call
 * and reading the string at that position.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;

import java.util.List;

public class OrderTimeAdapter2 extends BaseAdapter {

	private List<String> times;
	private LayoutInflater inflater;
	private Context context;

	public OrderTimeAdapter2(Context context, List<String> times) {
		this.context = context;
		this.times = times;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_order_time, null);
		final ViewHolder viewHolder = new ViewHolder(convertView);
		convertView.setTag(viewHolder);
		// 23:59 显示为 24:00
		if (times.get(position).contains("23:59")) {
			// replace changes every occurrence, so "23:00-23:59" shows as "23:00-24:00"; other
			// strings pass through unchanged.
			viewHolder.getTimeText().setText(times.get(position).toString().replace("23:59", "24:00"));
		} else {
			viewHolder.getTimeText().setText(times.get(position).toString());
		}

		return convertView;
	}

	private final class ViewHolder {
		private View itemView;

		public ViewHolder(View view) {
			itemView = view;
		}

		private TextView timeText;

		/**
		 * The view is looked up once per holder and reused after that.
		 */
		private TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) itemView.findViewById(R.id.order_selection_time);
			}
			return timeText;
		}

	}

}
