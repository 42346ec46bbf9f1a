/*
 * Binds MusicAlbumDo items to rows that show the album name and a cover image loaded
 * asynchronously. Every getView call inflates a new row and holder, so the holder's cached view
 * lookups only save repeat lookups within that one bind.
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
import com.jalsarex.music.entity.MusAlbumDo;
import com.jalsarex.music.utils.images.AsyncImageLoader;

import java.util.List;

public class AlbumAdapter extends BaseAdapter{

	private Context context;
	private List<MusAlbumDo> albums;
	private AsyncImageLoader imageLoader;
	private LayoutInflater inflater;
	
	public AlbumAdapter(Context context, List<MusAlbumDo> albums) {
		super();
		this.context = context;
		this.albums = albums;
		// A single loader is shared by all rows of this adapter.
		imageLoader = new AsyncImageLoader(context);
		inflater =LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int pos) {
		return albums.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		// The recycled view passed in is replaced, so each bind builds a fresh row; the tag is set
		// for any code that reads the holder from the row later.
		convertView=inflater.inflate(R.layout.item_music_album, null);
		AlbumViewHolder holder=new AlbumViewHolder(convertView);
		convertView.setTag(holder);
		// Concatenating with "" makes the text a String; a null name is shown as "null".
		holder.getName().setText(""+albums.get(pos).getAlbumName());
		// The cover path is appended to a fixed base URL, with the album drawable passed as the
		// image resource.
		imageLoader.showImageAsync(holder.getImage(), "https://www.app-server.example/"+albums.get(pos).getAlbumImg(), R.drawable.icon_album_img);
		
		return convertView;
	}

	public final class AlbumViewHolder {
		public View root;
		public TextView name;
		public ImageView image;
		
		public AlbumViewHolder(View root) {
			super();
			this.root = root;
		}
		public TextView getName() {
			if(name==null)
				name=(TextView)root.findViewById(R.id.item_album_name);
			return name;
		}
		public ImageView getImage() {
			if(image==null)
				image=(ImageView)root.findViewById(R.id.item_album_img);
			return image;
		}
		
		
	}

}
