/*
 * Supplies album rows for a list hosted by a MusicianAlbumActivity. Each getView call inflates a
 * fresh row, wraps it in an AlbumHolder that looks up child views on first use, and fills it from
 * the album at that position. The exact runtime class of the activity decides which of two layouts
 * inside the row is filled and shown. displayMode decides which of two "more" controls is visible.
 * Tapping the "more" button hands the row position back to the activity's showActionSheet, and
 * tapping the row opens NewAlbumActivity with the album id as a string extra.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.activity.MusicianAlbumActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusAlbumDo;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class MusicianAlbumAdapter2 extends BaseAdapter {
	private AsyncImageLoader imageLoader;
	private List<MusAlbumDo> albums;
	private LayoutInflater inflater;
	/**
	 * Used for inflation, image loading, the layout choice in getView and both click handlers.
	 */
	private MusicianAlbumActivity activity;
	/**
	 * Compared with "0" in getView by calling equals on it, so it must not be null.
	 */
	private String displayMode;

	public MusicianAlbumAdapter2(MusicianAlbumActivity activity,List<MusAlbumDo> albums,String displayMode) {
		super();
		this.activity = activity;
		this.albums = albums;
		this.inflater = LayoutInflater.from(activity);
		imageLoader = new AsyncImageLoader(activity);
		this.displayMode = displayMode;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int id) {
		return albums.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		AlbumHolder holder;
		// The passed-in view is never reused: every call inflates a new row and builds a new
		// holder, so cached lookups last only for that row.
		view = inflater.inflate(R.layout.item_musician_album, null);
		holder = new AlbumHolder(view);
		view.setTag(holder);
		// A position at or past the list end returns the bare inflated row, with no data and no
		// click listeners.
		if (position < albums.size()) {
			final MusAlbumDo mad = albums.get(position);
			imageLoader.showImageAsync(holder.getAlbumPic(), mad.getAlbumImg(), R.drawable.icon_album_img);
			// This is an exact class comparison, not instanceof: only a plain
			// MusicianAlbumActivity fills the all-album layout, and any subclass fills the
			// hot-album layout.
			if(activity.getClass() == MusicianAlbumActivity.class){
				holder.getAllAlbumName().setText(mad.getAlbumName());
				// The song count is shown as the number followed by a fixed suffix.
				holder.getAllAlbumNum().setText(mad.getSongCount() + "首");
				holder.getAllAlbumLayout().setVisibility(View.VISIBLE);
			}else{
				holder.getAlbumName().setText(mad.getAlbumName());
				holder.getHotAlbumNum().setText(mad.getSongCount() + "首");
				holder.getHotAlbumLayout().setVisibility(View.VISIBLE);
			}
			// Mode "0" shows the image-view control and hides the button; any other value does the
			// reverse. Only the button gets a click listener below.
			if(displayMode.equals("0")){
				holder.getMusicMore().setVisibility(View.GONE);
				holder.getSubMusicMore().setVisibility(View.VISIBLE);
			}else{
				holder.getSubMusicMore().setVisibility(View.GONE);
				holder.getMusicMore().setVisibility(View.VISIBLE);
			}
			holder.getMusicMore().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The captured final position is the index into this adapter's list.
					activity.showActionSheet(position);
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, NewAlbumActivity.class);
					// The id is turned into a string by concatenation and sent under the key
					// "AblumId"; the receiving activity must read that exact key.
					intent.putExtra("AblumId", mad.getId()+"");
					activity.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Wraps one inflated row and resolves each child view by id the first time its getter is
	 * called, then caches it in a field. findViewById returns null for an id missing from the
	 * layout.
	 */
	public final class AlbumHolder {
		private UseImageView albumPic;
		private TextView albumName,allAlbumName,hotAlbumNum,allAlbumNum,albumDetail;
		private Button musicMore;
		private ImageView subMusicMore;
		private RelativeLayout hotAlbumLayout,allAlbumLayout;
		private View itemView;
		
		public AlbumHolder(View view){
			this.itemView = view;
		}
		
		public UseImageView getAlbumPic(){
			if(albumPic == null){
				albumPic = (UseImageView) itemView.findViewById(R.id.hot_album_pic);
			}
			return albumPic;
		}
		
		public TextView getAlbumName(){
			if(albumName == null){
				albumName = (TextView) itemView.findViewById(R.id.hot_album_name);
			}
			return albumName;
		}
		
		public TextView getAlbumDetail(){
			if(albumDetail == null){
				albumDetail = (TextView) itemView.findViewById(R.id.all_album_detail);
			}
			return albumDetail;
		}
		
		public TextView getHotAlbumNum(){
			if(hotAlbumNum == null){
				hotAlbumNum = (TextView) itemView.findViewById(R.id.hot_album_num);
			}
			return hotAlbumNum;
		}
		
		public TextView getAllAlbumName(){
			if(allAlbumName == null){
				allAlbumName = (TextView) itemView.findViewById(R.id.all_album_name);
			}
			return allAlbumName;
		}
		
		public TextView getAllAlbumNum(){
			if(allAlbumNum == null){
				allAlbumNum = (TextView) itemView.findViewById(R.id.all_album_num);
			}
			return allAlbumNum;
		}
		
		public RelativeLayout getHotAlbumLayout(){
			if(hotAlbumLayout == null){
				hotAlbumLayout = (RelativeLayout) itemView.findViewById(R.id.hot_album_layout);
			}
			return hotAlbumLayout;
		}
		
		public RelativeLayout getAllAlbumLayout(){
			if(allAlbumLayout == null){
				allAlbumLayout = (RelativeLayout) itemView.findViewById(R.id.all_album_layout);
			}
			return allAlbumLayout;
		}
		
		public ImageView getSubMusicMore(){
			if(subMusicMore == null){
				subMusicMore = (ImageView) itemView.findViewById(R.id.sub_music_more);
			}
			return subMusicMore;
		}
		
		public Button getMusicMore() {
			if(musicMore == null){
				musicMore = (Button) itemView.findViewById(R.id.music_more);
			}
			return musicMore;
		}
	}
}
