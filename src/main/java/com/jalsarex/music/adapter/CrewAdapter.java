/*
 * Lists crew names that are not linked to accounts, one row per string, each with a fixed crew
 * icon and a fixed marker text after the name. getView inflates a new row on every call and
 * ignores convertView, so the CrewHolder tagged onto the row is only used within that call.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class CrewAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<String> crewNames;
	
	public CrewAdapter(Context context, List<String> crewNames) {
		this.context = context;
		this.crewNames = crewNames;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return crewNames.size();
	}

	@Override
	public Object getItem(int position) {
		return crewNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_musicer_crew, null);
		CrewHolder holder = new CrewHolder(view);
		view.setTag(holder);
		// The marker text is appended to every name by string concatenation, so a null entry would
		// show as the text null followed by the marker.
		holder.getNameText().setText(crewNames.get(position)+"(未关联账号)");
		// setTextSize with a bare float uses scaled pixels, so 15 follows the user's font scale
		// setting.
		holder.getNameText().setTextSize(15.0f);
		holder.getHead().setImageResource(R.drawable.icon_crew_img);
		return view;
	}
	
	/**
	 * Looks up each child view on first request and keeps it for later calls on the same row.
	 */
	public final class CrewHolder{
		public View view;
		RoundedImageView head;
		TextView nameText;
		
		public CrewHolder(View view) {
			this.view = view;
		}

		public TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) view.findViewById(R.id.singer_name);
			}
			return nameText;
		}

		public RoundedImageView getHead() {
			if (head == null) {
				head = (RoundedImageView) view.findViewById(R.id.singer_head);
			}
			return head;
		}
		
	}
}
