/*
 * Lists MusicDo songs with name and singer, reusing the history row layout with its delete button
 * hidden. A row is marked as playing, with the icon shown and red name and singer text, only when
 * the player binder exists and is playing. The song's id must also equal the application's current
 * music id. Every bind inflates a new row, and the holder resolves each view by id on first use.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;

import java.util.List;

public class MusicListAdapter2 extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private JalsarexApplication app;

	private List<MusicDo> musicList;

	public MusicListAdapter2(Context context, List<MusicDo> musicList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.musicList = musicList;
		
		// The application object supplies both the player connection and the current music id used
		// below.
		app = (JalsarexApplication) this.context.getApplicationContext();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_music_history, null);
		MusicViewHolder holder = new MusicViewHolder(convertView);
		convertView.setTag(holder);

		holder.getMusicName().setText(musicList.get(position).getSongName());
		holder.getMusicerName().setText(" - " + musicList.get(position).getSinger());

		// Binding starts a player connection when none exists; a row bound while the binder is
		// still null is drawn as not playing.
		if (JalsarexApplication.playerBinder == null) {
			app.connectPlayer();
		} 
		// Matching is by song id rather than position, so the mark follows the song even if this
		// list's order differs from the play list.
		if (JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder.isPlaying() && musicList.get(position).getId()==app.getCurrentMusicId()) {
			holder.getPlayingIcon().setVisibility(View.VISIBLE);
			// Because each bind inflates a fresh row, the red text never carries over to a row
			// that is not playing.
			holder.getMusicName().setTextColor(Color.RED);
			holder.getMusicerName().setTextColor(Color.RED);
		} else {
			holder.getPlayingIcon().setVisibility(View.GONE);
		}

		// The shared layout's delete button stays hidden, so this list offers no removal.
		holder.getDeleteBtn().setVisibility(View.GONE);

		return convertView;
	}

	public final class MusicViewHolder {
		public View root;
		public ImageView playingIcon;
		public TextView musicName, musicerName;
		public ImageButton deleteBtn;

		public MusicViewHolder(View root) {
			super();
			this.root = root;
		}

		private ImageView getPlayingIcon() {
			if (playingIcon == null) {
				playingIcon = (ImageView) root.findViewById(R.id.ic_is_playing);
			}
			return playingIcon;
		}

		private TextView getMusicName() {
			if (musicName == null) {
				musicName = (TextView) root.findViewById(R.id.music_name);
			}
			return musicName;
		}

		private TextView getMusicerName() {
			if (musicerName == null) {
				musicerName = (TextView) root.findViewById(R.id.musicer_name);
			}
			return musicerName;
		}

		private ImageButton getDeleteBtn() {
			if (deleteBtn == null) {
				deleteBtn = (ImageButton) root.findViewById(R.id.delete_btn);
			}
			return deleteBtn;
		}

	}

	/**
	 * Only redraws rows from the same list reference; nothing is reloaded.
	 */
	private void refresh() {
		this.notifyDataSetChanged();
	}
}
