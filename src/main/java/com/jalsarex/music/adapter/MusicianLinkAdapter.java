/*
 * Turns a list of MusicianLink entries into rows. Each row holds a button labelled with the
 * entry's getPingName value, and only the first row shows the link image. getView inflates a new
 * row on every call, and a LinkHolder finds and caches the button and image the first time each is
 * used.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicianLink;

import java.util.List;

public class MusicianLinkAdapter extends BaseAdapter {
	/**
	 * Public and read directly by getCount and getView; after changing it, the list redraws only
	 * when notifyDataSetChanged is called.
	 */
	public List<MusicianLink> links;
	public Context context;
	public LayoutInflater inflater;

	public MusicianLinkAdapter(Context context, List<MusicianLink> links) {
		this.context = context;
		this.links = links;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public Object getItem(int id) {
		return links.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup viewgroup) {
		LinkHolder holder;
		view = inflater.inflate(R.layout.item_musician_link, null);
		holder = new LinkHolder(view);
		view.setTag(holder);
		// Positions outside the list return an empty inflated row.
		if(arg0 < links.size()){
			holder.getLinkButton().setText(links.get(arg0).getPingName());
			// Index 0 keeps the image visible and every later index hides it; with three links,
			// only the top row shows it.
			if(arg0 > 0){
				holder.getLinkImage().setVisibility(View.GONE);
			}else{
				holder.getLinkImage().setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	public final class LinkHolder {
		private ImageView linkImg;
		private Button linkBtn;
		private View itemView;

		public LinkHolder(View view) {
			this.itemView = view;
		}

		public Button getLinkButton() {
			if (linkBtn == null) {
				linkBtn = (Button) itemView.findViewById(R.id.link_btn);
			}
			return linkBtn;
		}
		
		public ImageView getLinkImage(){
			if(linkImg == null){
				linkImg = (ImageView) itemView.findViewById(R.id.link_img);
			}
			return linkImg;
		}
	}
}
