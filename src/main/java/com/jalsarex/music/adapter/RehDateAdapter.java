/*
 * Builds a strip of fifteen date cells from today onward. Each cell shows month and day, plus a
 * relative word for the first three days or a weekday name after that. Cells whose matching room
 * entry is a rest day show a closed overlay and get no click handler. Other cells, when tapped,
 * pass the room list and position to the activity and ask it to load bookings for that date. The
 * cell at todayIndex is highlighted and also sets the activity's title text.
 */
package com.jalsarex.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.entity.RoomIsClose;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class RehDateAdapter extends BaseAdapter {

	private RehSelectionActivity activity;
	private LayoutInflater inflater;
	private List<RoomIsClose> rooms;
	/**
	 * Position of the cell drawn with the highlighted background and used for the title.
	 */
	private int todayIndex = 0;

	public RehDateAdapter(RehSelectionActivity activity, int todayIndex,List<RoomIsClose> list) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.rooms = list;
		this.todayIndex = todayIndex;
	}

	@Override
	public int getCount() {
		// The count is fixed at 15 whatever the size of rooms, so rooms must hold at least 15
		// entries or rooms.get(position) throws.
		return 15;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_reh_selection_date, null);
		final RehDateHolder holder = new RehDateHolder(view);
		view.setTag(holder);
		// The substrings read characters 5–6 as the month and 8–9 as the day, so the returned
		// string must use a four-digit-year, month, day layout with one separator between the
		// parts.
		final String dateString = Utils.getFetureDate(position);
		holder.getDateTimeText().setText(dateString.substring(5, 7)+"月"+dateString.substring(8, 10)+"日");
		// Positions 0, 1 and 2 get the words for today, tomorrow and the day after; later
		// positions show the weekday computed from the date string.
		if (position==0) {
			holder.getDateTxt().setText("今天");
		}else if (position==1) {
			holder.getDateTxt().setText("明天");
		}else if (position==2) {
			holder.getDateTxt().setText("后天");
		}else {
			holder.getDateTxt().setText(Utils.getWeek(dateString));
		}
		// Stores the position as a string on the clickable layout.
		holder.getDateLayout().setTag(position+"");

		if (rooms.get(position).isRest()) {
				holder.getCloseLayout().setVisibility(View.VISIBLE);
		}else {
			
			//形成日期标签选择器
			holder.getCloseLayout().setVisibility(View.GONE);
			holder.getDateLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setDateList(rooms,position);
					// Only this cell's background is changed here, so a cell highlighted earlier
					// keeps its highlight until it is bound again.
					holder.getDateLayout().setBackgroundResource(R.drawable.bg_reh_date_today_btn);
					// Rebuilds the date from the same offsets with dashes between the parts, so
					// the activity always receives a dash-separated date whatever separator the
					// source used.
					String getDateString = dateString.substring(0, 4)+"-"+dateString.substring(5, 7)+"-"+dateString.substring(8, 10);
					activity.loadBookInfos(getDateString,position);
				}
			});
		}
		
		// Runs after the rest-day check, so the todayIndex cell is highlighted even when it is
		// closed. The title is rewritten every time this cell is rebound.
		if (todayIndex==position) {
			holder.getDateLayout().setBackgroundResource(R.drawable.bg_reh_date_today_btn);
			activity.setTitleText(dateString.substring(5, 7)+"月"+dateString.substring(8, 10)+"日"
					+"  "+holder.getDateTxt().getText().toString());
		}else {
			holder.getDateLayout().setBackgroundResource(R.drawable.bg_reh_date_btn);
		}
		return view;
	}
	
	
	private void refresh() {
		this.notifyDataSetChanged();
	}

	private final class RehDateHolder {

		private View itemView;

		private TextView dateTimeText;
		private TextView dateTxt;
		private RelativeLayout dateLayout;
		private RelativeLayout closeLayout;

		public RehDateHolder(View itemView) {
			this.itemView = itemView;
		}

		private TextView getDateTimeText() {
			if (dateTimeText == null) {
				dateTimeText = (TextView) itemView.findViewById(R.id.date_time);
			}
			return dateTimeText;
		}

		private TextView getDateTxt() {
			if (dateTxt == null) {
				dateTxt = (TextView) itemView.findViewById(R.id.date_txt);
			}
			return dateTxt;
		}

		private RelativeLayout getDateLayout() {
			if (dateLayout == null) {
				dateLayout = (RelativeLayout) itemView.findViewById(R.id.date_layout);
			}
			return dateLayout;
		}
		private RelativeLayout getCloseLayout() {
			if (closeLayout == null) {
				closeLayout = (RelativeLayout) itemView.findViewById(R.id.reh_close_layout);
			}
			return closeLayout;
		}
	}
}
