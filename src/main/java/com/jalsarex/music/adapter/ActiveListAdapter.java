/*
 * Feeds a list with event rows built from ActiveList items, reusing recycled row views through a
 * holder kept in each view's tag. Each bind fills the event name, the first performer's nickname,
 * the address, the trimmed start time and the city. It also starts an asynchronous image load and
 * sets a tap handler that opens the details screen with the event id. The holder looks up each
 * child view on first access and caches it, so later binds of a recycled row skip those lookups.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.ActDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.entity.SubMusicer;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class ActiveListAdapter extends BaseAdapter {
	private AsyncImageLoader imageLoader;
	private Context context;
	private List<ActiveList> activeList;
	private LayoutInflater inflater;

	public ActiveListAdapter(Context context, List<ActiveList> activeList) {
		super();
		this.context = context;
		this.activeList = activeList;
		// One loader is created per adapter and shared by every row bind.
		imageLoader = new AsyncImageLoader(context);
		inflater =LayoutInflater.from(this.context);
	}


	@Override
	public int getCount() {
		return activeList.size();
	}

	@Override
	public Object getItem(int position) {
		return  activeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActiveViewHolder holder;
		// A null convertView means a fresh row is inflated and its holder stored in the tag;
		// otherwise the holder made earlier is read back from the tag, so the tag of any row this
		// adapter hands out must be an ActiveViewHolder.
		if(convertView==null){
			convertView =inflater.inflate(R.layout.item_active_list, null);
			holder=new ActiveViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ActiveViewHolder)convertView.getTag();
		}
		System.out.println("加载了---" + position);

		// Final so the click listener below can capture the item shown by this bind.
		final ActiveList item = activeList.get(position);
		holder.getActiveName().setText(item.getAtiveName());
		// Only the first performer is shown; a null or empty performer list hides the whole line
		// instead of showing a recycled row's old text.
		if (item.getAtiveMusicers() != null&& item.getAtiveMusicers().size() != 0) {
			holder.getMusicers().setText("演出艺人："+ ((SubMusicer) item.getAtiveMusicers().get(0)).getUdNickname());
			holder.getMusicers().setVisibility(View.VISIBLE);
		} else {
			holder.getMusicers().setVisibility(View.GONE);
		}
		
		holder.getAddress().setText("演出地址："+item.getAtiveAddress());
		
		// Takes the first 16 characters of the start time, e.g. "2015-06-01 20:30:00" gives
		// "2015-06-01 20:30"; a shorter string throws. When it is null the time is cleared.
		if(item.getAtiveStartime()!=null){
			holder.getStartTime().setText(item.getAtiveStartime().subSequence(0, 16));
		} else {
			holder.getStartTime().setText("");
		}
		
		// An empty city clears the city label.
		if(!Utils.isEmpty(item.getAtiveCity())){
			holder.getLocationBtn().setText(item.getAtiveCity());
		} else {
			holder.getLocationBtn().setText("");
		}
		
		// The item's image path is appended to a fixed base URL and passed to the shared loader
		// together with the no-image drawable.
		imageLoader.showImageAsync(holder.getActiveImg(), "https://www.app-server.example/" + item.getAtiveImg(), R.drawable.icon_active_no_img);
		
		// A new listener is set on every bind, so a recycled row always opens the event it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ActDetailsActivity.class);
				// The id is turned into a string extra, e.g. 42 becomes "42".
				intent.putExtra("superId", "" + item.getAtiveId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	/**
	 * Keeps the row root and resolves each child view by id only on its first getter call.
	 */
	public class ActiveViewHolder {
		private View root;
		private UseImageView activeImg;
		private TextView activeName,startTime,musicers,address,locationBtn;
		
		public ActiveViewHolder(View root) {
			super();
			this.root = root;
		}

		public UseImageView getActiveImg() {
			if(activeImg==null)
				activeImg=(UseImageView)root.findViewById(R.id.active_img);
			return activeImg;
		}
		

		public TextView getActiveName() {
			if(activeName==null)
				activeName=(TextView)root.findViewById(R.id.active_name);
			return activeName;
		}

		public TextView getStartTime() {
			if(startTime==null)
				startTime=(TextView)root.findViewById(R.id.active_start_time);
			return startTime;
		}
		

		public TextView getAddress() {
			if(address==null)
				address=(TextView)root.findViewById(R.id.active_address);
			return address;
		}
		

		public TextView getMusicers() {
			if(musicers==null)
				musicers=(TextView)root.findViewById(R.id.active_musicers);
			return musicers;
		}

		public TextView getLocationBtn() {
			if(locationBtn==null)
				locationBtn=(TextView)root.findViewById(R.id.location_btn);
			return locationBtn;
		}
		
	
	}

}
