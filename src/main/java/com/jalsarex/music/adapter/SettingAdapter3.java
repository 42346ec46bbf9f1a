/*
 * Flattens a list of Category objects into one sectioned settings list. Each category contributes
 * getItemCount() rows; its first row is a disabled header and the rest are clickable items.
 * getCount, getItem, getIcon and getItemViewType each walk the categories with a running offset to
 * map a flat position to a category and a local index. Headers use their own layout and a cached
 * holder, with a height chosen by whether they have an icon. Item rows may show a "new" marker or
 * red counts from RemindNum at fixed flat positions.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.RemindNum;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.MyDialog;

import java.util.List;

public class SettingAdapter3 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Category> categories;
	/**
	 * Supplies the reminder and reply counts shown on the item rows at positions 4 and 5.
	 */
	private RemindNum remindNum;
	private Context context;
	private MyDialog dialog;
	private FileUtil fileUtil;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

	public SettingAdapter3(Context context, List<Category> categories, RemindNum remindNum) {
		this.context = context;
		this.categories = categories;
		inflater = LayoutInflater.from(context);
		this.remindNum = remindNum;
		fileUtil=new FileUtil(AppPaths.ROOT_PATH + "images");
	}


	@Override
	public int getCount() {
		// The total is the sum of all category sizes, and 0 when categories is null.
		int count = 0;
		if (categories != null) {
			for (Category category : categories) {
				count += category.getItemCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if ((categories != null) && position >= 0 && position <= getCount()) {
			int updatePoint = 0;
			for (Category category : categories) {
				int count = category.getItemCount();
				int i = position - updatePoint;
				if (i < count) {
					return category.getItem(i);
				}
				updatePoint += count;
			}
		}
		return null;
	}

	/**
	 * Uses the same position mapping as getItem but returns the category's icon resource. getView
	 * treats 0 as "no icon".
	 */
	public int getIcon(int position) {
		if ((categories != null) && position >= 0 && position <= getCount()) {
			int updatePoint = 0;
			for (Category category : categories) {
				int count = category.getItemCount();
				int i = position - updatePoint;
				if (i < count) {
					return category.getIcon(i);
				}
				updatePoint += count;
			}
		}
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	
	
    @Override
    public int getViewTypeCount() {
        // Header and item rows are recycled separately, so a convertView handed to getView was
        // built for the same type.
        return 2;
    }
 
    
    
	@Override
    public int getItemViewType(int position) {
        if((categories != null) && position >= 0 && position <= getCount())
        {
        	int updatePoint = 0;
        	for (Category category : categories) {
				int count = category.getItemCount();
				if(position - updatePoint == 0)
				{
					return TYPE_HEADER;
				}
				updatePoint += count;
			}
        }
        return TYPE_ITEM;
    }
    
	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected; item rows can.
		return getItemViewType(position) == 0 ? false : true;
	}
    
    

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        switch (getItemViewType(position)){
             case TYPE_ITEM:
     			// Item rows recycle convertView but look up their child views on every call
     			// instead of keeping a holder.
     			if (convertView == null) {
    				convertView = inflater.inflate(R.layout.item_setting, null);
    			}
    			// 设置标题

    			TextView txt = (TextView) convertView.findViewById(R.id.header);
    			CircleView icon = (CircleView) convertView.findViewById(R.id.message_status);
    			ImageView newIcon = (ImageView) convertView.findViewById(R.id.new_view);
    			String title = (String) getItem(position);
    			// Position 2 shows the "new" marker. Positions 4 and 5 hide it and show a red
    			// count circle when the reminder or the reply count is above zero.
    			if(position == 2)
    			{
    				newIcon.setVisibility(View.VISIBLE);
    			}else if(position == 4){
    				newIcon.setVisibility(View.GONE);
    				if(remindNum.getRemindNum() > 0)
    				{
    					icon.setVisibility(View.VISIBLE);
    					icon.setBackgroundColor(Color.RED);
    					icon.setNotifyText(remindNum.getRemindNum());
    				}
    			}else if(position == 5){
    				newIcon.setVisibility(View.GONE);
    				if(remindNum.getReplayNum() > 0)
    				{
    					icon.setVisibility(View.VISIBLE);
    					icon.setBackgroundColor(Color.RED);
    					icon.setNotifyText(remindNum.getReplayNum());
    				}
    			}
    				
    			txt.setText(title);

                 break;
             case TYPE_HEADER:
     			 SettingViewHolder holder;
     			// Header rows store their child views in a SettingViewHolder tag, so a recycled
     			// header skips the lookups.
     			if (convertView == null) {
     				convertView = inflater.inflate(R.layout.item_setting_header, null);
     				holder = new SettingViewHolder();
     				holder.titleView = (TextView) convertView.findViewById(R.id.content);
     				holder.iconView = (ImageView) convertView.findViewById(R.id.content_icon);
     				holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.item_setting_header);
     				convertView.setTag(holder);
     			} else {
     				holder = (SettingViewHolder) convertView.getTag();
     			}
     			// 设置标题
     			holder.titleView.setText((String) getItem(position));
     			holder.iconView.setImageResource(getIcon(position));
     			

     			// 无图标的分类标题使用较小的高度
     			LinearLayout.LayoutParams params;
     			// An icon resource of 0 picks the dimen_7_dip height and any other resource picks
     			// dimen_61_dip. Both are converted to pixels and applied to the header layout.
     			if(getIcon(position) == 0)
     			{
     				params = new LinearLayout.LayoutParams(
     						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
     						context.getResources().getDimensionPixelSize(R.dimen.dimen_7_dip));
     			}
     			else
     			{
     				params = new LinearLayout.LayoutParams(
     						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
     						context.getResources().getDimensionPixelSize(R.dimen.dimen_61_dip));
     			}
				holder.headerLayout.setLayoutParams(params);

                 break;
        }
        return convertView;
    }
	
	private class SettingViewHolder {
		TextView titleView;
		ImageView iconView;
		LinearLayout headerLayout;

	}

}
