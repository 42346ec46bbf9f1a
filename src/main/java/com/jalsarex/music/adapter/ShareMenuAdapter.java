/*
 * Feeds a menu of labelled rows with icons, built on the same row layout as the musician menu.
 * Only the row at index 1 shows the detail string, in brackets. getView reuses a recycled row and
 * its ShareMenuHolder from the view tag when one is passed. Otherwise it inflates a new row and
 * stores a fresh holder on it.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class ShareMenuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> labels;
	/**
	 * Read by position, so it must have an entry for every label.
	 */
	private int[] icons;
	/**
	 * Set only in the constructor; showing a different value needs a new adapter.
	 */
	private String detail;
	
	public ShareMenuAdapter(Context context,List<String> labels,int[] icons,String detail) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.labels = labels;
		this.icons = icons;
		this.detail = detail;

	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int id) {
		return labels.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup viewgroup) {
		ShareMenuHolder holder;
		if(view == null){
			view = inflater.inflate(R.layout.item_musician_menu, null);
			holder = new ShareMenuHolder(view);
			view.setTag(holder);
		}else{
			holder = (ShareMenuHolder) view.getTag();
		}
		holder.getIcon().setImageResource(R.drawable.icon_share_normal);
		holder.getTitle().setText(labels.get(arg0).toString());
		holder.getIcon().setImageResource(icons[arg0]);
		// Hidden on every bind so that a recycled row that once showed index 1 does not carry its
		// detail to another position.
		holder.getDetail().setVisibility(View.GONE);
		if(arg0 == 1 ){
			holder.getDetail().setVisibility(View.VISIBLE);
			// A detail of "12" shows as "(12)"; a null detail shows as "(null)".
			holder.getDetail().setText("("+detail+")");
		}
		return view;
	}
	
	/**
	 * Each lookup runs at most once per inflated row, because the holder travels with the reused
	 * view through its tag.
	 */
	public final class ShareMenuHolder{
		public UseImageView icon;
		public TextView titleTxt,detailTxt;
		public View itemView;
		
		public ShareMenuHolder(View view){
			this.itemView = view;
		}
		
		public UseImageView getIcon(){
			if(icon == null){
				icon = (UseImageView) itemView.findViewById(R.id.ic_menu);
			}
			return icon;
		}
		
		public TextView getTitle(){
			if(titleTxt == null){
				titleTxt = (TextView) itemView.findViewById(R.id.menu_txt);
			}
			return titleTxt;
		}
		
		public TextView getDetail(){
			if(detailTxt == null){
				detailTxt = (TextView) itemView.findViewById(R.id.menu_detail);
			}
			return detailTxt;
		}
	}
}
