/*
 * Lists the play history, one row per MusicHistory, with the song name and, after a dash, the
 * musician name. It highlights the entry the player service is playing. Like the song list, it
 * uses the item_music_history layout with a fresh row per getView, and it asks for connectPlayer
 * when the application has no binder yet. While the binder reports playing, it compares the
 * entry's music id with the application's current music id. The matching row shows the playing
 * icon and turns both texts red.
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
import com.jalsarex.music.entity.MusicHistory;

import java.util.List;

public class MusicHistoryAdapter2 extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MusicHistory> musicList;
	private JalsarexApplication application;

	public MusicHistoryAdapter2(Context context, List<MusicHistory> musicList) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.musicList = musicList;
		application = ((JalsarexApplication) this.context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return this.musicList.size();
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

		View view = inflater.inflate(R.layout.item_music_history, null);
		MusicHistoryHolder holder = new MusicHistoryHolder(view);
		view.setTag(holder);

		// A player connection is only requested when no binder is held; the binder is checked
		// again below, and rows stay without the icon while it is null.
		if (application.playerBinder == null) {
			application.connectPlayer();
		}

		holder.getNameText().setText(musicList.get(position).getBoName());
		// The dash prefix is added here, e.g. musician Ann gives " - Ann" after the song name.
		holder.getSingerText().setText(" - "+musicList.get(position).getBoMusicername());

		if (application.playerBinder != null) {
			// Both conditions must hold: a paused player marks no row even when an entry's id
			// matches the current one.
			if (application.playerBinder.isPlaying()
					&& musicList.get(position).getBoMusicid()==application.getCurrentMusicId()) {
				holder.getPlayingIcon().setVisibility(View.VISIBLE);
				// Colours are only set on the match; other rows keep the layout's colours, which
				// holds because every row is inflated new.
				holder.getNameText().setTextColor(Color.RED);
				holder.getSingerText().setTextColor(Color.RED);
			} else {
				holder.getPlayingIcon().setVisibility(View.GONE);
			}
		} else {
			holder.getPlayingIcon().setVisibility(View.GONE);
		}

		// The delete button in the shared layout is hidden on every history row.
		holder.getDeleteButton().setVisibility(View.GONE);

		return view;
	}

	private void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Lazily finds and caches each child view of one row on the first getter call.
	 */
	public final class MusicHistoryHolder {
		public View view;
		private TextView nameText, singerText;
		private ImageView playingIcon;
		private ImageButton deleteButton;

		public MusicHistoryHolder(View view) {
			this.view = view;
		}

		private ImageView getPlayingIcon() {
			if (playingIcon == null) {
				playingIcon = (ImageView) view
						.findViewById(R.id.ic_is_playing);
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
