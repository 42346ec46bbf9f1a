/*
 * Shows shared songs as rows with album art, title and singer. Tapping the art plays the song, and
 * tapping the row opens its detail page. Playback depends on the static
 * JalsarexApplication.playerBinder: a bind or tap that finds it null asks the application to
 * connect the player, and a tap goes on only once a binder exists. A null list entry is shown as
 * deleted content with no click handlers.
 */
package com.jalsarex.music.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.MusicDetailActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class DynamicMusicAdapter2 extends BaseAdapter {

	private Context context;

	private List<MusicDo> musicList;

	private LayoutInflater inflater;

	private AsyncImageLoader imageLoader;

	private JalsarexApplication app;

	public DynamicMusicAdapter2(Context context, List<MusicDo> musics) {
		this.context = context;
		this.musicList = musics;
		this.imageLoader = new AsyncImageLoader(context);
		app = (JalsarexApplication) this.context.getApplicationContext();
		inflater = LayoutInflater.from(context);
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so values skipped below fall back to the layout's
		// text.
		convertView = inflater.inflate(R.layout.item_dynamic_music, null);
		final DynamicMusicViewHolder holder = new DynamicMusicViewHolder(convertView);
		convertView.setTag(holder);
		System.out.println("DynamicAdapterList加载了" + position);
		final MusicDo music = musicList.get(position);
		// A null entry hides the art and the choose icon and shows the deleted-content message. No
		// listeners are set, so tapping the row does nothing.
		if (music == null) {
			holder.getAlbumImage().setVisibility(View.GONE);
			holder.getChooseIcon().setVisibility(View.GONE);
			holder.getNameView().setText("分享的内容已被删除!");
		} else {
			// Title and singer are set only when they are non-null.
			if (music.getSongName() != null) {
				holder.getNameView().setText(music.getSongName());
			}
			if (music.getSinger() != null) {
				holder.getSingerView().setText(music.getSinger());
			}
			imageLoader.showImageAsync(holder.getAlbumImage(), "https://www.jalsarex.com/" + music.getAlbumImg(), R.drawable.icon_music_noimg);

			// Connects the player if it has no binder yet, since the album click reads
			// JalsarexApplication.playerBinder.
			if (JalsarexApplication.playerBinder == null) {
				app.connectPlayer();
			}
			holder.getAlbumImage().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a binder the tap only starts the connection and returns, so the user
					// has to tap again once the player is connected.
					if (JalsarexApplication.playerBinder == null) {
						app.connectPlayer();
						return;
					}
					// 正在播放的就是这首歌时直接打开播放界面
					if (JalsarexApplication.playerBinder.isPlaying()) {
						List<TMusic> playList = app.getPlayList();
						if (playList.get(JalsarexApplication.playerBinder.getCurrentIndex()).getMusicid() == music.getId()) {
							Intent intent_playing = new Intent(context, PlayerActivity.class);
							intent_playing.putExtra("PLAYER_CODE", "0");
							context.startActivity(intent_playing);
							return;
						}
					}
					// Otherwise the song has to exist in the application's store. If getMusicAt
					// finds it, it plays at once; if not, saveMusic with the single tag must
					// return true first, and a failed save does nothing.
					if (app.getMusicAt(music.getId()) != null) {
						playMusic(position);
					} else if (app.saveMusic(music, "single")) {
						playMusic(position);
					}
				}
			});
			// A tap anywhere else on the row opens the detail screen with the id as a string and
			// the song name.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intents = new Intent(context, MusicDetailActivity.class);
					intents.putExtra("MusicId", "" + music.getId());
					intents.putExtra("MusicName", music.getSongName());
					context.startActivity(intents);
				}
			});

		}

		return convertView;
	}

	/**
	 * Stops any current playback, then launches PlayerActivity with this song's id and PLAYER_CODE
	 * 1, unlike the 0 sent when reopening the song already playing.
	 */
	private void playMusic(int position) {
		if (JalsarexApplication.playerBinder != null) {
			JalsarexApplication.playerBinder.stopPlayback();
		}
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("musicId", musicList.get(position).getId() + "");
		intent.putExtra("PLAYER_CODE", "1");
		context.startActivity(intent);
	}

	/**
	 * Caches each child view on first lookup; the choose icon is only touched to hide it for
	 * deleted entries.
	 */
	public final class DynamicMusicViewHolder {
		public View itemView;
		private ImageView chooseIcon;

		private UseImageView albumImage;

		private TextView nameView;

		private TextView singerView;

		public DynamicMusicViewHolder(View itemView) {
			this.itemView = itemView;
		}

		private ImageView getChooseIcon() {
			if (chooseIcon == null) {
				chooseIcon = (ImageView) itemView.findViewById(R.id.icon_music_img);
			}
			return chooseIcon;
		}

		private UseImageView getAlbumImage() {
			if (albumImage == null) {
				albumImage = (UseImageView) itemView.findViewById(R.id.music_img);
			}
			return albumImage;
		}

		private TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) itemView.findViewById(R.id.music_name);
			}
			return nameView;
		}

		private TextView getSingerView() {
			if (singerView == null) {
				singerView = (TextView) itemView.findViewById(R.id.musicer_name);
			}
			return singerView;
		}

	}
}
