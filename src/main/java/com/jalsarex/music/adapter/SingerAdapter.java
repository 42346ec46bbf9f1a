/*
 * Shows recommended singers as rows with a head image and a nickname. Each getView inflates a new
 * row from fact_layout_remsinger_item. It then loads the head image asynchronously from a fixed
 * media host plus getUdImgurl, with a no-image musician icon as the default, and sets the
 * nickname. The adapter keeps the caller's list and reads it on each call, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class SingerAdapter extends BaseAdapter{

	private int selectedIndex;

	private Context context;
	private List<RmdSingerList> singers;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication application;
	private LayoutInflater inflater;
	
	public SingerAdapter(Context context,List<RmdSingerList> singers) {
		this.context = context;
		this.singers = singers;
		imageLoader = new AsyncImageLoader(context);
		application = ((JalsarexApplication)context.getApplicationContext());
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.fact_layout_remsinger_item, null);
		SingerHolder holder = new SingerHolder(view);
		view.setTag(holder);
		// Only binds positions below getCount; a larger position returns the freshly inflated row
		// with its layout defaults and makes no image request.
		if (position<getCount()) {
			// The host string is joined directly with getUdImgurl, with no separator added.
			imageLoader.showImageAsync(holder.getHead(),"https://media.example/"+singers.get(position).getUdImgurl(), R.drawable.icon_musician_noimg);
			holder.getNameText().setText(singers.get(position).getUdNickname());
		}
		
		return view;
	}
	
	/**
	 * Each getter finds its child view on the first call and returns the cached one afterwards.
	 */
	public final class SingerHolder{
		public View view;
		MyImageView head;
		TextView nameText;
		
		public SingerHolder(View view) {
			this.view = view;
		}

		public TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) view.findViewById(R.id.singer_name);
			}
			return nameText;
		}

		public MyImageView getHead() {
			if (head == null) {
				head = (MyImageView) view.findViewById(R.id.singer_head);
			}
			return head;
		}
		
	}

}
