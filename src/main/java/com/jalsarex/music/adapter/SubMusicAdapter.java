/*
 * Lists MusicDo songs with a rank number, name, album, singer and album art, and starts, pauses or
 * resumes playback when a row is tapped. A row's playing state lives in the MusicDo play flag. On
 * each bind the flag is re-synced from the player binder, by comparing the song id with the play
 * list entry at the binder's current index. A tap calls playMusic, which replaces the
 * application's play list with this list when the two differ, then clears the flag on every other
 * row and redraws. The application object and its play list are fetched lazily from the context of
 * the first bound row.
 */
package com.jalsarex.music.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class SubMusicAdapter extends BaseAdapter {

	private JalsarexApplication app;
	private List<MusicDo> musicList;
	/**
	 * The application's play list as last read, set on the first bind and re-read by playMusic.
	 */
	List<TMusic> playingList;

	private AsyncImageLoader imageLoader;
	/**
	 * Holds the animation of whichever row was bound last; every bind overwrites it.
	 */
	private AnimationDrawable playAnim;

	public SubMusicAdapter(List<MusicDo> musicList) {
		super();
		this.musicList = musicList;
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int pos) {
		return musicList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates from the parent's context because the adapter holds no Context of its own.
		convertView = View.inflate(parent.getContext(), R.layout.item_sub_music, null);
		SubMusicViewHolder holder = new SubMusicViewHolder(convertView);
		convertView.setTag(holder);

		// A new loader is created on every bind rather than kept per adapter.
		imageLoader = new AsyncImageLoader(parent.getContext());
		if (position < musicList.size()) {
			final MusicDo musicDo = musicList.get(position);
	
			// The first bind caches the application and its play list; later binds reuse that
			// cached list until playMusic reads it again.
			if(app==null){
				app = (JalsarexApplication) parent.getContext().getApplicationContext();
				playingList = app.getPlayList();	
			}

			holder.getMusicName().setText(musicDo.getSongName());

			holder.getPositionText().setVisibility(View.VISIBLE);
			holder.getPositionText().setText((position + 1) + ".");
			// The first three ranks are black and the rest gray, e.g. "1." to "3." black and "4."
			// gray.
			if (position < 3) {
				holder.getPositionText().setTextColor(parent.getContext().getResources().getColor(R.color.black));
			} else {
				holder.getPositionText().setTextColor(parent.getContext().getResources().getColor(R.color.gray));
			}
			holder.getImgLayout().setVisibility(View.VISIBLE);

			holder.getAlbumName().setText("专辑:" +musicDo.getAlbumName());
			holder.getSingerName().setText(musicDo.getSinger());

			// The album image value is passed to the loader as is, with the context and the
			// no-image drawable.
			imageLoader.showImageAsync(parent.getContext(),holder.getMusicImg(), musicDo.getAlbumImg(),R.drawable.icon_music_noimg);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    playMusic(musicList, musicDo, position);
					
					// After playMusic sets the tapped song's flag, every other flag is cleared, so
					// only the tapped song can keep its flag before the redraw re-syncs it with
					// the player.
					for (int i = 0; i < musicList.size(); i++) {
						if (i != position) {
							if (musicDo != null && musicList.size() > 0) {
								musicList.get(i).setPlay(false);
							}
						}
					}
					notifyDataSetChanged();
				}
			});
			holder.getMoreIcon().setVisibility(View.VISIBLE);
			holder.getMoreBtn().setVisibility(View.GONE);

			// Syncs the row's play flag with the player: the flag is set only while the player
			// plays the song at its index, so a row it has moved away from is cleared.
			if (playingList != null&& JalsarexApplication.playerBinder != null) {
				
				int playIndex = JalsarexApplication.playerBinder.getCurrentIndex();
				// The index check keeps the list lookup in range when the binder's index is past
				// the end of the cached play list.
				if (JalsarexApplication.playerBinder != null && playIndex < playingList.size()) {
					musicDo.setPlay(JalsarexApplication.playerBinder.isPlaying()
							&& playingList.get(playIndex).getMusicid() == musicDo.getId());
				}
			}

			// A playing row starts the list animation and turns its name red; any other row stops
			// the animation and swaps in the static play icon.
			if (musicDo.isPlay()) {
				holder.getIconImg().setBackgroundResource(R.drawable.music_list_play_l);
				playAnim = (AnimationDrawable) holder.getIconImg().getBackground();
				playAnim.start();
				playAnim.setLevel(7);
				holder.getMusicName().setTextColor(Color.parseColor("#F94D4D"));
				musicDo.setPlay(true);
			} else {
				// The animation background is set first so it can be stopped before being replaced
				// by the static icon.
				holder.getIconImg().setBackgroundResource(R.drawable.music_list_play_l);
				playAnim = (AnimationDrawable) holder.getIconImg().getBackground();
				playAnim.stop();
				holder.getMusicName().setTextColor(Color.parseColor("#000000"));
				holder.getIconImg().setBackgroundResource(R.drawable.icon_play_all);
			}
		}

		return convertView;
	}

	/**
	 * Returns at once when no binder exists. The list is treated as new when the play list is
	 * null, has a different size or a different first song id. A new list is saved under
	 * "History_" plus the song id and played from the tapped position. Within the same list,
	 * tapping the current song toggles pause and resume, and tapping another song plays it.
	 */
	private void playMusic(List<MusicDo> musicList,final MusicDo musicDo,final int postion) {
		 if (JalsarexApplication.playerBinder == null) {
			 return;
		 }
		 playingList = app.getPlayList();
		 // Example: 20 songs here against 15 in the play list counts as a new list; only size and
		 // first id are compared, so the same size and first song in another order counts as the
		 // same list.
		 if (playingList == null || playingList.size()!=this.musicList.size() || playingList.get(0).getMusicid()!=musicList.get(0).getId() ) {
             if (app.saveMusicList(musicList, "History_" + musicDo.getId())) {
                 playingList = app.getPlayList();
                 JalsarexApplication.playerBinder.playAt(postion, 0);
             }
             // The tapped song is flagged as playing whether or not the save succeeded.
             musicDo.setPlay(true);
         } else {
			// The binder's current index into the play list gives the id of the song now loaded.
			if (playingList.get(JalsarexApplication.playerBinder.getCurrentIndex()).getMusicid() == musicDo.getId() ) {
				if (JalsarexApplication.playerBinder.isPlaying()) {
					JalsarexApplication.playerBinder.pausePlayback();
					musicDo.setPlay(false);
				} else {
					JalsarexApplication.playerBinder.resumeAt(0);
					musicDo.setPlay(true);
				}
			} else {
				// Playing another song is skipped when the tapped position is past the end of the
				// play list, but its flag is still set.
				if(postion<playingList.size())
					JalsarexApplication.playerBinder.playAt(postion, 0);
				musicDo.setPlay(true);
			}
		}

	}

	/**
	 * Pauses the player whatever the position; the binder must already be non-null.
	 */
	public void pause(final int position) {
		JalsarexApplication.playerBinder.pausePlayback();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Finds each row view by id on first access and caches it for the rest of the bind.
	 */
	public final class SubMusicViewHolder {
		public View root;
		public ImageView iconImg;
		public TextView positionText;
		public TextView musicName, albumName, singerName;
		public ImageView moreIcon;
		private Button moreBtn;
		public UseImageView musicImg;
		public RelativeLayout imgLayout;
		public ImageView isPlayingImg;

		public SubMusicViewHolder(View root) {
			super();
			this.root = root;
		}

		public ImageView getIconImg() {
			if (iconImg == null) {
				iconImg = (ImageView) root.findViewById(R.id.icon_music_img);
			}
			return iconImg;
		}

		public TextView getPositionText() {
			if (positionText == null) {
				positionText = (TextView) root.findViewById(R.id.music_position_txt);
			}
			return positionText;
		}

		public TextView getMusicName() {
			if (musicName == null) {
				musicName = (TextView) root.findViewById(R.id.music_name);
			}
			return musicName;
		}

		public TextView getAlbumName() {
			if (albumName == null) {
				albumName = (TextView) root.findViewById(R.id.sub_music_ablum);
			}
			return albumName;
		}

		public TextView getSingerName() {
			if (singerName == null) {
				singerName = (TextView) root.findViewById(R.id.sub_music_musicer);
			}
			return singerName;
		}

		public UseImageView getMusicImg() {
			if (musicImg == null) {
				musicImg = (UseImageView) root.findViewById(R.id.music_img);
			}
			return musicImg;
		}

		public RelativeLayout getImgLayout() {
			if (imgLayout == null) {
				imgLayout = (RelativeLayout) root.findViewById(R.id.music_img_layout);
			}
			return imgLayout;
		}

		public ImageView getIsPlayingImg() {
			if (isPlayingImg == null) {
				isPlayingImg = (ImageView) root.findViewById(R.id.music_isplay_img);
			}
			return isPlayingImg;
		}

		public ImageView getMoreIcon() {
			if (moreIcon == null) {
				moreIcon = (ImageView) root.findViewById(R.id.sub_music_more);
			}
			return moreIcon;
		}

		public Button getMoreBtn() {
			if (moreBtn == null) {
				moreBtn = (Button) root.findViewById(R.id.music_more);
			}
			return moreBtn;
		}

	}

}
