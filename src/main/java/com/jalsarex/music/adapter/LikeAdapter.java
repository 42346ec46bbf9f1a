/*
 * Binds a list of strings to rows that each show the text and the icon at the same index. getView
 * inflates a fresh item_mine_like row on every call and attaches a LikeHolder that finds its two
 * child views lazily.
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

import java.util.List;

/**
 * 带图标的文字列表 adapter
 *
 */
public class LikeAdapter extends BaseAdapter {
	
	
	public Context context;
	public LayoutInflater inflater;
	public List<String>items;
	

	/**
	 * Icon resources paired with items by index; needs at least items.size() entries.
	 */
	public int [] icons;
	
	public LikeAdapter(Context context,List<String>items,int [] icons){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// items must not be null, since its size is read directly.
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
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view passed in is ignored, so each call inflates a row and finds its views
		// anew.
		View convertView = inflater.inflate(R.layout.item_mine_like, null);
		final LikeHolder holder = new LikeHolder(convertView);
		convertView.setTag(holder);

		holder.getTextView().setText(items.get(position));
		
		holder.getIconView().setImageResource(icons[position]);
		return convertView;
	}
	
	/**
	 * Holds one row and looks up each child only on the first getter call, then returns the stored
	 * view.
	 */
	public final class LikeHolder{
		public View itemView;
		private TextView textView;
		private ImageView iconView;
		
		public LikeHolder(View view) {
			this.itemView = view;
		}
		
		
		public TextView getTextView() {
			if(textView == null){
				textView = (TextView) itemView.findViewById(R.id.mine_like_txt);
			}
			return textView;
		}
		
		public ImageView getIconView(){
			if(iconView == null){
				iconView = (ImageView) itemView.findViewById(R.id.mine_like_img);
			}
			return iconView;
		}
	}

}
