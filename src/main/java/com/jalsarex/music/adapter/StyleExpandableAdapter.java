/*
 * Backs a two-level expandable list of music styles: groups come from one list, and each group's
 * children come from the list at the same index in a parallel list of lists. Group rows show a
 * name, an expand arrow that follows isExpanded, and an icon fetched from the media host. Child
 * rows show only a name. Both kinds of row reuse their views through a StyleViewHolder kept in the
 * view tag.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicerStyle;
import com.jalsarex.music.utils.images.AsyncImageLoader;

import java.util.List;

public class StyleExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<MusicerStyle> groups;
	/**
	 * Must hold one inner list per group, in group order; getChildrenCount and getChild index it
	 * by group position, so an outer list shorter than groups fails for the later groups.
	 */
	private List<List<MusicerStyle>> children;
	private AsyncImageLoader imageLoader;
	
	public StyleExpandableAdapter(Context context,List<MusicerStyle> groups,List<List<MusicerStyle>> children){
		this.context = context;
		this.groups = groups;
		this.children = children;
		imageLoader = new AsyncImageLoader(context);
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPostion) {
		return children.get(groupPosition).get(childPostion);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they are declared unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		StyleViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_group, null);
			holder = new StyleViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text_group);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.icon_show_more);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_group);
			convertView.setTag(holder);
		}else{
			holder = (StyleViewHolder) convertView.getTag();
		}
		
		// The icon is requested only for a non-empty mark; getClassifyMark must not return null,
		// because equals is called on it.
		if(!groups.get(groupPosition).getClassifyMark().equals("") ){
			imageLoader.showImageAsync(holder.icon, "https://www.media-host.example/"+groups.get(groupPosition).getClassifyMark(), R.drawable.icon_style_mark);
		}
		// The arrow image is set again on every bind, so a recycled view shows the current expand
		// state.
		if(isExpanded){
			holder.moreIcon.setImageResource(R.drawable.icon_style_more_click);
		}else{
			holder.moreIcon.setImageResource(R.drawable.icon_style_more);
		}
		holder.text.setText(groups.get(groupPosition).getClassifyName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		StyleViewHolder holder;
		// Child rows use a different layout and fill only the text field of the shared holder
		// class.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_child, null);
			holder = new StyleViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		}else{
			holder = (StyleViewHolder) convertView.getTag();
		}
		holder.text.setText(children.get(groupPosition).get(childPosition).getClassifyName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class StyleViewHolder{
		TextView text;
		ImageView moreIcon;
		ImageView icon;
	}
}
