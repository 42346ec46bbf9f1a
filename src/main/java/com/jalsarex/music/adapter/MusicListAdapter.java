/*
 * Shows a ranked song list and drives the shared player through the static
 * JalsarexApplication.playerBinder and the application's saved play list. Tapping a row calls
 * playMusic, which either saves this list as the new play list and starts the tapped song, toggles
 * pause and resume when the tapped song is current, or jumps to it; the adapter then clears the
 * play flag on every other song and redraws. On each draw, the row's MusicDo play flag is synced
 * with the binder's state and decides the animated icon and the name color.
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
import com.jalsarex.music.acitivtynew.FmMusicActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.ui.MusicMenuDialog;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

/**
 * 音乐专辑
 * 
 */
public class MusicListAdapter extends BaseAdapter {
	private Context context;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication app; // 全局变量
	private LayoutInflater inflater;
	private List<MusicDo> musics;
	/**
	 * Prefix of the key under which a tapped list is saved as the play list; playMusic switches it
	 * to FMList_ when the context's class is exactly FmMusicActivity, and the field keeps that
	 * value afterwards.
	 */
	String playListPrefix="MineLike_";
	/**
	 * Copy of the application's play list, taken here and reloaded in playMusic; getView checks
	 * the binder's current index against it.
	 */
	private List<TMusic> playlist;
	/**
	 * Holds the drawable of the row drawn last, since every getView call overwrites it.
	 */
	public AnimationDrawable animation;

