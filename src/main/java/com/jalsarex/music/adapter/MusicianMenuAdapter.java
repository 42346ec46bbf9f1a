/*
 * Builds a short menu of labelled rows with icons for a singer. The first four rows carry a
 * bracketed detail taken from the count field or from the RmdSingerList, and later rows hide the
 * detail. Unlike the other adapters here, getView reuses a recycled row and takes its MenuHolder
 * from the view tag. setCount changes the number shown in row 0 and triggers a redraw.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MUSUserLables;
import com.jalsarex.music.entity.MUSUserStyles;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class MusicianMenuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> labels;
	private RmdSingerList singerInfo;
	/**
	 * Indexed by position alongside labels, so it needs an entry for every label.
	 */
	private int[] icons;
	private int count;
	
	public MusicianMenuAdapter(Context context,List<String> labels,int[] icons,RmdSingerList singerInfo,int count) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.labels = labels;
		this.icons = icons;
		this.count = count;
		this.singerInfo = singerInfo;
	}
	
	/**
	 * Only row 0 reads count, so this redraw is what refreshes that row's bracketed number.
	 */
	public void setCount(int count){
		this.count = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count comes from labels alone; icons and singerInfo must cover every row that is
		// drawn.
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
		MenuHolder holder;
		if(view == null){
			view = inflater.inflate(R.layout.item_musician_menu, null);
			holder = new MenuHolder(view);
			view.setTag(holder);
		}else{
			holder = (MenuHolder) view.getTag();
		}
		holder.getIcon().setImageResource(R.drawable.icon_share_normal);
		holder.getTitle().setText(labels.get(arg0).toString());
		holder.getIcon().setImageResource(icons[arg0]);
		// Set visible on each bind because a recycled row may have been hidden by the branch for
		// position 4 or higher.
		holder.getDetail().setVisibility(View.VISIBLE);
		if(arg0 == 0){
			holder.getDetail().setText("("+count+")");
		}else if(arg0 == 1){
			holder.getDetail().setText("("+singerInfo.getLoveNum()+")");
		}else if(arg0 == 2){
			// Row 2 shows the two address parts joined by a comma, as "(P,C)".
			holder.getDetail().setText("("+singerInfo.getUdAddressP()+","+singerInfo.getUdAddressC()+")");
		}else if(arg0 == 3){
			// Builds the text in three passes. Styles whose mark is "one" are joined with no
			// separator, then every other style and every label are added, each with a leading
			// middle dot. Styles A(one) and B with label C give "A·B·C". With no style marked
			// "one", the text starts with a dot, as in "·B·C".
			String style = "";
			for(int i=0;i<singerInfo.getMusUser().getMusUserStyles().size();i++){
				if(((MUSUserStyles) singerInfo.getMusUser().getMusUserStyles().get(i)).getUsMark().equals("one")){
					style = style + ((MUSUserStyles) singerInfo.getMusUser().getMusUserStyles().get(i)).getUsName();
				}
			}
			for(int i=0;i<singerInfo.getMusUser().getMusUserStyles().size();i++){
				if(!((MUSUserStyles) singerInfo.getMusUser().getMusUserStyles().get(i)).getUsMark().equals("one")){
					style = style + "·" +((MUSUserStyles) singerInfo.getMusUser().getMusUserStyles().get(i)).getUsName();
				}
			}
			for(int i = 0;i<singerInfo.getMusUser().getMusUserLables().size();i++){
				style = style + "·" +((MUSUserLables) singerInfo.getMusUser().getMusUserLables().get(i)).getUlName();
			}
			holder.getDetail().setText("("+style+")");
		}else{
			holder.getDetail().setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Holds the icon, title and detail views for one row; since rows are reused, each lookup runs
	 * at most once per inflated view.
	 */
	public final class MenuHolder{
		public UseImageView icon;
		public TextView titleTxt,detailTxt;
		public View itemView;
		
		public MenuHolder(View view){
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
