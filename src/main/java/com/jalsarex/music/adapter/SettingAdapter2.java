/*
 * Builds settings rows from a list of label strings, each row with a head section and a foot
 * section, and uses a RemindNum of counts to show red badges. Row positions have fixed meanings.
 * Row 0 shows a red badge without a number when the notice count is positive. Row 1 switches to
 * its foot section. Rows 2, 3 and 4 show badges carrying the remind, reply and private counts. A
 * null RemindNum shows no badges, while row 1's switch does not depend on it.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.RemindNum;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.CircleView;

import java.util.List;

/** 设置页消息列表 */
public class SettingAdapter2 extends BaseAdapter {
	public Context context;
	
	public AsyncImageLoader imageLoader;
	public LayoutInflater inflater;
	
	public List<String> items ;
	public RemindNum remindNum;

	public SettingAdapter2(Context context, List<String> items,RemindNum remindNum) {
		this.context = context;
		this.items = items;
		this.remindNum=remindNum;
		// The loader is created here; the row binding below does not use it.
		imageLoader = new AsyncImageLoader(context);
		inflater =LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row per bind, so badge and section visibility set for another position never
		// carries over.
		convertView= inflater.inflate(R.layout.item_setting, null);
		SettingViewHolder holder=new SettingViewHolder(convertView);
		convertView.setTag(holder);
		
		holder.getHeader().setText(items.get(position).toString());
		
		// Every row starts with the head visible and the foot hidden; only row 1 flips this below.
		holder.getHeadLayout().setVisibility(View.VISIBLE);
		holder.getFootLayout().setVisibility(View.GONE);
		
		// Example: position 2 with a remind count of 5 shows a red badge reading 5; with a count
		// of 0 no branch matches and the badge keeps its inflated state.
		if(position==0&&remindNum!=null&&remindNum.getNoticeNum()>0){
			holder.getMessageStatus().setVisibility(View.VISIBLE);
			holder.getMessageStatus().setBackgroundColor(Color.RED);
		}
		else if(position==1){
			holder.getHeadLayout().setVisibility(View.GONE);
			holder.getFootLayout().setVisibility(View.VISIBLE);
		}else if(position==2&&remindNum!=null&&remindNum.getRemindNum()>0){
			holder.getMessageStatus().setVisibility(View.VISIBLE);
			holder.getMessageStatus().setBackgroundColor(Color.RED);
			holder.getMessageStatus().setNotifyText(remindNum.getRemindNum());
		}else if (position==3&&remindNum!=null&&remindNum.getReplayNum()>0){
			holder.getMessageStatus().setVisibility(View.VISIBLE);
			holder.getMessageStatus().setBackgroundColor(Color.RED);
			holder.getMessageStatus().setNotifyText(remindNum.getReplayNum());
		}else if (position==4&&remindNum!=null&&remindNum.getPrivateNum()>0){
			holder.getMessageStatus().setVisibility(View.VISIBLE);
			holder.getMessageStatus().setBackgroundColor(Color.RED);
			holder.getMessageStatus().setNotifyText(remindNum.getPrivateNum());
		}
		return convertView;
	}

	/**
	 * Resolves the header, badge and both section layouts lazily by id and caches them for the
	 * rest of the bind.
	 */
	public class SettingViewHolder {
		private View root;
		private TextView header;
		private CircleView messageStatus;
		private RelativeLayout headLayout,footLayout;
		
		
		public SettingViewHolder(View root) {
			super();
			this.root = root;
		}

		public TextView getHeader() {
			if(header==null)
				header=(TextView)root.findViewById(R.id.header);
			return header;
		}
		public CircleView getMessageStatus() {
			if(messageStatus==null)
				messageStatus=(CircleView)root.findViewById(R.id.message_status);
			return messageStatus;
		}

		public RelativeLayout getHeadLayout() {
			if(headLayout==null)
				headLayout=(RelativeLayout)root.findViewById(R.id.head_layout);
			return headLayout;
		}

		public RelativeLayout getFootLayout() {
			if(footLayout==null)
				footLayout=(RelativeLayout)root.findViewById(R.id.foot_layout);
			return footLayout;
		}

	
	}
}
