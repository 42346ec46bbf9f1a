/*
 * Lists the tracks of one shared album inside a DynamicAdapter row and links them to the
 * application's player. Each row shows the song, singer, duration and cover. It marks the track
 * whose id matches the play list entry at the player's current index: a red name and running
 * animation while playing, or a black name and static icon when paused. Tapping the current track
 * opens PlayerActivity with code 0, resuming first if paused. Tapping another track ensures the
 * album is stored under "dynamic_"+shareId, then opens PlayerActivity with code 1 and that track's
 * id.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.ConcernMusicianActivity;
import com.jalsarex.music.activity.MusicDetailActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class DynamicMusicAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ConcernMusicianActivity activity;
	private AsyncImageLoader imageLoader;
	private List<MusicDo> musicList;
	private JalsarexApplication application;
	public AnimationDrawable playAnimation;
	private String shareId;
	/**
	 * shareId forms the play list key "dynamic_"+shareId, so the same share always saves under the
	 * same key; the application context must be a JalsarexApplication.
	 */
	public DynamicMusicAdapter(ConcernMusicianActivity paramActivity, List<MusicDo> musicList,String shareId) {
		this.activity = paramActivity;
		this.musicList = musicList;
		this.imageLoader = new AsyncImageLoader(paramActivity);
		application = (JalsarexApplication)this.activity.getApplicationContext();
	    this.shareId = shareId;
		inflater = LayoutInflater.from(paramActivity);
	}
	
	@Override
	public int getCount() {
		return this.musicList.size();
	}
	
	@Override
	public Object getItem(int paramInt) {
		return this.musicList.get(paramInt);
	}
	
	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}
	
	@Override
	public View getView(final int paramInt, View paramView,ViewGroup paramViewGroup) {
		// A new row is inflated for every position, so the listeners capture this position and
		// track directly.
		View view = inflater.inflate(R.layout.item_musician_dynamic_music, null);
		final MusicViewHolder holder = new MusicViewHolder(view);
		view.setTag(holder);
		System.out.println("DynamicAdapterList" + "加载了" + paramInt);
		final MusicDo music = this.musicList.get(paramInt);
		// A null entry shows a deleted-content notice with the images hidden, and gets no click
		// listeners.
		if(music==null){
			holder.getMusicImg().setVisibility(View.GONE);
			holder.getIconMusicImg().setVisibility(View.GONE);
			holder.getMusicName().setText("分享的内容已被删除!");
		}else{
			// Null fields are skipped, leaving whatever text the layout defines.
			if(music.getSongName() != null){
				holder.getMusicName().setText(music.getSongName());
			}
			if(music.getSinger() != null){
				holder.getMusicerName().setText(music.getSinger());
			}
			if(music.getDuration() != null){
				holder.getTimeText().setText(music.getDuration());
			}
			imageLoader.showImageAsync(holder.getMusicImg(), "https://www.musicsite.example/"+music.getAlbumImg(),R.drawable.icon_music_noimg);
			// Starts connecting the player if no binder exists yet; until it is set, the click
			// handler below returns early.
			if(application.playerBinder == null){
				application.connectPlayer();
			}
			holder.getSubMusicMore().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,MusicDetailActivity.class);
					intent.putExtra("MusicId", music.getId()+"");
					intent.putExtra("MusicName", music.getSongName());
					activity.startActivity(intent);
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(application.playerBinder==null){
						return;
					}
					// Compares against the play list entry at the binder's current index, which
					// must lie inside the list or get throws IndexOutOfBoundsException. Example:
					// current index 2, whose entry has musicid 40, matches a row whose music id is
					// 40.
					if(application.getPlayList()!=null&&application.getPlayList().get(application.playerBinder.getCurrentIndex()).getMusicid()==music.getId()){
							if(application.playerBinder.isPlaying()){
								Intent intent = new Intent(activity,PlayerActivity.class);
								intent.putExtra("PLAYER_CODE", "0");
								activity.startActivity(intent);
							}else{
								application.playerBinder.resumeAt(0);
								Intent intent = new Intent(activity,PlayerActivity.class);
								intent.putExtra("PLAYER_CODE", "0");
								activity.startActivity(intent);
								
							}
					}else{
						// A track the application already holds is played straight away; otherwise
						// the whole list is saved first and played only if saving succeeds.
						if(application.getMusicAt(music.getId()) != null){
							playMusic(paramInt);
						}else{
							if(application.saveMusicList(musicList, "dynamic_"+shareId)){
								playMusic(paramInt);
							}
						}
						// The tapped row is highlighted at once, then refresh rebinds every row so
						// the highlight follows the player's state.
						holder.getIconMusicImg().setBackgroundResource(R.drawable.music_list_play_l);
						playAnimation = (AnimationDrawable) holder.getIconMusicImg().getBackground();
						playAnimation.start();
						holder.getMusicName().setTextColor(Color.parseColor("#F94D4D"));
					}
					refresh();
				}
			});
			// Uses the same current-track test as the click handler, guarded also on the binder
			// being set; only the matching row is restyled.
			if(application.getPlayList()!=null&&application.playerBinder!=null&&application.getPlayList().get(application.playerBinder.getCurrentIndex()).getMusicid()==music.getId()){
				if(application.playerBinder.isPlaying()){
					holder.getIconMusicImg().setBackgroundResource(R.drawable.music_list_play_l);
					playAnimation = (AnimationDrawable) holder.getIconMusicImg().getBackground();
					playAnimation.start();
					holder.getMusicName().setTextColor(Color.parseColor("#F94D4D"));
				}else{
					holder.getIconMusicImg().setBackgroundResource(R.drawable.music_list_play_l);
					playAnimation = (AnimationDrawable) holder.getIconMusicImg().getBackground();
					playAnimation.stop();
					holder.getMusicName().setTextColor(Color.parseColor("#000000"));
					holder.getIconMusicImg().setBackgroundResource(R.drawable.icon_new_music_play);
				}
				playAnimation.setLevel(7);
			}
		}
		return view;
	}
	
	public void refresh() {
		this.notifyDataSetChanged();
	}
	
	private int findPlayingIndex(int paramInt) {
		int playIndex = 0;
		List<TMusic> plays = application.getPlayList();
		TMusic playTemp =	application.getMusicAt(paramInt);
		if (plays != null && plays.size() > 0) {
			for (int i = 0; i < plays.size(); i++) {
				if (plays.get(i).getMusicid() == playTemp.getMusicid()) {
					playIndex = i;
				}
			}
		}
		return playIndex;
	}
	
	/**
	 * Pauses whatever is playing and passes the choice to PlayerActivity through the musicId extra
	 * with PLAYER_CODE 1. overridePendingTransition must follow startActivity directly to apply
	 * the fade to it.
	 */
	private void playMusic(int paramInt) {
		application.playerBinder.pausePlayback();
		Intent intent = new Intent(activity,PlayerActivity.class);
		intent.putExtra("musicId",musicList.get(paramInt).getId()+"");
		intent.putExtra("PLAYER_CODE", "1");
		
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_hold);
	}
	
	/**
	 * Caches each child view on first lookup, so findViewById runs at most once per view per row.
	 */
	public final class MusicViewHolder {
		public View rootView;
		private ImageView iconMusicImg;
        private ImageView subMusicMore;
        private UseImageView musicImg;
        private TextView musicName;
        private TextView musicerName;
        private TextView timeText;
		public MusicViewHolder(View rootView) {
			this.rootView = rootView;
		}
		
		private ImageView getIconMusicImg() {
			if(iconMusicImg == null){
				iconMusicImg = (ImageView)rootView.findViewById(R.id.icon_music_img);
			}
			return iconMusicImg;
		}
		private ImageView getSubMusicMore() {
			if(subMusicMore == null){
				subMusicMore = (ImageView)rootView.findViewById(R.id.sub_music_more);
			}
			return subMusicMore;
		}
		private UseImageView getMusicImg() {
			if(musicImg == null){
				musicImg = (UseImageView)rootView.findViewById(R.id.music_img);
			}
			return musicImg;
		}
		private TextView getMusicName() {
			if(musicName == null){
				musicName = (TextView)rootView.findViewById(R.id.music_name);
			}
			return musicName;
		}
		private TextView getMusicerName() {
			if(musicerName == null){
				musicerName = (TextView)rootView.findViewById(R.id.musicer_name);
			}
			return musicerName;
		}
		
		private TextView getTimeText() {
			if(timeText == null){
				timeText = (TextView)rootView.findViewById(R.id.time_text);
			}
			return timeText;
		}
	}

}
