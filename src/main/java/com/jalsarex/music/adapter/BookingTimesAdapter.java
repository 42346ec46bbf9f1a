/*
 * Shows each string of a list as a row reading that value followed by 小时 (hours). Rows are
 * recycled: getView inflates item_bespeak_times only when no convertView is passed, stores a
 * TimesViewHolder as the view's tag, and reads it back when the view is reused.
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

public class BookingTimesAdapter extends BaseAdapter {

	private Context context;
	private List<String> times;
	private LayoutInflater inflater;
	
	public BookingTimesAdapter(Context context, List<String> times) {
		this.context = context;
		this.times = times;
		this.inflater = LayoutInflater.from(context);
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
		TimesViewHolder holder;
		View rootView;
		// A recycled row already carries its holder in the tag, set when that row was first
		// inflated.
		if (convertView == null) {
			rootView = inflater.inflate(R.layout.item_bespeak_times, null);
			holder = new TimesViewHolder(rootView);
			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (TimesViewHolder) rootView.getTag();
		}
		
		// For example a time of "2" is shown as "2小时"; toString on a String returns the same
		// value.
		holder.getTimeText().setText(times.get(position).toString()+"小时");
		
		return rootView;
	}

	public final class TimesViewHolder {		
		private View itemView;
		private TextView timeText;
		
		public TimesViewHolder(View view) {
			this.itemView = view;
		}
		
		/**
		 * Private, yet callable from getView because TimesViewHolder is nested inside the adapter.
		 */
		private TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) itemView.findViewById(R.id.time_text);
			}
			return timeText;
		}
	}
}
