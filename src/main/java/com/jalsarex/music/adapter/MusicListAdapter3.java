/*
 * Binds a list of MusicDo songs to rows of item_sub_music and picks the row layout and click
 * behaviour from the concrete class of the Context the adapter was built with. getView fills a
 * MusicHolder for each row and reads the shared player state, the static
 * JalsarexApplication.playerBinder and app.getPlayList(), to mark the track now playing. It then
 * wires three click listeners. Cover and row clicks either reopen PlayerActivity for the song
 * already playing, or make sure the song or whole list is stored in the application before
 * starting playback through playMusic or the binder's playAt.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.MineLikeActivity;
import com.jalsarex.music.activity.MineLikeDetilsActivity;
import com.jalsarex.music.activity.MusicDetailActivity;
import com.jalsarex.music.activity.MusicerMusicActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SubMusicActivity;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

/**
 * 音乐列表适配器
 * 
 */
public class MusicListAdapter3 extends BaseAdapter {
	/**
	 * Held by reference: getCount and getItem read this list directly, so changes to it show only
	 * after refresh().
	 */
	private List<MusicDo> musics;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication app;
	/**
	 * Public and overwritten by every row that matches the player's current track, so it holds the
	 * drawable of the last such row drawn.
	 */
	public AnimationDrawable animation;
	/**
	 * Suffix for the play-list keys "special_", "musician_" and "ablum_" used when a whole list is
	 * saved on a row click.
	 */
	private String sourceTag;
	/**
	 * Only the value 1 is checked: inside SubMusicActivity it colours the first three position
	 * numbers red.
	 */
	private int sourceType = 0;

