/*
 * Shows a list of followed musicians, one row per RmdSingerList entry, each with an avatar loaded
 * asynchronously and a dot whose visibility follows the entry's flag. getView inflates the row,
 * wraps it in a ConcernMusicianViewHolder that finds its child views lazily, and then fills them.
 * The constructor keeps the list it is given rather than copying it, so changes to that list
 * appear once the adapter is refreshed.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

/**
 * 关注音乐人列表
 * 
 */
public class ConcernMusicianAdapter extends BaseAdapter {
	public Context context;
	public AsyncImageLoader imageLoader;
	private List<RmdSingerList> singers;
	public LayoutInflater inflater;

	public ConcernMusicianAdapter(Context context,
			List<RmdSingerList> singers) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.singers = singers;
		this.imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return singers.size();
	}

	@Override
	public Object getItem(int position) {
		return singers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each holder does its
		// view lookups once, for its own row only.
		View view = inflater.inflate(R.layout.item_conern_musician, null);
		final ConcernMusicianViewHolder holder = new ConcernMusicianViewHolder(view);
		view.setTag(holder);
		if (position < singers.size()) {
			// The avatar URL is the fixed host prefix plus the entry's relative image path, and
			// the default drawable is passed in for when no loaded image is shown.
			imageLoader.showImageAsync(holder.getHeadImage(), "https://www.media-host.example/" + singers.get(position).getUdImgurl(),
					R.drawable.ic_default_color);
			// A flag of 0 hides the dot; any other value, including a negative one, shows it.
			if(singers.get(position).getFlag() == 0){//根据标志决定是否显示红点
				holder.getRedDot().setVisibility(View.GONE);
			}else{
				holder.getRedDot().setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/* 控件管理类 */
	public final class ConcernMusicianViewHolder {
		public View view;
		public UseImageView headImage;
		public ImageView redDot;
		/**
		 * Each getter looks its view up by id on first use and caches it in the public field, so
		 * later calls skip findViewById.
		 */
		public ConcernMusicianViewHolder(View view) {
			this.view = view;
		}
		public UseImageView getHeadImage() {
			if (headImage == null) {
				headImage = (UseImageView) view
						.findViewById(R.id.conern_musician_head);
			}
			return headImage;
		}
		public ImageView getRedDot() {
			if (redDot == null) {
				redDot = (ImageView) view
						.findViewById(R.id.ic_red_dot);
			}
			return redDot;
		}
	}
}
