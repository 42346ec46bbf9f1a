/*
 * Lists songs as a numbered list and marks the one the player service is playing. Each getView
 * inflates a new row and asks the application to connect the player if no binder is held yet.
 * While the binder reports playing, it compares the row's song id with the application's current
 * music id. The playing row shows an icon and drops its number, while all other rows hide the
 * icon. The singer field is cleared and the delete button hidden on every row.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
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

public class MusicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MusicDo> songs;
	private JalsarexApplication application;

	public MusicAdapter(Context context, List<MusicDo> musicList) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.songs = musicList;
		application = ((JalsarexApplication) this.context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return this.songs.size();
	}

	@Override
	public Object getItem(int position) {

		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.item_music_history, null);
		MusicHolder holder = new MusicHolder(view);
		view.setTag(holder);

		// connectPlayer is only requested when no binder is held; the binder is checked again
		// below rather than assumed set, and while it is null no row shows the playing icon.
		if (application.playerBinder == null) {
			application.connectPlayer();
		}

		holder.getSingerText().setText("");
		// Rows are numbered from 1, e.g. position 0 with song Blue shows 1.Blue.
		holder.getNameText().setText((position + 1) + "." + songs.get(position).getSongName());

		if (application.playerBinder != null) {
			if (application.playerBinder.isPlaying() && songs.get(position).getId() == application.getCurrentMusicId()) {
				holder.getPlayingIcon().setVisibility(View.VISIBLE);
				// The playing row replaces its number with two leading spaces, so the same song
				// shows as "  Blue" next to the visible icon.
				holder.getNameText().setText("  " + songs.get(position).getSongName());
			} else {
				holder.getPlayingIcon().setVisibility(View.GONE);
			}
		} else {
			holder.getPlayingIcon().setVisibility(View.GONE);
		}

		// The shared history row layout has a delete button, which this list hides on every row.
		holder.getDeleteButton().setVisibility(View.GONE);

		return view;
	}

	private void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's child views, each found by findViewById on its first request and cached
	 * after that.
	 */
	public final class MusicHolder {
		public View view;
		private TextView nameText, singerText;
		private ImageView playingIcon;
		private ImageButton deleteButton;

		public MusicHolder(View view) {
			this.view = view;
		}

		private ImageView getPlayingIcon() {
			if (playingIcon == null) {
				playingIcon = (ImageView) view.findViewById(R.id.ic_is_playing);
			}
			return playingIcon;
		}

		private TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) view.findViewById(R.id.music_name);
			}
			return nameText;
		}

		private TextView getSingerText() {
			if (singerText == null) {
				singerText = (TextView) view.findViewById(R.id.musicer_name);
			}
			return singerText;
		}

		private ImageButton getDeleteButton() {
			if (deleteButton == null) {
				deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
			}
			return deleteButton;
		}

	}

}