	public MusicListAdapter3(Context context, List<MusicDo> musics,
			String sourceTag, int sourceType) {
		this.context = context;
		this.musics = musics;
		this.sourceTag = sourceTag;
		imageLoader = new AsyncImageLoader(context);
		this.app = (JalsarexApplication) this.context.getApplicationContext();
		inflater = LayoutInflater.from(this.context);
		this.sourceType = sourceType;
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
		View root = null;
		// A new row is inflated on every call and convertView is ignored, so each holder starts
		// empty and looks its views up again.
		root = inflater.inflate(R.layout.item_sub_music, null);
		final MusicHolder holder = new MusicHolder(root);
		root.setTag(holder);
		final MusicDo music = musics.get(position);
		holder.getNameView().setText(music.getSongName());
		// The player is connected if missing, so it may still be null at this point.
		if (JalsarexApplication.playerBinder == null) {
			app.connectPlayer();
		}
		// The playing marker needs all of these: a non-empty play list, a host other than
		// MineLikeActivity, a bound player, a current index inside the list, that entry's musicid
		// equal to this song's id, and isPlaying true. Otherwise the number shows, for example
		// "1." at position 0.
		if (app.getPlayList() != null && app.getPlayList().size() > 0
				&& context.getClass() != MineLikeActivity.class
				&& JalsarexApplication.playerBinder != null
				&& JalsarexApplication.playerBinder.getCurrentIndex() < app.getPlayList().size()
				&& app.getPlayList().get(JalsarexApplication.playerBinder.getCurrentIndex())
						.getMusicid() == music.getId()
				&& JalsarexApplication.playerBinder.isPlaying() == true) {
			holder.getPlayingIcon().setVisibility(View.VISIBLE);
			holder.getPositionView().setVisibility(View.INVISIBLE);
		} else {
			holder.getPlayingIcon().setVisibility(View.INVISIBLE);
			holder.getPositionView().setVisibility(View.VISIBLE);
			holder.getPositionView().setText(
					(position + 1) + ".");
		}
		// These three hosts show the cover, album and singer fields. Every other host shows the
		// singer, plus the album when there is one, in the marks view.
		if (context.getClass() == SubMusicActivity.class
				|| context.getClass() == MineLikeDetilsActivity.class
				|| context.getClass() == MineLikeActivity.class) {
			if (context.getClass() == SubMusicActivity.class) {
				// With sourceType 1, rows 0, 1 and 2 get red numbers and row 3 onwards gets gray.
				if (sourceType == 1 && position < 3) {
					holder.getPositionView().setTextColor(
							context.getResources().getColor(R.color.red));
				} else {
					holder.getPositionView().setTextColor(
							context.getResources()
									.getColor(R.color.gray));
				}
			} else if (context.getClass() != MineLikeDetilsActivity.class) {
				// MineLikeActivity hides the number completely, while MineLikeDetilsActivity keeps
				// it with the layout's own colour.
				holder.getPositionView().setVisibility(View.GONE);
			}
			holder.getCoverLayout().setVisibility(View.VISIBLE);
			holder.getAlbumView().setText("专辑:" + music.getAlbumName());
			holder.getSingerView().setText(music.getSinger());
			// The cover URL is the fixed base prefix plus the album image path, with
			// icon_music_noimg shown until the image loads.
			imageLoader
					.showImageAsync(holder.getCoverImage(),
							"https://www.songhub.example/"
									+ music.getAlbumImg(),
							R.drawable.icon_music_noimg);
		} else {
			System.out.println("-------"+music.getAlbumName().toString());
			// When the album name is empty, the marks show only the singer; otherwise they read
			// "singer-album".
			if (Utils.isEmpty(music.getAlbumName().toString())|| music.getAlbumName().toString().equals("")) {
				holder.getMarksView().setText(music.getSinger());
			} else {
				holder.getMarksView().setText(
						music.getSinger() + "-" + music.getAlbumName());
			}

		}
		// Does nothing without a player binder. If the tapped song is the one playing,
		// PlayerActivity opens with PLAYER_CODE "0". Otherwise the song is stored first when
		// needed, under the "single" key, and playMusic runs only if the store has it or saveMusic
		// returns true.
		holder.getCoverImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (JalsarexApplication.playerBinder != null) {
					if (JalsarexApplication.playerBinder.isPlaying() == true) {
						if (app.getPlayList()
								.get(JalsarexApplication.playerBinder.getCurrentIndex())
								.getMusicid() == musics.get(position).getId()) {
							Intent musicIntent = new Intent(context,
									PlayerActivity.class);
							musicIntent.putExtra("PLAYER_CODE", "0");
							context.startActivity(musicIntent);
							return;
						}
					}
					if (app.getMusicAt(musics.get(position).getId()) != null) {
						playMusic(position);
					} else {
						if (app.saveMusic(musics.get(position),
								"single")) {
							playMusic(position);
						}
					}
				}
			}
		});
		holder.getMoreButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到音乐详情界面
				Intent musicIntent = new Intent(context,
						MusicDetailActivity.class);
				musicIntent.putExtra("MusicId", "" + music.getId());
				musicIntent.putExtra("MusicName", music.getSongName());
				context.startActivity(musicIntent);
			}
		});

		// Topic, musician and album hosts start playback of the tapped row. Any other host opens
		// MusicDetailActivity, the same screen the more button opens.
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context.getClass() == TopicDetailsActivity.class) {
					if (JalsarexApplication.playerBinder == null) {
						return;
					}
					if (JalsarexApplication.playerBinder.isPlaying() == true) {
						if (app.getPlayList()
								.get(JalsarexApplication.playerBinder.getCurrentIndex())
								.getMusicid() == music.getId()) {
							Utils.showToast("当前歌曲正在播放", context);
							Intent musicIntent = new Intent(context,
									PlayerActivity.class);
							musicIntent.putExtra("PLAYER_CODE", "0");
							context.startActivity(musicIntent);
							return;
						}
					}
					if (app.getMusicAt(musics.get(position).getId()) != null) {
						playMusic(position);
					} else {
						// Saves the whole list, not just one song, so the player gets every row of
						// this topic.
						if (app.saveMusicList(musics, "special_"
								+ sourceTag)) {
							playMusic(position);
						}
					}
				}
				else if (context.getClass() == MusicerMusicActivity.class) {
					if (JalsarexApplication.playerBinder != null) {
						if (JalsarexApplication.playerBinder.isPlaying() == true) {
							if (app.getPlayList()
									.get(JalsarexApplication.playerBinder
											.getCurrentIndex()).getMusicid() == music
									.getId()) {
								Utils.showToast("当前歌曲正在播放", context);
								Intent musicIntent = new Intent(
										context, PlayerActivity.class);
								musicIntent.putExtra("PLAYER_CODE", "0");
								context.startActivity(musicIntent);
								return;
							}
						}
						if (app.getMusicAt(musics.get(position).getId()) != null) {
							// The musician path plays inside the bound player instead of opening
							// PlayerActivity. It binds the progress bar first, then plays from the
							// play-list index of this song, starting at 0.
							int index = indexOfMusic(music.getId());
							JalsarexApplication.playerBinder
									.bindProgressBar(app.brightnessBar);
							JalsarexApplication.playerBinder
									.playAt(index, 0);
						} else {
							if (app
									.saveMusicList(musics, "musician_"
											+ sourceTag)) {
								int index = indexOfMusic(music.getId());
								JalsarexApplication.playerBinder
										.bindProgressBar(app.brightnessBar);
								JalsarexApplication.playerBinder
										.playAt(index, 0);
							}
						}
						// Redraws all rows so the playing marker moves to the tapped song. It runs
						// even when the list could not be saved.
						refresh();
					}
				}
				else if (context.getClass() == AblumDetailsActivity.class) {
					if (JalsarexApplication.playerBinder == null) {
						return;
					}
					if (JalsarexApplication.playerBinder.isPlaying() == true) {
						if (app.getPlayList()
								.get(JalsarexApplication.playerBinder.getCurrentIndex())
								.getMusicid() == music.getId()) {
							Utils.showToast("当前歌曲正在播放", context);
							Intent musicIntent = new Intent(context,
									PlayerActivity.class);
							musicIntent.putExtra("PLAYER_CODE", "0");
							context.startActivity(musicIntent);
							return;
						}
					}

					if (app.getMusicAt(musics.get(position).getId()) != null) {
						playMusic(position);
					} else {
						if (app.saveMusicList(musics, "ablum_"
								+ sourceTag)) {
							playMusic(position);
						}
					}
				} else {
					Intent musicIntent = new Intent(context,
							MusicDetailActivity.class);
					musicIntent.putExtra("MusicId", music.getId() + "");
					musicIntent.putExtra("MusicName", music.getSongName());
					context.startActivity(musicIntent);
				}
			}
		});
		// 当前播放歌曲图标
		if (app.getPlayList() != null && JalsarexApplication.playerBinder != null
				&& JalsarexApplication.playerBinder.getCurrentIndex() < app.getPlayList().size()
				&& app.getPlayList().get(JalsarexApplication.playerBinder.getCurrentIndex())
						.getMusicid() == music.getId()) {
			// Unlike the earlier marker check, this one ignores the host class. A playing track
			// gets the running animated icon. A paused current track gets the animation stopped
			// and then a static icon, and in both cases the name turns red.
			if (JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder.isPlaying() == true) {
				holder.getMusicIcon().setBackgroundResource(
						R.drawable.music_list_play_l);
				animation = (AnimationDrawable) holder.getMusicIcon()
						.getBackground();
				animation.start();
				holder.getNameView().setTextColor(Color.parseColor("#F94D4D"));

			} else {
				holder.getMusicIcon().setBackgroundResource(
						R.drawable.music_list_play_l);
				animation = (AnimationDrawable) holder.getMusicIcon()
						.getBackground();
				animation.stop();
				holder.getNameView().setTextColor(Color.parseColor("#F94D4D"));
				holder.getMusicIcon().setBackgroundResource(
						R.drawable.icon_music_img);
			}
			animation.setLevel(7);
		}

		return root;
	}

	/**
	 * Finds the stored TMusic for id and scans the play list for its musicid. It returns the last
	 * matching index, or 0 when the list is null, empty or has no match. For example, play-list
	 * ids [5, 9, 9] and id 9 give 2. getMusicAt(id) must not return null while the list is
	 * non-empty, or getMusicid() throws.
	 */
	private int indexOfMusic(int id) {
		int position = 0;
		List<TMusic> musicList = app.getPlayList();
		TMusic getMusic = app.getMusicAt(id);
		if (musicList != null && musicList.size() > 0) {
			for (int i = 0; i < musicList.size(); i++) {
				if (musicList.get(i).getMusicid() == getMusic.getMusicid()) {
					position = i;
				}
			}
		}
		return position;
	}

	/**
	 * Stops current playback through the binder, so the binder must be non-null. It then opens
	 * PlayerActivity with the song id, full song URL, name and raw album image path. PLAYER_CODE
	 * "1" marks a new song, where "0" reopens the one already playing.
	 */
	public void playMusic(int position) {
		JalsarexApplication.playerBinder.stopPlayback();
		Intent musicIntent = new Intent(context, PlayerActivity.class);
		musicIntent.putExtra("musicId", "" + musics.get(position).getId());
		musicIntent.putExtra("musicUrl", "https://www.songhub.example/"
				+ musics.get(position).getSongUrl());
		musicIntent.putExtra("musicName", musics.get(position).getSongName());
		musicIntent.putExtra("musicImg", musics.get(position).getAlbumImg());
		musicIntent.putExtra("PLAYER_CODE", "1");
		context.startActivity(musicIntent);
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Looks up each child view on the first call of its getter and caches it. Fields stay null
	 * until their getter has run.
	 */
	public final class MusicHolder {
		public View rootView;
		public TextView nameView;
		public TextView marksView;
		public TextView albumView;
		public TextView singerView;
		public UseImageView coverImage;
		public RelativeLayout coverLayout;
		public ImageView moreButton;
		public ImageView playingIcon;
		public TextView positionView;
		public ImageView musicIcon;

		public MusicHolder(View view) {
			this.rootView = view;
		}

		public TextView getPositionView() {
			if (positionView == null) {
				positionView = (TextView) rootView
						.findViewById(R.id.music_position_txt);
			}
			return positionView;
		}

		public ImageView getMusicIcon() {
			if (musicIcon == null) {
				musicIcon = (ImageView) rootView
						.findViewById(R.id.icon_music_img);
			}
			return musicIcon;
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

		public TextView getAlbumView() {
			if (albumView == null) {
				albumView = (TextView) rootView
						.findViewById(R.id.sub_music_ablum);
			}
			return albumView;
		}

		public TextView getSingerView() {
			if (singerView == null) {
				singerView = (TextView) rootView
						.findViewById(R.id.sub_music_musicer);
			}
			return singerView;
		}

		public UseImageView getCoverImage() {
			if (coverImage == null) {
				coverImage = (UseImageView) rootView
						.findViewById(R.id.music_img);
			}
			return coverImage;
		}

		public RelativeLayout getCoverLayout() {
			if (coverLayout == null) {
				coverLayout = (RelativeLayout) rootView
						.findViewById(R.id.music_img_layout);
			}
			return coverLayout;
		}

		public ImageView getPlayingIcon() {
			if (playingIcon == null) {
				playingIcon = (ImageView) rootView
						.findViewById(R.id.music_isplay_img);
			}
			return playingIcon;
		}

		public ImageView getMoreButton() {
			if (moreButton == null) {
				moreButton = (ImageView) rootView
						.findViewById(R.id.sub_music_more);
			}
			return moreButton;
		}

	}

}
