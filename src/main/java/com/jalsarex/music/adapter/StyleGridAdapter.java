/*
 * Shows a grid of music styles the user can toggle on and off, and keeps the chosen style ids as
 * Strings in the activity's selectedStyleIds list. getView builds a new item_layout_style cell
 * with its normal icon. When the cell's id is already in the list, it switches to the selected
 * icon and shows the check mark. The icon view's tag records the state, "1" for unselected and "0"
 * for selected, and each tap flips it, swapping icons and adding or removing the id. normalIcons,
 * selectedIcons, titles and ids are all read at the same index, so each needs at least getCount()
 * entries.
 */
package com.jalsarex.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.MusicStyleActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.utils.images.AsyncImageLoader;

public class StyleGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int selectedPosition;
	private int[] normalIcons;
	private int[] selectedIcons;
	private String[] titles;
    private int[] ids;
	private MusicStyleActivity activity;
	AsyncImageLoader imageLoader;
	public StyleGridAdapter(MusicStyleActivity activity,int[] normalIcons, String[] titles, int[] selectedIcons,int[] ids) {
		this.activity = activity;
		this.normalIcons = normalIcons;
		imageLoader = new AsyncImageLoader(activity);
		this.selectedIcons = selectedIcons;
		this.titles = titles;
        this.ids = ids;
		inflater = LayoutInflater.from(this.activity);
	}

	public void setSelectedPosition(int position){
		selectedPosition = position;
		
	}
	@Override
	public int getCount() {
		return normalIcons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the normal icon resource id, boxed as an Integer.
		return normalIcons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_layout_style, null);
		final StyleViewHolder holder = new StyleViewHolder(view);
		view.setTag(holder);

		holder.getTitleView().setText(titles[position]);
		 holder.getIconView().setImageResource(normalIcons[position]);
		 // Every cell starts as unselected and is switched below only if its id is found in the
		 // activity's list.
		 holder.getIconView().setTag("1");
		 if(activity.selectedStyleIds.size() > 0)
		 {
				for(int i = 0; i < activity.selectedStyleIds.size(); i++)
				{
					// Ids are compared as Strings, e.g. id 12 matches the entry "12".
					if(activity.selectedStyleIds.get(i).equals(ids[position] + ""))
					{
			        	 holder.getIconView().setImageResource(selectedIcons[position]);
			             holder.getSelectIconView().setVisibility(View.VISIBLE);
			             System.out.println(ids[position]+"有选择的项" + position);
			             holder.getIconView().setTag("0");
					}
				}
		 }
		 view.setOnClickListener(new View.OnClickListener() {
			 boolean selected = true;
			@Override
			public void onClick(View v) {
				// Tag "1" means unselected: the tap shows the selected icon, appends the id to the
				// activity's list and sets the tag to "0".
				if(holder.getIconView().getTag().equals("1"))
				{
		        	 holder.getIconView().setImageResource(selectedIcons[position]);
		                activity.selectedStyleIds.add(ids[position] + "");
		                holder.getSelectIconView().setVisibility(View.VISIBLE);
		                holder.getIconView().setTag("0");
				}
				else
				{
		        	 holder.getIconView().setImageResource(normalIcons[position]);
		                // INVISIBLE rather than GONE keeps the check mark's space in the cell
		                // layout. The loop then removes the matching id from the activity's list.
		                holder.getSelectIconView().setVisibility(View.INVISIBLE);
						for(int i = 0; i < activity.selectedStyleIds.size(); i++)
						{
							if((ids[position] + "").equals(activity.selectedStyleIds.get(i)))
							{
								activity.selectedStyleIds.remove(activity.selectedStyleIds.get(i));
							}
						}
		        	 holder.getIconView().setTag("1");
				}
				 
			}
		});
		 return view;
		 
	}

	/**
	 * Caches the title, icon and check-mark views of one grid cell, each looked up on its first
	 * getter call.
	 */
	public final class StyleViewHolder {

		public View rootView;
		public ImageView iconView;
		public ImageView selectIconView;
		public TextView titleView;
		public StyleViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public TextView getTitleView(){
            if(titleView==null){
                titleView=(TextView)rootView.findViewById(R.id.txt_style);
            }

            return titleView;
        }
		
		public ImageView getIconView(){
			if(iconView==null){
				iconView=(ImageView)rootView.findViewById(R.id.icon_style);
			}
			
			return iconView;
		}
		
		public ImageView getSelectIconView(){
			if(selectIconView==null){
				selectIconView=(ImageView)rootView.findViewById(R.id.icon_style_select);
			}
			
			return selectIconView;
		}
	}
	
	
}
