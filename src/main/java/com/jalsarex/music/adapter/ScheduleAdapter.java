/*
 * Lists a musician's performance dates, each row showing day, link, remark and detail text. Each
 * row has an optional delete button, and a tap on the row opens its link through the system.
 * Deletion is handed to MusicianScheduleActivity through showDeleteDialog with the row position.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsarex.music.activity.MusicianScheduleActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicianDate;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
	
	/******************************
	 * 音乐家详情中显示演出时间的listview的adapter
	 */
	
	private LayoutInflater inflater;
	private List<MusicianDate> dates;
	/**
	 * Only the exact string "1" shows the delete button on every row; any other value hides it.
	 * The value must not be null, because getView calls equals on it.
	 */
	private String showDelete;
	
	private MusicianScheduleActivity activity;

	public ScheduleAdapter(MusicianScheduleActivity activity, List<MusicianDate> dates,
			String showDelete) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.showDelete = showDelete;
		this.dates = dates;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder holder = null;
		// The recycled convertView is ignored, so each call builds a new row and holder.
		convertView = inflater.inflate(R.layout.item_schedule, null);
		holder = new ScheduleViewHolder(convertView);
		convertView.setTag(holder);
		// The entry is captured as final so the row click later reads this same entry's link.
		final MusicianDate date = dates.get(position);
		if(showDelete.equals("1")){
			holder.getDeleteButton().setVisibility(View.VISIBLE);
		}else{
			holder.getDeleteButton().setVisibility(View.GONE);
		}
		holder.getDateText().setText(date.getMusicerDay() + "");
		holder.getLinkText().setText(date.getMusicerUrl() + "");
		// Link text gets the same fixed colour on each bind, whatever its content.
		holder.getLinkText().setTextColor(Color.parseColor("#436EA0"));
		holder.getRemarkText().setText(date.getRemark());
		holder.getDetailText().setText(date.getMusicerMark());
		
		holder.getDeleteButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the position is passed; the activity decides whether and how to remove the
				// entry.
				activity.showDeleteDialog(position);
			}
			
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows with an empty link do nothing when tapped.
				if(!Utils.isEmpty(date.getMusicerUrl())){
					String url = "";
					if(!date.getMusicerUrl().startsWith("http")){
						url = "http://"+date.getMusicerUrl();
					}else{
						url = date.getMusicerUrl();
					}
					Uri uri = Uri.parse(url);
					Utils.htmlEncode(url);
					// ACTION_VIEW with the parsed URI lets the system pick an app to open the
					// link.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Wraps one row view; each getter looks up its child by id on first call and reuses it
	 * afterwards.
	 */
	public final class ScheduleViewHolder{
		
		private View itemView;
		
		public ScheduleViewHolder(View view){
			itemView = view;
		}
		
		private TextView date;
		private TextView dateText;
		private TextView detail;
		private TextView detailText;
		private TextView link;
		private TextView linkText;
		private TextView remark;
		private TextView remarkText;
		private EditText dateEdit;
		private EditText detailEdit;
		private EditText linkEdit;
		private EditText remarkEdit;
		private ImageButton deleteButton;
		
		public TextView getDate(){
			if(date == null){
				date = (TextView) itemView.findViewById(R.id.sch_date);
			}
			return date;
		}
		public ImageButton getDeleteButton(){
			if(deleteButton == null){
				deleteButton = (ImageButton) itemView.findViewById(R.id.del_sch_btn);
			}
			return deleteButton;
		}
		public TextView getDateText(){
			if(dateText == null){
				dateText = (TextView) itemView.findViewById(R.id.sch_date_txt);
			}
			return dateText;
		}
		public TextView getDetail(){
			if(detail == null){
				detail = (TextView) itemView.findViewById(R.id.sch_detail);
			}
			return detail;
		}
		public TextView getDetailText(){
			if(detailText == null){
				detailText = (TextView) itemView.findViewById(R.id.sch_detail_txt);
			}
			return detailText;
		}
		public TextView getLink(){
			if(link == null){
				link = (TextView) itemView.findViewById(R.id.sch_link);
			}
			return link;
		}
		public TextView getLinkText(){
			if(linkText == null){
				linkText = (TextView) itemView.findViewById(R.id.sch_link_txt);
			}
			return linkText;
		}
		public TextView getRemark(){
			if(remark == null){
				remark = (TextView) itemView.findViewById(R.id.sch_remark);
			}
			return remark;
		}
		public TextView getRemarkText(){
			if(remarkText == null){
				remarkText = (TextView) itemView.findViewById(R.id.sch_remark_txt);
			}
			return remarkText;
		}
		
		public EditText getDateEdit(){
			if(dateEdit == null){
				dateEdit = (EditText) itemView.findViewById(R.id.sch_date_edit);
			}
			return dateEdit;
		}
		public EditText getDetailEdit(){
			if(detailEdit == null){
				detailEdit = (EditText) itemView.findViewById(R.id.sch_detail_edit);
			}
			return detailEdit;
		}
		public EditText getLinkEdit(){
			if(linkEdit == null){
				linkEdit = (EditText) itemView.findViewById(R.id.sch_link_edit);
			}
			return linkEdit;
		}
		public EditText getRemarkEdit(){
			if(remarkEdit == null){
				remarkEdit = (EditText) itemView.findViewById(R.id.sch_remark_edit);
			}
			return remarkEdit;
		}
		
	}
}
