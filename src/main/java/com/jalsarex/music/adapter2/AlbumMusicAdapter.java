/*
 * Binds a list of MusicDo entries to album track rows, and a tap on a row starts, pauses or
 * resumes playback through the application's static player binder. getView fills each recycled
 * row. It compares the track at the binder's current index in the application's play list with the
 * row's id, then shows either the animated playing icon or the 1-based position number and sets
 * the entry's play flag to match. A row tap calls syncPlayState, which either saves this album as
 * the new play list and starts at the tapped index, or toggles or moves playback within the
 * existing list. It then clears the other entries' flags and redraws. The "more" button opens a
 * menu dialog carrying the track serialized as JSON.
 */
package com.jalsarex.music.adapter2;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.ui.MusicMenuDialog;
import com.jalsarex.music.utils.images.AsyncImageLoader;

import java.util.List;

public class AlbumMusicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MusicDo> musicList;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication application;

	/**
	 * Play list reference read in the constructor and reread in syncPlayState; getView checks the
	 * binder's current index against this reference, not a fresh read.
	 */
	private List<TMusic> playList;
	/**
	 * Overwritten by every getView call, so it only ever refers to the animation of the row bound
	 * most recently.
	 */
	private AnimationDrawable anim;

	public AlbumMusicAdapter(Context context,
                             List<MusicDo> musicList) {
		this.context = context;
		this.musicList = musicList;
		imageLoader = new AsyncImageLoader(context);

		application = ((JalsarexApplication) context.getApplicationContext());

		// The player binder is static and may not be bound yet, so it can be null until the
		// connection completes; a tap before then plays nothing.
		if (JalsarexApplication.playerBinder == null) {
			application.connectPlayer();
		}

		inflater = LayoutInflater.from(context);
		// Read once here, so a play list replaced elsewhere is not seen until the next row tap
		// runs syncPlayState.
		playList = this.application.getPlayList();
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		AlbumMusicHolder holder;
		// Inflate a new row only when none is recycled; the holder rides in the view tag so child
		// lookups are not repeated on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_album_music, null);
			holder = new AlbumMusicHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AlbumMusicHolder) convertView.getTag();
		}

		final MusicDo music = musicList.get(position);
		holder.getNameText().setText(music.getSongName());
		holder.getPositionText().setTextColor(context.getResources().getColor(R.color.black));
		holder.getSingerText().setText(music.getSinger());

		// Final copy so the anonymous click listener below can capture this row's holder.
		final AlbumMusicHolder serHolder = holder;
		// Replaced on every bind so the listener captures this row's current position and entry,
		// not those of an earlier use of the recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				serHolder.getPositionText().setVisibility(View.INVISIBLE);
				syncPlayState(musicList, music, position);
				// Clears the play flag on every other entry. refresh then rebinds all rows, and
				// getView recomputes each flag from the binder state.
				for (int i = 0; i < musicList.size(); i++) {
					if (i != position && music != null && musicList.size() > 0) {
						musicList.get(i).setPlay(false);
					}
				}

				refresh();
			}
		});

		holder.getMoreButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MusicMenuDialog.class);
				// The id goes out as a string by concatenating it with "".
				intent.putExtra("musicId", "" + music.getId());
				intent.putExtra("menuType", "album");
				intent.putExtra("musicDo", JSONObject.toJSONString(music));
				context.startActivity(intent);
			}
		});

		// 设置位号
		holder.getPositionText().setText((position + 1) + ".");

		// The icon shows only when the binder is bound and playing and the play list's track at
		// the current index has this row's id. For example, with current index 2 and
		// playList[2].musicid equal to this entry's id, this row is marked. Every other path shows
		// the number and clears the flag.
		if (playList != null && playList.size() > 0 && JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder.isPlaying()) {
			// Guards the get below against an index past the end of a shorter play list.
			if (JalsarexApplication.playerBinder.getCurrentIndex() < playList.size()) {
				TMusic currentTrack = playList.get(JalsarexApplication.playerBinder.getCurrentIndex());
				if (currentTrack.getMusicid() == music.getId()) {
					// 显示动画
					holder.getPositionText().setVisibility(View.INVISIBLE);
					holder.getPlayIcon().setVisibility(View.VISIBLE);

					music.setPlay(true);
				} else {
					// 隐藏动画
					holder.getPlayIcon().setVisibility(View.INVISIBLE);
					holder.getPositionText().setVisibility(View.VISIBLE);

					music.setPlay(false);
				}
			} else {
				// 隐藏动画
				holder.getPlayIcon().setVisibility(View.INVISIBLE);
				holder.getPositionText().setVisibility(View.VISIBLE);
				music.setPlay(false);
			}
		} else {
			// 隐藏动画
			holder.getPlayIcon().setVisibility(View.INVISIBLE);
			holder.getPositionText().setVisibility(View.VISIBLE);

			music.setPlay(false);
		}

		// The flag set above selects the styling: a red name and running animation, or a black
		// name and stopped animation.
		if (music.isPlay()) {
			holder.getPlayIcon().setBackgroundResource(R.drawable.icon_music_isplay_l);
			anim = (AnimationDrawable) holder.getPlayIcon().getBackground();
			anim.start();
			anim.setLevel(7);
			holder.getNameText().setTextColor(Color.parseColor("#F94D4D"));
			music.setPlay(true);
		} else {
			// The background is reassigned in this branch too, so a recycled row's animation is
			// stopped rather than left running.
			holder.getPlayIcon().setBackgroundResource(R.drawable.icon_music_isplay_l);
			anim = (AnimationDrawable) holder.getPlayIcon().getBackground();
			anim.stop();
			holder.getNameText().setTextColor(Color.parseColor("#000000"));
			holder.getPlayIcon().setVisibility(View.INVISIBLE);
			holder.getPositionText().setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Returns with no effect while the binder is unbound, but refreshes playList first either way.
	 */
	private void syncPlayState(List<MusicDo> musicList, MusicDo music, int position) {
		playList = this.application.getPlayList();
		if (JalsarexApplication.playerBinder == null) {
			return;
		}

		// The play list counts as a different list when it is missing, differs in size from this
		// adapter's list, or starts with another track id. For example, a 10-track list here
		// against a 12-track play list triggers a save.
		if(playList == null || playList.size() != this.musicList.size() || playList.get(0).getMusicid()!= musicList.get(0).getId()){
			// The album is saved under "album_" plus the tapped track's id. Only when the save
			// succeeds is the list reread and playback started at the tapped position.
			if(application.saveMusicList(musicList,"album_"+music.getId())){
				playList = this.application.getPlayList();
				JalsarexApplication.playerBinder.playAt(position, 0);
			}
			music.setPlay(true);
		}else{
			// Same list: tapping the current track toggles pause and resume, and tapping another
			// track starts it at its position if that index exists in the play list.
			if(playList.get(JalsarexApplication.playerBinder.getCurrentIndex()).getMusicid()== music.getId()){
				if(JalsarexApplication.playerBinder.isPlaying()){
					JalsarexApplication.playerBinder.pausePlayback();
					music.setPlay(false);
				} else {
					JalsarexApplication.playerBinder.resumeAt(0);
					music.setPlay(true);
				}
			}else {
				if(position<playList.size()){
					JalsarexApplication.playerBinder.playAt(position, 0);
				}
				music.setPlay(true);
			}
		}
	}

	/**
	 * Pauses playback, then opens the player screen with the entry's id, its song path appended to
	 * the site base, name, image and a player code of "1". It calls the static binder directly, so
	 * the binder must already be bound.
	 */
	public void openPlayer(int position) {
		JalsarexApplication.playerBinder.pausePlayback();
		Intent showMusic = new Intent(context, PlayerActivity.class);
		showMusic.putExtra("musicId", "" + musicList.get(position).getId());
		showMusic.putExtra("musicUrl", "https://www.music-site.example/" + musicList.get(position).getSongUrl());
		showMusic.putExtra("musicName", musicList.get(position).getSongName());
		showMusic.putExtra("musicImg", musicList.get(position).getAlbumImg());
		showMusic.putExtra("PLAYER_CODE", "1");
		context.startActivity(showMusic);
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Finds each child view on first access and caches it, so findViewById runs at most once per
	 * child of a row view.
	 */
	public final class AlbumMusicHolder {
		public View itemView;
		public TextView positionText;
		public TextView nameText;
		public TextView singerText;
		public ImageView playIcon;
		private Button moreButton;

		public AlbumMusicHolder(View view) {
			itemView = view;
		}

		public TextView getPositionText() {
			if (positionText == null) {
				positionText = (TextView) itemView.findViewById(R.id.music_position_txt);
			}
			return positionText;
		}

		public TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) itemView.findViewById(R.id.music_name);
			}
			return nameText;
		}

		public TextView getSingerText() {
			if (singerText == null) {
				singerText = (TextView) itemView.findViewById(R.id.sub_music_musician);
			}
			return singerText;
		}

		public ImageView getPlayIcon() {
			if (playIcon == null) {
				playIcon = (ImageView) itemView.findViewById(R.id.music_isplay_img);
			}
			return playIcon;
		}

		public Button getMoreButton() {
			if (moreButton == null) {
				moreButton = (Button) itemView.findViewById(R.id.music_more);
			}
			return moreButton;
		}
	}
}
