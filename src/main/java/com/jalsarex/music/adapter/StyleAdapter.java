/*
 * Displays MusicerStyle categories as rows showing the category name and a background image loaded
 * asynchronously from a fixed base URL. Every bind inflates a new row and holder. The holder finds
 * its text and image views by id on first access. The adapter reads the style list by position and
 * never changes it.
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
import com.jalsarex.music.entity.MusicerStyle;
import com.jalsarex.music.utils.images.AsyncImageLoader;

import java.util.List;

public class StyleAdapter extends BaseAdapter {

	AsyncImageLoader imageLoader;
	private Context context;
	private List<MusicerStyle> styles;
	private LayoutInflater inflater;

	public StyleAdapter(Context context, List<MusicerStyle> styles) {
		super();
		this.context = context;
		this.styles = styles;
		// One loader is shared by every row of this adapter.
		imageLoader = new AsyncImageLoader(context); 
		inflater =LayoutInflater.from(this.context);
	}


	@Override
	public int getCount() {
		return styles.size();
	}

	@Override
	public Object getItem(int position) {
		return styles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The recycled view is ignored, so each bind builds a fresh row.
		convertView =inflater.inflate(R.layout.item_layout_style, null);
		StyleViewHolder holder=new StyleViewHolder(convertView);
		convertView.setTag(holder);
		holder.getStyleText().setText(styles.get(position).getClassifyName());
		// The category background path is appended to the base URL, and the crew drawable is
		// passed as the image resource.
		imageLoader.showImageAsync(holder.getStyleIcon(), "https://www.app-server.example/" + styles.get(position).getClassifyBg(),R.drawable.icon_crew_img);
		
		// The icon's listener is replaced on each bind, since every row is newly inflated.
		holder.getStyleIcon().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the name and icon views after the first lookup so a bind finds each view once.
	 */
	public final class StyleViewHolder {
		public View root;
		public TextView styleText;
		public ImageView styleIcon;
		
		public StyleViewHolder(View root) {
			super();
			this.root = root;
		}

		public TextView getStyleText() {
			if(styleText==null)
				styleText=(TextView)root.findViewById(R.id.txt_style);
			return styleText;
		}

		public ImageView getStyleIcon() {
			if(styleIcon==null)
				styleIcon=(ImageView)root.findViewById(R.id.icon_style);
			return styleIcon;
		}
		
	}

}
