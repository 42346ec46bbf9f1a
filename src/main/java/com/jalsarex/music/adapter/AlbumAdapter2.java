/*
 * Feeds a list view with one row per MusicerAlbum. Each getView call inflates a fresh
 * item_sub_music row and fills in the album name and the user name. It hides the position slot and
 * the plain icon so an asynchronously loaded cover shows instead, and a tap on the row opens
 * AblumDetailsActivity. The list passed to the constructor is kept by reference, so later changes
 * to it show up in getCount and in rows built after that.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicerAlbum;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class AlbumAdapter2 extends BaseAdapter {
	private List<MusicerAlbum> albums;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	public AlbumAdapter2(Context context, List<MusicerAlbum> albums) {
		this.context = context;
		this.albums = albums;
		// One loader instance serves every row this adapter builds.
		imageLoader = new AsyncImageLoader(context);
		inflater = LayoutInflater.from(this.context);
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
		// convertView is ignored, so every call inflates a new row and builds a new holder. The
		// layout is inflated without a parent, so root layout params from the XML are not applied.
		View view = inflater.inflate(R.layout.item_sub_music, null);
		AlbumViewHolder holder = new AlbumViewHolder(view);
		view.setTag(holder);
		holder.getNameView().setText(albums.get(position).getAlbName());
		// The row layout is shared with other lists and has a position number slot and a plain
		// icon. Album rows hide both and show the image container instead.
		holder.getPositionView().setVisibility(View.GONE);
		holder.getAlbumView().setText(albums.get(position).getAlbUsername());

		holder.getImageLayout().setVisibility(View.VISIBLE);
		holder.getImageIconView().setVisibility(View.GONE);
		// The album's image path is appended to a fixed server prefix. The drawable is handed to
		// the loader as the default image for the cover.
		imageLoader.showImageAsync(holder.getImageView(),
				"https://www.media-server.example/" + albums.get(position).getAlbImg(),
				R.drawable.icon_album_img);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final so the listener can read the album at that index from the list
				// as it stands when the row is tapped.
				Intent intent =  new Intent(context,AblumDetailsActivity.class);
				// The id is turned into a String by concatenating it with "", so the detail screen
				// must read "AblumId" as a String extra.
				intent.putExtra("AblumId", "" + albums.get(position).getAlbId());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * Caches the child views of one row. Each getter calls findViewById only while its field is
	 * still null and returns the stored view after that.
	 */
	public final class AlbumViewHolder {
		public View rootView;
		public TextView nameView;
		public TextView albumView;
		public TextView marksView;
		public TextView positionView;
		public UseImageView imageView;
		public RelativeLayout imageLayout;
		public ImageView imageIconView;

        public AlbumViewHolder(View rootView) {
			this.rootView = rootView;
		}

		public TextView getPositionView() {
			if (positionView == null) {
				positionView = (TextView) rootView
						.findViewById(R.id.music_position_txt);
			}

			return positionView;
		}

		public TextView getAlbumView() {
			if (albumView == null) {
				albumView = (TextView) rootView
						.findViewById(R.id.sub_music_ablum);
			}
			return albumView;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) rootView.findViewById(R.id.music_name);
			}

			return nameView;
		}

		public TextView getMarksView() {
			if (marksView == null) {
				marksView = (TextView) rootView
						.findViewById(R.id.sub_music_marks);
			}
			return marksView;
		}

		public UseImageView getImageView() {
			if (imageView == null) {
				imageView = (UseImageView) rootView
						.findViewById(R.id.music_img);
			}
			return imageView;
		}

		public RelativeLayout getImageLayout() {
			if (imageLayout == null) {
				imageLayout = (RelativeLayout) rootView
						.findViewById(R.id.music_img_layout);
			}
			return imageLayout;
		}

		public ImageView getImageIconView() {
			if (imageIconView == null) {
				imageIconView = (ImageView) rootView
						.findViewById(R.id.icon_music_img);
			}
			return imageIconView;
		}
	}
}
