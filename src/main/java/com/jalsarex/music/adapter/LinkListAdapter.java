/*
 * Lists a musician's links, each row showing a link name and URL with a delete button. Deletion
 * itself is left to MusicianLinkActivity, which receives the row position and the link id.
 */
package com.jalsarex.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsarex.music.activity.MusicianLinkActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicianLink;

import java.util.List;

public class LinkListAdapter extends BaseAdapter{
	
	/***************************************
	 * 音乐家编辑展示的LinkListview的Adapter
	 */
	public List<MusicianLink> links;
	public LayoutInflater inflater;
	/**
	 * The concrete activity type is needed because the delete button calls its deleteLink method.
	 */
	public MusicianLinkActivity activity;
	

	public LinkListAdapter(MusicianLinkActivity activity,List<MusicianLink> links) {
		this.activity = activity;
		this.links = links;
		inflater = LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public Object getItem(int position) {
		return links.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinkViewHolder holder = null;
		// The recycled convertView is ignored; a new row and holder are built on every call.
		convertView = inflater.inflate(R.layout.item_musician_setting_link, null);
		holder = new LinkViewHolder(convertView);
		convertView.setTag(holder);
		// A position past the end of the list returns an unbound row, with no text set and no
		// delete handler.
		if(position < links.size()){
			final MusicianLink link = links.get(position);
			holder.getName().setText(link.getPingName());
			holder.getUrl().setText(link.getPingUrl());
			holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position and id captured when the row was bound are the ones sent, with
					// the id turned into a string, even if the list has changed since.
					activity.deleteLink(position, link.getId() + "");
				}
			});
		}
		return convertView;
	}
	
	public final class LinkViewHolder{
		
		private View itemView;
		
		public LinkViewHolder(View view){
			itemView = view;
		}
		
		private TextView name;
		private TextView url;
		private ImageButton deleteButton;
		
		public TextView getName() {
			if(name == null){
				name = (TextView) itemView.findViewById(R.id.link_name);
			}
			return name;
		}
		public TextView getUrl() {
			if(url == null){
				url = (TextView) itemView.findViewById(R.id.link_url);
			}
			return url;
		}
		public ImageButton getDeleteButton() {
			if(deleteButton == null){
				deleteButton = (ImageButton) itemView.findViewById(R.id.del_btn);
			}
			return deleteButton;
		}
		
	}

}
