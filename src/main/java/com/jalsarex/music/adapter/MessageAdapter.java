/*
 * Backs a list with two fixed text entries, one per element of titles, inflating the
 * item_new_message layout for a row and reusing recycled rows through a holder kept in each view's
 * tag.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsarex.music.activity.R;

public class MessageAdapter extends BaseAdapter {

	private String[] titles = { "通知", "提醒" };

	private Context context;

	private LayoutInflater inflater;

	public MessageAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		// A null convertView means the list has no recycled row to offer, so a row is inflated and
		// its holder tagged; otherwise the holder stored earlier is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_new_message, null);
			holder = new MessageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		return convertView;
	}

	public final class MessageViewHolder {
		
		private View itemView;

		public MessageViewHolder(View itemView) {
			super();
			this.itemView = itemView;
		}	
		
		
	}
}
