/*
 * Shows a musician's songs as rows and ties them to the shared player, reached through the
 * application object's playerBinder and play list. Each getView inflates a new row, fills in
 * cover, name and album text, wires the more button to MusicMenuDialog and wires the row click to
 * togglePlayback. togglePlayback pauses, resumes or jumps within the current play list, or saves
 * this list as a new play list and starts it. Each MusicDo's play flag is shared state: the click
 * path sets it, getView overwrites it from the player state, and getView then uses it to choose
 * the animated or static indicator and the name colour.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.ui.MusicMenuDialog;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class MusicianMusicAdapter extends BaseAdapter {
	private JalsarexApplication app;
	private List<MusicDo> musics;
	/**
	 * A copy of the application's play list reference, taken in the constructor and refreshed only
	 * in togglePlayback; getView checks the player's current index against it.
	 */
	private List<TMusic> playingList; 
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	/**
	 * Public and overwritten by every getView call, so it refers to the indicator of the most
	 * recently drawn row only.
	 */
	public AnimationDrawable animation;
	private String source;
	
	public MusicianMusicAdapter(Context context, List<MusicDo> musics,String source) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.musics = musics;
		imageLoader = new AsyncImageLoader(context);
		this.app = (JalsarexApplication) context.getApplicationContext();
		this.source = source;
		playingList = app.getPlayList();
	}
	
	/**
	 * Swaps the list without notifyDataSetChanged; the caller must trigger the redraw.
	 */
	public void setMusics(List<MusicDo> musics){
		this.musics = musics;
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int id) {
		return musics.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		MusicHolder holder;
		view = inflater.inflate(R.layout.item_musician_music, null);
		holder = new MusicHolder(view);
		view.setTag(holder);
		final MusicDo music = musics.get(position);
		// The album image path is appended to a fixed host prefix, so getAlbumImg must hold a path
		// relative to that host.
		imageLoader.showImageAsync(context, holder.getMusicImg(), "https://www.media-host.example/" + music.getAlbumImg(), R.drawable.icon_music_noimg);
		// Concatenation with an empty string turns a null song name into the text "null" instead
		// of throwing.
		holder.getMusicName().setText(music.getSongName() + "");
		holder.getSubAlbum().setText("专辑：" + music.getAlbumName());
		holder.getMoreButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MusicMenuDialog.class);
				intent.putExtra("musicId", music.getId()+"");
				intent.putExtra("menuType", "album");
				// The dialog gets the whole MusicDo serialized to JSON by fastjson, along with its
				// id as a string and the menu type "album".
				intent.putExtra("musicDo", JSONObject.toJSONString(music));
				context.startActivity(intent);;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// togglePlayback runs first and sets this row's flag. The loop then clears every
				// other song's flag, so at most this song stays marked when refresh redraws the
				// list.
				togglePlayback(musics, music, position);
				for(int i = 0;i<musics.size();i++){
					if(i != position){
						if(music != null && musics.size() > 0){
							musics.get(i).setPlay(false);
						}
					}
				}
				refresh();
			}
		});
		// Sync the flag from the player: it is cleared when nothing plays, and while something
		// plays with its index inside playingList it is set only for the song at that index.
		if(playingList != null && app.playerBinder != null){
			if(!app.playerBinder.isPlaying()){
				music.setPlay(false);
			}else if(app.playerBinder.getCurrentIndex() < playingList.size()){
				music.setPlay(playingList.get(app.playerBinder.getCurrentIndex()).getMusicid() == music.getId());
			}
		}
		// A playing row gets the list-play animation started and a highlight colour on its name.
		// The flag is set again so it stays true for the click path.
		if(music.isPlay()){
			holder.getIconImg().setBackgroundResource(R.drawable.music_list_play_l);
			animation = (AnimationDrawable) holder.getIconImg().getBackground();
			animation.start();
			animation.setLevel(7);
			holder.getMusicName().setTextColor(Color.parseColor("#F94D4D"));
			music.setPlay(true);
		}else{
			// The animation drawable is loaded and stopped, then replaced by the static play-all
			// icon, which is what the row finally shows.
			holder.getIconImg().setBackgroundResource(R.drawable.music_list_play_l);
			animation = (AnimationDrawable) holder.getIconImg().getBackground();
			animation.stop();
			holder.getMusicName().setTextColor(Color.parseColor("#000000"));
			holder.getIconImg().setBackgroundResource(R.drawable.icon_play_all);;
		}

		return view;
	}

	private void refresh(){
		notifyDataSetChanged();
	}

	/**
	 * The play list counts as the same list when it is non-null, matches musics in size and starts
	 * with the same music id. For example, 10 songs starting with id 42 match a 10-entry play list
	 * starting with 42. In that case, tapping the current song pauses or resumes it, and tapping
	 * another song plays its position. Otherwise the list is saved under "Musician_" plus the
	 * tapped id, and playback starts only if saving succeeds. The tapped song's flag ends true
	 * except in the pause case.
	 */
	private void togglePlayback(List<MusicDo> list,MusicDo md,int position){
		playingList = app.getPlayList();
		if(playingList != null && playingList.size() == musics.size() && playingList.get(0).getMusicid() ==  list.get(0).getId()){ //相同播放列表
			// Unlike getView, this path does not check playerBinder for null, so the player must
			// be bound before any row is tapped.
			if(playingList.get(app.playerBinder.getCurrentIndex()).getMusicid() == md.getId()){// 相同音乐
				if (app.playerBinder.isPlaying()){ //在播放中
					app.playerBinder.pausePlayback();
					md.setPlay(false);
				}else{  //暂停
					app.playerBinder.resumeAt(0);
					md.setPlay(true);
				}
			}else{  //不同音乐 
				// The row position is used as the play list index; the same-list test above
				// already matched sizes and first ids.
				if(position < playingList.size()){
					app.playerBinder.playAt(position, 0);
				}
				// The flag is set even when the index check skipped playAt.
				md.setPlay(true);
			}
		}else{  //不同播放列表
			if(app.saveMusicList(list,"Musician_"+md.getId())){
				playingList = app.getPlayList();
				app.playerBinder.playAt(position, 0);
			}
			md.setPlay(true);
		}
	}
	
	/**
	 * Pauses the player, then opens PlayerActivity for the song at position, passing its id as a
	 * string and a player code of "1".
	 */
	private void openPlayer(int position) {
		app.playerBinder.pausePlayback();
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("musicId", musics.get(position).getId() +"");
		intent.putExtra("PLAYER_CODE", "1");
		context.startActivity(intent);
	}

	/**
	 * Caches each child view after its first lookup within the single row it wraps.
	 */
	public final class MusicHolder {
		private UseImageView musicImg;
		private TextView musicName, albumName;
		private ImageView iconImg;
		private Button moreBtn;
		private RelativeLayout imgLayout;
		private View itemView;

		public MusicHolder(View view) {
			this.itemView = view;
		}

		public UseImageView getMusicImg() {
			if (musicImg == null) {
				musicImg = (UseImageView) itemView.findViewById(R.id.music_img);
			}
			return musicImg;
		}

		public TextView getMusicName() {
			if (musicName == null) {
				musicName = (TextView) itemView.findViewById(R.id.music_name);
			}
			return musicName;
		}
		
		public TextView getSubAlbum(){
			if(albumName == null){
				albumName = (TextView) itemView.findViewById(R.id.sub_music_ablum);
			}
			return albumName;
		}

		public Button getMoreButton() {
			if (moreBtn == null) {
				moreBtn = (Button) itemView.findViewById(R.id.music_more);
			}
			return moreBtn;
		}
		
		public RelativeLayout getImgLayout(){
			if(imgLayout == null){
				imgLayout = (RelativeLayout) itemView.findViewById(R.id.music_img_layout);
			}
			return imgLayout;
		}
		
		public ImageView getIconImg(){
			if(iconImg == null){
				iconImg = (ImageView) itemView.findViewById(R.id.icon_music_img);
			}
			return iconImg;
		}
	}
}
