/*
 * Shows a list of strings as rows of the order-time layout, each with its string in a text view
 * over a red status background.
 */
package com.jalsarex.music.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;

import java.util.List;

public class OrderTimeAdapter extends BaseAdapter{

	private List<String> items;
	
	public OrderTimeAdapter(List<String> items){
		this.items = items;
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
		
		// A new row is inflated on every call and convertView is ignored, so the holder set as the
		// tag is never read back.
		View view = View.inflate(parent.getContext(),R.layout.item_order_time, null);
		OrderTimeHolder holder = new OrderTimeHolder(view);
		view.setTag(holder);
		
		holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_red);
		holder.getTimeText().setText(items.get(position).toString());
		
		return view;
	}
	
	/**
	 * Looks up each child view on first use and keeps it for later calls on the same row.
	 */
	private final class OrderTimeHolder{
		private View itemView;
		private TextView timeText;
		private View orderView;
		
		public OrderTimeHolder(View view){
			itemView = view;
		}
		
		private TextView getTimeText(){
			if(timeText == null){
				timeText = (TextView) itemView.findViewById(R.id.order_selection_time);
			}
			return timeText;
		}
		
		private View getOrderView(){
			if(orderView == null){
				orderView = itemView.findViewById(R.id.order_view);
			}
			return orderView;
		}
	}
}
