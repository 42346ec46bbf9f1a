/*
 * Shows album search results. Each row displays the search keyword with the album name in
 * parentheses, the album's user name, and a cover loaded asynchronously from the site base plus
 * the album's image path, with a placeholder as the fallback. Tapping a row opens album details
 * with the album id as a string extra.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicerAlbum;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class SearchAlbumAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<MusicerAlbum> albums;
	private AsyncImageLoader imageLoader;
	private String keyword;
	
	public SearchAlbumAdapter(Context context, List<MusicerAlbum> albums,String keyword){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.albums = albums;
		imageLoader = new AsyncImageLoader(this.context);
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call because convertView is not reused.
		View view = inflater.inflate(R.layout.item_search_album, null);
		SearchAlbumHolder holder = new SearchAlbumHolder(view);
		view.setTag(holder);

		MusicerAlbum model = albums.get(position);
		// For example, keyword "rock" and album "Live" give "rock(Live)".
		holder.getTitleText().setText(keyword+"("+model.getAlbName()+")");
		// Concatenating with "" turns the user name into text, and a null value becomes "null".
		holder.getMarksText().setText(""+model.getAlbUsername());
		imageLoader.showImageAsync(holder.getCoverImage(), "https://www.music-site.example/"
				+ albums.get(position).getAlbImg(),R.drawable.icon_head_noimg);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AblumDetailsActivity.class);
				// The album is read by index when the click happens, so the entry at that position
				// at click time is the one opened.
				intent.putExtra("AblumId",""+albums.get(position).getAlbId());
				context.startActivity(intent);
			}
		});

		return view;
	}
	
	/**
	 * Caches each child view after its first lookup through the getters.
	 */
	public final class SearchAlbumHolder{
		public View itemView;
		public TextView titleText;
		public TextView marksText;
		public RoundedImageView coverImage;

		public SearchAlbumHolder(View view){
			itemView = view;
		}

		public TextView getTitleText() {
			if (titleText == null) {
				titleText = (TextView) itemView.findViewById(R.id.music_name);
			}
			return titleText;
		}

		public TextView getMarksText() {
			if (marksText == null) {
				marksText = (TextView) itemView.findViewById(R.id.sub_music_marks);
			}
			return marksText;
		}

		public RoundedImageView getCoverImage() {
			if (coverImage == null) {
				coverImage = (RoundedImageView) itemView.findViewById(R.id.music_img);
			}
			return coverImage;
		}
	}
}
