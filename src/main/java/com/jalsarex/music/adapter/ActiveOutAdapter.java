/*
 * Backs a list widget with one text row per ActiveOut, showing its out name. getView inflates
 * item_mus_sub_lables on each call and wraps it in an ActiveOutViewHolder whose text view is
 * looked up on first use.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.ActiveOut;

import java.util.List;

public class ActiveOutAdapter extends BaseAdapter {
	
	private Context context;
	private List<ActiveOut> activeOuts;
	private LayoutInflater inflater;
	
	public ActiveOutAdapter(Context context, List<ActiveOut> activeOuts) {
		this.context = context;
		this.activeOuts = activeOuts;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return activeOuts.size();
	}

	@Override
	public Object getItem(int position) {
	    return activeOuts.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever items are inserted or removed
		// before it.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActiveOutViewHolder holder;
		// A new row is inflated on every call and convertView is ignored, so the holder stored as
		// the tag is never read back here.
		View rootView = inflater.inflate(R.layout.item_mus_sub_lables, null);
		holder = new ActiveOutViewHolder(rootView);
		rootView.setTag(holder);
		holder.getTextView().setText(activeOuts.get(position).getOutName());
		return rootView;
	}

	public final class ActiveOutViewHolder {
		
		public TextView textView;
		public View itemView;
		
		public ActiveOutViewHolder(View itemView) {
			this.itemView = itemView;
		}
		
		public TextView getTextView() {
			// findViewById runs only on the first call; later calls return the cached view.
			if (textView == null) {
				textView = (TextView) itemView.findViewById(R.id.mus_sub_lables_txt);
			}
			return textView;
		}
	}
}
