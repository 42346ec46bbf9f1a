/*
 * Shows each MusicianDate as one line of text: part of its day string, its mark and its remark,
 * with two spaces between each part. Each getView inflates a new row, and a ScheduleHolder finds
 * the text view on first use.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicianDate;

import java.util.List;

public class MusicianScheduleAdapter extends BaseAdapter {
	private List<MusicianDate> dates;
	private LayoutInflater inflater;
	private Context context;
	
	public MusicianScheduleAdapter(Context context,List<MusicianDate> dates) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dates = dates;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int id) {
		return dates.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup viewgroup) {
		ScheduleHolder holder;
		view = inflater.inflate(R.layout.item_main_schedule, null);
		holder = new ScheduleHolder(view);
		view.setTag(holder);
		MusicianDate date = dates.get(arg0);
		// substring(5, 10) keeps characters 5 to 9, so the day string must be at least ten
		// characters long. For a value shaped like YYYY-MM-DD, this leaves MM-DD. A null mark or
		// remark appears as "null".
		holder.getScheduleTxt().setText(date.getMusicerDay().substring(5, 10) + "  " + date.getMusicerMark() + "  " + date.getRemark());
		return view;
	}

	public final class ScheduleHolder {
		private TextView scheduleTxt;
		private View itemView;

		public ScheduleHolder(View view) {
			this.itemView = view;
		}

		public TextView getScheduleTxt() {
			if (scheduleTxt == null) {
				scheduleTxt = (TextView) itemView.findViewById(R.id.sch_txt);
			}
			return scheduleTxt;
		}
	}
}
