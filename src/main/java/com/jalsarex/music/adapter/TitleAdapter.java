/*
 * Shows a list of UserTitle entries, one inflated item_mine_title row per entry. getView builds a
 * new row on every call, wraps it in a TitleHolder whose getters find child views lazily, and
 * fills two text fields from the entry.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.UserTitle;

import java.util.List;

/**
 * 个人中心调用的adapter
 *
 */
public class TitleAdapter extends BaseAdapter {
	
	
	private Context context;
	private LayoutInflater inflater;
	private List<UserTitle> titles;
	
	public TitleAdapter(Context context,List<UserTitle>titles){
		this.context = context;
		this.titles = titles;
		this.inflater = LayoutInflater.from(this.context);
	}

	

	@Override
	public int getCount() {
		// titles must not be null, since its size is read directly.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// The recycled view passed in is ignored; each call inflates a fresh row.
		View convertView = inflater.inflate(R.layout.item_mine_title, null);
		final TitleHolder holder = new TitleHolder(convertView);
		convertView.setTag(holder);
		holder.getRemarkView().setText(titles.get(position).getName());
		// The second line joins the remark and member name with a slash, e.g. remark "A" and
		// member "B" give "A/B".
		holder.getTitleView().setText(titles.get(position).getUserRemark()+"/"+titles.get(position).getMenberName());
		// Setting a listener makes the row view clickable, so its taps go to this empty listener
		// rather than to the list's item click.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
	
	
	/**
	 * Caches the child views of one row; each getter runs findViewById only while its field is
	 * still null.
	 */
	public final class TitleHolder{
		
		
		public View itemView;
		private ImageView showMoreView;
		public TextView titleView;
		public TextView remarkView;
		
		public TitleHolder(View view){
			this.itemView = view;
		}
		
		public ImageView getShowMoreView(){
			if(showMoreView == null){
				showMoreView = (ImageView) itemView.findViewById(R.id.show_more_img);
			}
			return showMoreView;
		}
		
		
		public TextView getRemarkView(){
			if(remarkView == null){
				remarkView = (TextView) itemView.findViewById(R.id.remark_name);
			}
			return remarkView;
		}
		
		
		public TextView getTitleView(){
			if(titleView == null){
				titleView = (TextView) itemView.findViewById(R.id.title_name);
			}
			return titleView;
		}
		
		
	}

}
