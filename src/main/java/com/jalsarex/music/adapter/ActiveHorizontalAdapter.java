/*
 * Feeds a list of ActiveList entries into item_new_act rows, each showing only a picture loaded
 * asynchronously by the shared AsyncImageLoader. getView reuses row views through the
 * ActiveViewHolder stored as the view tag. It then either loads the entry's image from the media
 * host prefix plus its path, or shows the icon_act_img placeholder.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class ActiveHorizontalAdapter extends BaseAdapter {
	
	/********************************
	 * 活动推荐的adapter
	 */
	
	public Context context;
	public List<ActiveList> activities;
	public LayoutInflater inflater;
	public AsyncImageLoader imageLoader;

	public ActiveHorizontalAdapter(Context context, List<ActiveList> activities) {
		this.context = context;
		this.activities = activities;
		inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is given; otherwise the holder saved in
		// its tag is reused, so the picture lookup is not repeated.
		ActiveViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_new_act, null);
			holder = new ActiveViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ActiveViewHolder) convertView.getTag();
		}
		final ActiveList active = activities.get(position);
		// The image path must be non-null and its text non-empty to be fetched; every other entry
		// goes to the placeholder branch below.
		if(active.getAtiveImg() != null && !Utils.isEmpty(active.getAtiveImg().toString())){
			try {
				// If loading runs out of memory the placeholder is set directly; any other
				// exception is only printed, and the row is still returned.
				imageLoader.showImageAsync(holder.getPicture(), "https://www.media-host.example/"+ active.getAtiveImg(), R.drawable.icon_act_img);
			} catch (OutOfMemoryError e) {
				holder.getPicture().setImageResource(R.drawable.icon_act_img);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			imageLoader.showImageAsync(holder.getPicture(), null, R.drawable.icon_act_img);
		}
		return convertView;
	}
	
	public final class ActiveViewHolder{
		
		private View itemView;
		
		public ActiveViewHolder(View convertView){
			itemView = convertView;
		}
		
		private UseImageView picture;

		public UseImageView getPicture() {
			if(picture == null){
				picture = (UseImageView) itemView.findViewById(R.id.new_topic_pic);
			}
			return picture;
		}
	}

}