	public MusicListAdapter(Context context, List<MusicDo> list) {
		this.context = context;
		this.musics = list;
		this.imageLoader = new AsyncImageLoader(context);
		this.app = (JalsarexApplication) context.getApplicationContext();
		// The application is asked to connect only when no binder exists yet; the click and sync
		// code below check the binder for null before using it.
		if (JalsarexApplication.playerBinder==null){
			app.connectPlayer();
		}
		this.inflater = LayoutInflater.from(context);
		this.playlist=app.getPlayList();
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder;
		View view;
		// Rows are recycled: an existing convertView brings its holder in its tag, so every view
		// state set below has to be set for each row, as the color and icon branches do.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_sub_music, null);
			holder = new MusicViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MusicViewHolder) view.getTag();
		}
		final MusicDo music = musics.get(position);

		// 显示歌名
		holder.getNameText().setText(music.getSongName());
		
		holder.getPositionText().setVisibility(View.VISIBLE);
		// Ranks are 1-based, so position 0 shows "1."; positions 0 to 2 get the red color and the
		// rest get gray.
		holder.getPositionText().setText((position + 1) + ".");
		if(position<3){
			holder.getPositionText().setTextColor(context.getResources().getColor(R.color.red));
		}else {
			holder.getPositionText().setTextColor(context.getResources().getColor(R.color.gray));
		}
		holder.getImgLayout().setVisibility(View.VISIBLE);
		
		// 显示专辑 +歌手
		holder.getAlbumText().setText("专辑:"+music.getAlbumName());
		holder.getSingerText().setText(music.getSinger());
		imageLoader.showImageAsync(context, holder.getCoverImage(),
				"https://www.media-host.example/" + music.getAlbumImg(),
				R.drawable.icon_music_noimg);
		// 点击获取歌曲播放
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing while no binder is bound.
				if (JalsarexApplication.playerBinder == null) return;
				playMusic(musics,music,position);							
				// After playMusic, every song except the tapped one loses its play flag, so before
				// the redraw only the tapped song can still carry it.
				for (int i = 0; i < musics.size(); i++) {
					if(i!=position){
						if(music!=null&&musics.size()>0){musics.get(i).setPlay(false);}					
				}}
				notifyDataSetChanged();
			}});	
		// 更多
		holder.getMoreIcon().setVisibility(View.GONE);
		holder.getMoreButton().setVisibility(View.VISIBLE);
		holder.getMoreButton().setOnClickListener(new View.OnClickListener() {// 弹出更多操作对话框
			@Override
			public void onClick(View v) {
				// The menu dialog gets the id as a string, the menu type "album", and the whole
				// MusicDo serialized to JSON with fastjson.
				Intent intent = new Intent(context, MusicMenuDialog.class);
				intent.putExtra("musicId", music.getId()+"");
				intent.putExtra("menuType", "album");
				intent.putExtra("musicDo", JSONObject.toJSONString(music));
				context.startActivity(intent);
			}
		});
		// Clears this song's flag when the binder is not playing. While it plays and its current
		// index is in range, the flag is set only if that index points to this song's id.
		if(playlist!=null&&JalsarexApplication.playerBinder!=null){
			if(!JalsarexApplication.playerBinder.isPlaying()){music.setPlay(false);}
			else if(JalsarexApplication.playerBinder.getCurrentIndex()<playlist.size()){
			music.setPlay(playlist.get(JalsarexApplication.playerBinder.getCurrentIndex()).getMusicid()==music.getId());}}			
		// 判断歌曲播放状态，切换图标
		if (music.isPlay()) {
			holder.getIcon().setBackgroundResource(R.drawable.music_list_play_l);
			animation = (AnimationDrawable) holder.getIcon()
					.getBackground();
			animation.start();
			animation.setLevel(7);
			// The playing song's name gets a highlight color; the other branch resets it to black
			// because recycled rows keep their old color.
			holder.getNameText().setTextColor(Color.parseColor("#F94D4D"));
			music.setPlay(true);
        } else {
			holder.getIcon().setBackgroundResource(
					R.drawable.music_list_play_l);
			animation = (AnimationDrawable) holder.getIcon()
					.getBackground();
			animation.stop();
			holder.getNameText().setTextColor(Color.parseColor("#000000"));
			holder.getIcon().setBackgroundResource(
					R.drawable.icon_play_all);}
		return view;
	}

	/**
	 * The saved play list counts as this list only when it is non-null, has the same size, and
	 * starts with the same song id. For example, if the saved list has 10 songs and this list has
	 * 12, the sizes differ, so this list is saved under the prefix plus the tapped song's id and
	 * playback starts at the tapped position.
	 */
	private void playMusic(List<MusicDo> list,MusicDo music,int position){
		playlist = app.getPlayList();
		if (playlist == null||playlist.size() != musics.size() || playlist.get(0).getMusicid() != list.get(0).getId()) {
			if (context.getClass()==FmMusicActivity.class)playListPrefix="FMList_";
			// If saving fails, playback is not started, yet the song is still flagged as playing.
			if (app.saveMusicList(list, playListPrefix + music.getId())) {
				playlist = app.getPlayList();
				JalsarexApplication.playerBinder.playAt(position, 0);
			}
			music.setPlay(true);
		} else {
			// When the play list matches, tapping the current song toggles pause and resume, and
			// tapping any other song jumps to its position.
			if (playlist.get(JalsarexApplication.playerBinder.getCurrentIndex())
					.getMusicid() == music.getId()) {
				if (JalsarexApplication.playerBinder.isPlaying()) {
					JalsarexApplication.playerBinder.pausePlayback();
					music.setPlay(false);
				} else {
					JalsarexApplication.playerBinder.resumeAt(0);
					music.setPlay(true);
				}
			} else {
				// The position is checked against the play list size before jumping, and the song
				// is flagged as playing whether or not the jump happens.
				if(position<playlist.size())
					JalsarexApplication.playerBinder.playAt(position, 0);
				music.setPlay(true);
			}
		}
	}
	public final class MusicViewHolder {
		public View view;
		public ImageView icon;// 歌曲icon
		public ImageView moreIcon;// 更多
		public TextView positionText; // 位置
		public RelativeLayout imgLayout; // 图片外层
		public UseImageView coverImage; // 专辑封面
		public TextView nameText; // 歌名
		public TextView albumText; // 专辑
		public TextView singerText; // 歌手
		private Button moreButton; // 更多按钮
		public ImageView playingIcon; // 播放标识图片
		/**
		 * Each getter finds its child by id on first call and caches it, so a recycled row reuses
		 * its earlier lookups.
		 */
		public MusicViewHolder(View view) {
			this.view = view;
		}

		public ImageView getIcon() {
			if (icon == null) {
				icon = (ImageView) view.findViewById(R.id.icon_music_img);
			}
			return icon;
		}

		public TextView getPositionText() {
			if (positionText == null) {
				positionText = (TextView) view
						.findViewById(R.id.music_position_txt);
			}
			return positionText;
		}

		public TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) view.findViewById(R.id.music_name);
			}
			return nameText;
		}

		public TextView getAlbumText() {
			if (albumText == null) {
				albumText = (TextView) view.findViewById(R.id.sub_music_ablum);
			}
			return albumText;
		}

		public TextView getSingerText() {
			if (singerText == null) {
				singerText = (TextView) view
						.findViewById(R.id.sub_music_musicer);
			}
			return singerText;
		}

		public UseImageView getCoverImage() {
			if (coverImage == null) {
				coverImage = (UseImageView) view.findViewById(R.id.music_img);
			}
			return coverImage;
		}

		public RelativeLayout getImgLayout() {
			if (imgLayout == null) {
				imgLayout = (RelativeLayout) view
						.findViewById(R.id.music_img_layout);
			}
			return imgLayout;
		}

		public ImageView getPlayingIcon() {
			if (playingIcon == null) {
				playingIcon = (ImageView) view
						.findViewById(R.id.music_isplay_img);
			}
			return playingIcon;
		}

		public ImageView getMoreIcon() {
			if (moreIcon == null) {
				moreIcon = (ImageView) view.findViewById(R.id.sub_music_more);
			}
			return moreIcon;
		}

		public Button getMoreButton() {
			if (moreButton == null) {
				moreButton = (Button) view.findViewById(R.id.music_more);
			}
			return moreButton;
		}
	}
}
