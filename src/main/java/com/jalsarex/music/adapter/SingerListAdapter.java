/*
 * Provides one row per recommended singer, each showing only a rounded avatar loaded
 * asynchronously from the singer's image path. Every getView inflates a new row and holder, and
 * the holder caches its child views after their first lookup. The list passed in is read directly,
 * so its current size is what getCount reports.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

/**
 * 推荐乐人数据适配器
 */
public class SingerListAdapter extends BaseAdapter {
    private Context context;
    private List<RmdSingerList> singers;
    private AsyncImageLoader imageLoader;
    private LayoutInflater inflater;

    public SingerListAdapter(Context context, List<RmdSingerList> singers) {
        this.context = context;
        this.singers = singers;
        // One loader is shared by every row's avatar request.
        imageLoader = new AsyncImageLoader(context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return singers.size();
    }

    @Override
    public Object getItem(int i) {
        return singers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_other_likes, null);
        SingerViewHolder holder = new SingerViewHolder(itemView);
        itemView.setTag(holder);

        // The singer's image path is appended to a fixed base address; a null path is concatenated
        // as the text null.
        final String imgUrlStr = "https://www.tunes-site.example/" + singers.get(i).getUdImgurl();

        // The default head drawable is passed to the loader along with the avatar view and the
        // address.
        imageLoader.showImageAsync(holder.getHeadImage(), imgUrlStr, R.drawable.icon_head_img);
        return itemView;
    }


    /**
     * Caches the name and avatar views of one row after their first lookup.
     */
    public final class SingerViewHolder {

        public TextView nameView;
        public RoundedImageView headImage;
        public View itemView;

        public SingerViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.singer_name);
            }
            return nameView;
        }

        public RoundedImageView getHeadImage() {
            if (headImage == null) {
                headImage = (RoundedImageView) itemView.findViewById(R.id.singer_head);
            }
            return headImage;
        }
    }
}
