/*
 * Shows the private-letter conversation list: each row holds the sender's avatar, name, last
 * message and last time, plus a red badge with the unread count when that count is positive.
 * Avatars load asynchronously through AsyncImageLoader from a fixed media host joined with the
 * sender's image path, with a default avatar drawable. Tapping an avatar opens
 * NewUserDetailActivity for that sender. Every getView call inflates a fresh row, so no state
 * carries over between rows.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.PrivateLetter;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class LetterAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	public List<PrivateLetter> letters;
	private AsyncImageLoader imageLoader;
	
	public LetterAdapter(Context context, List<PrivateLetter> letters) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.letters = letters;
		this.imageLoader = new AsyncImageLoader(this.context);
	}

	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public Object getItem(int position) {
		return letters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_mus, null);
		LetterHolder holder = new LetterHolder(view);
		view.setTag(holder);
		// The request URL is the fixed host string concatenated directly with getSendImg, with no
		// separator added in between.
		imageLoader.showImageAsync(holder.getAvatar(), 
				"https://media.example/"+letters.get(position).getSendImg(), R.drawable.avatar_default);
		holder.getNameText().setText(letters.get(position).getSendName());
		// Replaces each literal backslash followed by n in the stored text with a real line break,
		// so a message stored as hi\nthere shows on two lines.
		holder.getDetailText().setText(letters.get(position).getLasteMsg().replace("\\n", "\n"));
		holder.getTimeText().setText(letters.get(position).getLasteTime());
		// The badge is only made visible for a positive count; with 0 the status view keeps the
		// visibility from the layout, which holds for every row since none is recycled.
		if (letters.get(position).getReadNot()>0) {
			holder.getStatusView().setVisibility(View.VISIBLE);
			holder.getStatusView().setBackgroundColor(Color.RED);
			holder.getStatusView().setNotifyText(letters.get(position).getReadNot());
		}
		// The listener reads letters.get(position) when tapped, not when bound, so it uses the
		// list as it is at click time.
		holder.getAvatar().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,NewUserDetailActivity.class);
				// The sender id travels as a String extra named superId, e.g. id 42 is sent as
				// "42".
				intent.putExtra("superId", ""+letters.get(position).getSendId());
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Each getter finds its child view on the first call and returns the cached view afterwards.
	 */
	public final class LetterHolder{
		public View view;
		RoundedImageView avatar;
		TextView nameText;
		TextView detailText;
		TextView timeText;
		CircleView statusView;

		public LetterHolder(View view) {
			this.view = view;
		}

		public CircleView getStatusView() {
			if(statusView == null)
				statusView = (CircleView) view.findViewById(R.id.message_status);
			return statusView;
		}

		public RoundedImageView getAvatar() {
			if(avatar == null)
				avatar = (RoundedImageView) view.findViewById(R.id.user_img);
			return avatar;
		}

		public TextView getNameText() {
			if(nameText == null)
				nameText = (TextView) view.findViewById(R.id.user_name);
			return nameText;
		}

		public TextView getDetailText() {
			if(detailText == null)
				detailText = (TextView) view.findViewById(R.id.letter_detail_txt);
			return detailText;
		}

		public TextView getTimeText() {
			if(timeText == null)
				timeText = (TextView) view.findViewById(R.id.letter_time_marks);
			return timeText;
		}
		
		
	}
}
