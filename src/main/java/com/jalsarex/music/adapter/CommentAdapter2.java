/*
 * Feeds a list with order comments, one row per OrderComment, showing the user name, comment text,
 * formatted creation time and a star score. getView recycles convertView. A fresh row gets a
 * CommentHolder stored in its tag, and a recycled row gets its holder back from that tag, so each
 * row's child views are looked up at most once. The adapter keeps the caller's list itself, so
 * changes to it only show after notifyDataSetChanged.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.OrderComment;
import com.jalsarex.music.ui.MyRatingBar;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class CommentAdapter2 extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<OrderComment> comments;
	public CommentAdapter2(Context context, List<OrderComment> comments) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView and its tag works because every row comes from the one
		// item_reh_comment layout, so a recycled row always carries a CommentHolder.
		CommentHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_reh_comment, null);
			holder = new CommentHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (CommentHolder) convertView.getTag();
		}
		// Every field is set on every call, which overwrites the values a recycled row still shows
		// from its previous position.
		OrderComment comm = comments.get(position);
		holder.getUserName().setText(comm.getUsername());
		holder.getCommentText().setText(comm.getContent());
		holder.getTimeText().setText(Utils.dateFormat(comm.getCreateTime()).toString());
		// The score goes straight to the custom rating bar as its count of selected stars.
		holder.getRatingBar().setCountSelected(comm.getScore());
		return convertView;
	}

	/**
	 * Caches child views lazily: each getter calls findViewById on its first request only and
	 * returns the stored view afterwards.
	 */
	private final class CommentHolder{
		
		private View view;
		public CommentHolder(View view) {
			this.view = view;
		}
		
		private MyRatingBar ratingBar;
		
		private TextView userName,timeText,commentText;

		private TextView getUserName() {
			if (userName == null) {
				userName = (TextView) view.findViewById(R.id.user_name);
			}
			return userName;
		}

		private TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) view.findViewById(R.id.time_text);
			}
			return timeText;
		}

		private TextView getCommentText() {
			if (commentText == null) {
				commentText = (TextView) view.findViewById(R.id.reh_comment_text);
			}
			return commentText;
		}

		private MyRatingBar getRatingBar() {
			if (ratingBar == null) {
				ratingBar = (MyRatingBar) view.findViewById(R.id.ratingBar);
			}
			return ratingBar;
		}
		
		
	}
}
