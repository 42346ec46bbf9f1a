/*
 * Shows ADInfo banners as images only. Recycled rows are reused through a BannerHolder stored in
 * the view tag. Each bind starts an asynchronous image load of the banner URL with a fallback
 * drawable.
 */
package com.jalsarex.music.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class BannerAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount calls size() on it directly.
     */
    private List<ADInfo> banners;

    /**
     * A new loader is created on every getView call, so this field only holds the most recent one.
     */
    private AsyncImageLoader imageLoader;

    public BannerAdapter(List<ADInfo> banners){
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BannerHolder holder;
        // On the recycle path the tag was set by this method, so the cast holds as long as the
        // list only returns rows made by this adapter.
        if (convertView == null){
            convertView = View.inflate(parent.getContext(), R.layout.item_banner ,null);
            holder = new BannerHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (BannerHolder)convertView.getTag();
        }
        // Positions outside the list return the row without loading an image, so a recycled row
        // keeps its previous picture.
        if (position < banners.size()){
            final ADInfo banner = banners.get(position);
            imageLoader = new AsyncImageLoader(parent.getContext());
            // Passes the banner URL, the fallback drawable and two size values to the loader.
            imageLoader.showImageAsync(holder.getPicView(),banner.getBannerUrl(),R.drawable.icon_reh_room_no_img ,720,240);
        }
        return convertView;
    }

    /**
     * Looks up the banner image view once per inflated row. The holder lives in the view tag, so
     * recycled rows skip findViewById.
     */
    public final class BannerHolder{

        private View rootView;

        private MyImageView picView;

        public BannerHolder(View rootView){
            this.rootView = rootView;
        }

        private MyImageView getPicView(){
            if (picView == null)
                picView = (MyImageView)rootView.findViewById(R.id.new_banner_pic);
            return picView;
        }

    }
}
