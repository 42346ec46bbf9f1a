/*
 * Shows the application's current play list inside the player screen, numbering each song and
 * marking the current one while the player is playing. The value returned by getPlayMode is
 * compared with row positions as the index of the current song. Each row's delete button removes a
 * song through the application and then calls refresh. Refresh rebuilds the list, the player pager
 * and the saved index from the updated list. Deleting a row before the current one shifts that
 * index down by one so it keeps pointing at the same song.
 */
package com.jalsarex.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MusicHistoryAdapter extends BaseAdapter {

	private PlayerActivity activity;
	private LayoutInflater inflater;

	private JalsarexApplication app;
	/**
	 * Starts empty but is replaced by the application's play list in the constructor and on every
	 * refresh.
	 */
	List<TMusic> musicList = new ArrayList<TMusic>();

	public MusicHistoryAdapter(PlayerActivity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);

		app = (JalsarexApplication) this.activity.getApplicationContext();
		this.musicList = app.getPlayList();

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (musicList != null && musicList.size() > 0) ? musicList.size() : 0;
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
		HistoryViewHolder holder = new HistoryViewHolder(convertView);
		convertView.setTag(holder);

		holder.getMusicName().setText((position + 1) + "." + musicList.get(position).getMusicname());
		holder.getMusicerName().setText(" - " + musicList.get(position).getMusicuser());
		
		//当前正在播放项
		if (JalsarexApplication.playerBinder == null) {
			// Asks the application to connect when no binder exists yet; if the binder is still
			// null after the call, the row is drawn without the playing mark.
			app.connectPlayer();
		} 
		// The current row drops its number and shows the icon instead, e.g. the third row reads "
		// Title" rather than "3.Title".
		if (JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder.isPlaying()&& position==app.getPlayMode()) {
			holder.getPlayingIcon().setVisibility(View.VISIBLE);
			holder.getMusicName().setText("  " + musicList.get(position).getMusicname());
		} else {
			holder.getPlayingIcon().setVisibility(View.GONE);
		}
		
		holder.getDeleteBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				// Four cases, keyed on the row's place relative to the current index: the current
				// song is deleted only while the player is not playing; a playing current song
				// only gets a toast; an earlier row first moves the index down; a later row is
				// deleted with no index change.
				boolean playing = JalsarexApplication.playerBinder != null && JalsarexApplication.playerBinder.isPlaying();
				if(position==app.getPlayMode()&& !playing){
					if (app.deleteMusicAt(position)) 
						refresh();
				
				}else if (position==app.getPlayMode()&& playing) {
					Utils.showToast("当前歌曲正在播放",activity);
				}else if(position<app.getPlayMode()){
					// Example: with current index 4, deleting row 1 sets the index to 3, where the
					// same song sits after removal, and the binder is told before the deletion.
					app.setPlayMode(app.getPlayMode()-1);
					if (JalsarexApplication.playerBinder != null)
						JalsarexApplication.playerBinder.setCurrentIndex(app.getPlayMode());
					if (app.deleteMusicAt(position)) 
						refresh();
				}else{
					if (app.deleteMusicAt(position)) 
						refresh();
				}
			}
		});

		return convertView;
	}

	public final class HistoryViewHolder {
		public View root;
		public ImageView  playingIcon;
		public TextView musicName, musicerName;
		public ImageButton deleteBtn;

		public HistoryViewHolder(View root) {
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
	 * Reloads the play list after a deletion and pushes it to the activity: its list field, a new
	 * pager adapter, the "musicIndex" preference and the pager position.
	 */
	private void refresh() {
		this.musicList = app.getPlayList();
		activity.playList = musicList;
		this.notifyDataSetChanged();

		if (musicList != null) {
			activity.musicAdapter = new PlayerPagerAdapter(activity, musicList);
			activity.musicGallery.setAdapter(activity.musicAdapter);
			activity.musicAdapter.notifyDataSetChanged();

			activity.playCode = "0";
			activity.currentPosition = app.getPlayMode();
			app.putPreference("musicIndex", "" + app.getPlayMode());
			// The target item is offset by fifty times the list size, e.g. index 2 in a 10-song
			// list moves the pager to item 502.
			activity.musicGallery.setCurrentItem(app.getPlayMode() + (musicList.size() * 50), true);

		} else {
			// A null list after deletion closes the player screen.
			activity.finishWithTransition();
		}
	}
}
