/*
 * Shows activities as list rows that hold a single poster image. Rows are recycled through a
 * ViewHolder kept in the tag. Each bind loads the activity's image from a fixed host path at 174
 * by 243, or shows a placeholder when the image name is empty or decoding runs out of memory.
 */
package com.jalsarex.music.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.NewActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class NewActivityAdapter extends BaseAdapter {
    public List<NewActivity> activities;
    public AsyncImageLoader imageLoader;

    public NewActivityAdapter(List<NewActivity> activities) {
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int i) {
        return activities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.item_new_main_act, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A new loader is created on every bind, tied to the parent's context.
        imageLoader = new AsyncImageLoader(parent.getContext());
        final NewActivity activity = activities.get(position);
        // With no image name, the placeholder is set directly so a recycled row does not keep an
        // earlier activity's poster.
        if (!Utils.isEmpty(activity.getActivityImg25())) {
            try {
                imageLoader.showImageAsync(holder.getPic(), "https://www.images.example/" + activity.getActivityImg25(), R.drawable.icon_active_no_img, 174, 243);
            } catch (OutOfMemoryError e) {
                holder.getPic().setImageResource(R.drawable.icon_active_no_img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.getPic().setImageResource(R.drawable.icon_active_no_img);
        }
        return view;
    }

    /**
     * Finds the poster view on first use and caches it for recycled rows.
     */
    public final class ViewHolder {
        private View root;
        private MyImageView pic;
        public ViewHolder(View view) {
            root = view;
        }

        public MyImageView getPic(){
            if(pic == null){
                pic = (MyImageView) root.findViewById(R.id.new_topic_pic);
            }
            return pic;
        }
    }
}
