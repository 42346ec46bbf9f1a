/*
 * Binds notice messages to rows that show the creation time, an image and the message content, and
 * reacts to taps on each row's bottom area. Images load asynchronously through AsyncImageLoader
 * using getImage as given, with a topic icon as the default drawable. A tap checks the notice's
 * message type: any type other than 1 shows a fixed toast, and type 1 triggers nothing in this
 * adapter. Rows are inflated anew on each getView, each with its own NoticeHolder.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.NoticeList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private List<NoticeList> notices;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private Context context;
	
	public NoticeAdapter(Context context,List<NoticeList> notices) {
		this.context = context;
		this.notices = notices;
		this.inflater = LayoutInflater.from(this.context);
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_notice_advice, null);
		NoticeHolder holder = new NoticeHolder(view);
		view.setTag(holder);
		// The creation time is shown as the raw string from the entity, with no formatting
		// applied.
		holder.getTimeText().setText(notices.get(position).getCreateTime());
		// No host is prefixed here, so getImage goes to the loader unchanged.
		imageLoader.showImageAsync(holder.getCenterImage(), notices.get(position).getImage(), R.drawable.icon_topic_img);
		holder.getContentText().setText(notices.get(position).getMessageContent());
		holder.getBottomLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the notice at tap time through the captured position; message type 1 falls
				// through with no action.
				if(notices.get(position).getMessageType()!=1){
					Utils.showToast("通知对象出错", context);
				}
				
			}
		});
		
		return view;
	}

	/**
	 * Caches the row's child views, each found by findViewById the first time its getter runs.
	 */
	public final class NoticeHolder{
		public View view;
		private TextView fromText;
		private TextView timeText;
		private MyImageView centerImage;
		private TextView contentText;
		private RelativeLayout bottomLayout;

		public NoticeHolder(View view) {
			this.view = view;
		}

		

		public TextView getFromText() {
			if(fromText==null)
				fromText = (TextView) view.findViewById(R.id.title_from_txt);
				
			return fromText;
		}

		public TextView getTimeText() {
			if(timeText==null)
				timeText = (TextView) view.findViewById(R.id.title_time);
			return timeText;
		}

		public MyImageView getCenterImage() {
			if(centerImage==null)
				centerImage = (MyImageView) view.findViewById(R.id.center_img);
			return centerImage;
		}

		public TextView getContentText() {
			if(contentText==null)
				contentText = (TextView) view.findViewById(R.id.center_txt);
			return contentText;
		}



		public RelativeLayout getBottomLayout() {
			if(bottomLayout==null)
				bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
			return bottomLayout;
		}
		
	}
}
