/*
 * Lists recommended musicians by nickname and highlights one selected row. setSelected stores the
 * chosen index and calls notifyDataSetChanged, so every visible row is rebuilt and recoloured. The
 * selected row's name is white and every other row gets the second colour. Because selected starts
 * at 0, the first row shows as selected until setSelected is called.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RecommendMusicer;

import java.util.List;

public class RecommendMusicerAdapter extends BaseAdapter{

	/**
	 * Index compared against the wrapped position in getView; 0 until setSelected changes it.
	 */
	private int selected;

	private Context context;
	private List<RecommendMusicer> musicers;
	private JalsarexApplication application;
	private LayoutInflater inflater;
	
	public RecommendMusicerAdapter(Context context,List<RecommendMusicer> musicers) {
		this.context = context;
		this.musicers = musicers;
		application = ((JalsarexApplication)this.context.getApplicationContext());
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setSelected(int selected){
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return musicers.size();
	}

	@Override
	public Object getItem(int position) {
		return musicers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_recommend_musicer, null);
		MusicerHolder holder = new MusicerHolder(view);
		view.setTag(holder);
		System.out.println("remusic--------"+position);
		// Wraps the index into the list's range; since getCount equals the list size, positions
		// already lie in range, e.g. position 3 of 5 stays 3. With an empty list getCount is 0, so
		// no row is requested and the modulo is not reached.
		position = position%musicers.size();
		holder.getNameText().setText(musicers.get(position).getUdNickname());
		if (selected==position) {
			holder.getNameText().setTextColor(Color.parseColor("#FFFFFF"));
		}else if (selected<position || selected>position) {
			holder.getNameText().setTextColor(Color.parseColor("#faebd7"));
		}
		return view;
	}
	
	/**
	 * Finds the name view on first request and caches it for the row.
	 */
	public final class MusicerHolder{
		public View view;
		TextView nameText;
		
		public MusicerHolder(View view) {
			this.view = view;
		}

		public TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) view.findViewById(R.id.singer_name);
			}
			return nameText;
		}
		
	}

}
