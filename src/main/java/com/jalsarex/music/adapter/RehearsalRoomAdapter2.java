/*
 * Shows rehearsal rooms as rows with a name, an area, a cover image and a price. getView inflates
 * item_rehearsal_room_main for each position and fills it from the room at that index. The first
 * image of the room, if any, is loaded asynchronously; otherwise a placeholder is used. ViewHolder
 * resolves child views lazily and caches them.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.entity.Type.RehImageDao;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class RehearsalRoomAdapter2 extends BaseAdapter
{
	private Context context;
	private AsyncImageLoader imageLoader;
	private LayoutInflater inflater;
	private List<RehearsalRoom> rooms;

	public RehearsalRoomAdapter2(Context context, List<RehearsalRoom> rooms)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// One loader is shared by every row.
		this.imageLoader = new AsyncImageLoader(context);
		
		this.rooms = rooms;
	}

	public int getCount()
	{
		return this.rooms.size();
	}

	public Object getItem(int position)
	{
		return this.rooms.get(position);
	}

	public long getItemId(int position)
	{
		// The id is the position itself.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A fresh row is inflated every time; convertView is not reused.
		View itemView = this.inflater.inflate(R.layout.item_rehearsal_room_main, null);
		holder = new ViewHolder(itemView);
		itemView.setTag(holder);
		// For a position outside the list, the guard returns the inflated row with nothing filled
		// in, instead of throwing.
		if (position < this.rooms.size())
		{
			// Concatenating with "" turns a null name or area into the text "null" rather than
			// throwing.
			holder.getRoomNameView().setText("" + ((RehearsalRoom) this.rooms.get(position)).getRoomName());
			holder.getAreaView().setText("" + ((RehearsalRoom) this.rooms.get(position)).getArea());
			
			// Only the first image is shown; a null or empty image list sets icon_topic_img
			// directly, with no network load.
			if(this.rooms.get(position).getImageDOS() != null && this.rooms.get(position).getImageDOS().size() > 0){
				this.imageLoader.showImageAsync(holder.getHeadImageView(),"https://www.media-host.example/"+ ((RehImageDao)this.rooms.get(position).getImageDOS().get(0)).getImgUrl25(), R.drawable.icon_topic_img);
			}else{
				holder.getHeadImageView().setImageResource(R.drawable.icon_topic_img);
			}
			
			if(this.rooms.get(position).getLowPrice() == this.rooms.get(position).getHighPrice()){
				holder.getPriceView().setText("\u00A5" + this.rooms.get(position).getLowPrice());
			}else{
				holder.getPriceView().setText("\u00A5" +this.rooms.get(position).getLowPrice()+"-"+this.rooms.get(position).getHighPrice());
			}
		}

		return itemView;
	}

	/**
	 * Each getter finds its view on first use and caches it for later calls.
	 */
	private final class ViewHolder
	{
		private TextView roomNameView;
		private UseImageView headImage;
		private TextView areaView;
		private TextView priceView;
		private View itemView;

		public ViewHolder(View itemView)
		{
			this.itemView = itemView;
		}

		private TextView getRoomNameView()
		{
			if (this.roomNameView == null)
			{
				this.roomNameView = (TextView) this.itemView.findViewById(R.id.reh_room_name);
			}
			return roomNameView;
		}

		private UseImageView getHeadImageView()
		{
			if (this.headImage == null)
			{
				this.headImage = (UseImageView) this.itemView.findViewById(R.id.rehearsal_back);
			}
			return headImage;
		}

		private TextView getAreaView()
		{
			if (this.areaView == null)
			{
				this.areaView = (TextView) this.itemView.findViewById(R.id.district_txt);
			}
			return areaView;
		}

		private TextView getPriceView()
		{
			if (this.priceView == null)
			{
				this.priceView = (TextView) this.itemView.findViewById(R.id.price_money);
			}
			return priceView;
		}
	}
}
