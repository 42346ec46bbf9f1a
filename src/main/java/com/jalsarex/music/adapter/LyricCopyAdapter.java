/*
 * Lists every lyric line with a check icon so lines can be picked for copying. Selection state
 * lives in CopyLyricActivity.selectedLines as row positions, which this adapter reads when binding
 * and changes on each tap. The icon's tag mirrors that state per row, with "1" meaning unselected
 * and "0" meaning selected.
 */
package com.jalsarex.music.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.CopyLyricActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.LineInfo;
import com.jalsarex.music.utils.lyric.LyricInfo;

public class LyricCopyAdapter extends BaseAdapter {
	private LyricInfo lyricInfo;
	private LayoutInflater inflater;
	private CopyLyricActivity activity;

	public LyricCopyAdapter(CopyLyricActivity activity, LyricInfo lyricInfo) {
		this.activity = activity;
		this.lyricInfo = lyricInfo;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return lyricInfo.getLines().size();
	}

	@Override
	public Object getItem(int position) {
		return lyricInfo.getLines().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are always inflated anew, so the icon starts in its layout state and is marked only
		// when the loop below finds the position in the shared selection.
		convertView = inflater.inflate(R.layout.item_lyric_copy, null);
		final LyricCopyViewHolder holder = new LyricCopyViewHolder(convertView);
		convertView.setTag(holder);
		holder.getLyricText().setText(((LineInfo) lyricInfo.getLines().get(position)).getContent());
		holder.getChooseIcon().setTag("1");

		if (activity.selectedLines.size() > 0) {
			for (int i = 0; i < activity.selectedLines.size(); i++) {
				if (activity.selectedLines.get(i) == position) {
					holder.getChooseIcon().setVisibility(View.VISIBLE);
					holder.getChooseIcon().setTag("0");
				}
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			boolean selected = true;

			@Override
			public void onClick(View v) {

				// A tap on an unselected row appends its position and shows the icon. A tap on a
				// selected row hides the icon, removes entries equal to that position from the
				// shared list, and resets the tag. For example, tapping row 3 twice adds 3 and
				// then removes it.
				if (holder.getChooseIcon().getTag().equals("1")) {
					activity.selectedLines.add(position);
					holder.getChooseIcon().setVisibility(View.VISIBLE);
					holder.getChooseIcon().setTag("0");
				} else {
					holder.getChooseIcon().setVisibility(View.INVISIBLE);

					for (int i = 0; i < activity.selectedLines.size(); i++) {
						if (position == activity.selectedLines.get(i)) {
							// remove is given the element, not an index, so it deletes an entry
							// equal to the position rather than the entry at index i.
							activity.selectedLines.remove(activity.selectedLines.get(i));
						}
					}
					holder.getChooseIcon().setTag("1");
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the check icon and the lyric text after their first lookup.
	 */
	static class LyricCopyViewHolder {
		public ImageView chooseIcon;
		public TextView lyricText;
		public View itemView;

		public LyricCopyViewHolder(View itemView) {
			this.itemView = itemView;
		}

		private ImageView getChooseIcon() {
			if (chooseIcon == null) {
				chooseIcon = (ImageView) itemView.findViewById(R.id.lyric_choose);
			}
			return chooseIcon;
		}

		private TextView getLyricText() {
			if (lyricText == null) {
				lyricText = (TextView) itemView.findViewById(R.id.lyric_txt);
			}
			return lyricText;
		}
	}

}
