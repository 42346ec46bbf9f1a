/*
 * Shows recommended musicians as rows with an asynchronously loaded avatar, a name and a marks
 * line, and opens the musician screen when a row is tapped. The adapter reads the list it was
 * handed directly, and each row's click listener keeps the position it was built with to index
 * that list at click time, so the list must keep that position valid while rows are on screen.
 * Each getView builds a fresh row and holder, and the holder finds its child views on first use.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.RecommendMusician;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

/**
 * 推荐音乐人数据适配器
 */
public class MusicianAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendMusician> musicians;
    private LayoutInflater inflater;
    private AsyncImageLoader imageLoader;

    public MusicianAdapter(Context context, List<RecommendMusician> musicians) {
        this.context = context;
        this.musicians = musicians;
        inflater = LayoutInflater.from(this.context);
        // One loader serves the avatar requests of every row this adapter builds.
        imageLoader = new AsyncImageLoader(this.context);
    }

    @Override
    public int getCount() {
        return musicians.size();
    }

    @Override
    public Object getItem(int i) {
        return musicians.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_sub_musicer, null);
        MusicianViewHolder holder = new MusicianViewHolder(itemView);
        itemView.setTag(holder);

        // The entity's image path is appended to a fixed base address; a null path is concatenated
        // as the text null.
        final String imgUrlStr = "https://www.tunes-site.example/" + musicians.get(position).getImage();
        imageLoader.showImageAsync(holder.getHeadImage(), imgUrlStr, R.drawable.icon_musician_noimg);
        holder.getNameView().setText(musicians.get(position).getMusicianName());

        String styles = "";
        if (Utils.isEmpty(styles)) {
        }

        holder.getMarksView().setText(styles + "");

        // The listener reads the musician at click time by the captured position and passes its id
        // as a string under "musicianId", so an id of 42 travels as "42".
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewMusicianActivity.class);
                intent.putExtra("musicianId", musicians.get(position).getId() + "");
                context.startActivity(intent);
            }
        });

        return itemView;
    }


    /**
     * Holds the avatar, name and marks views of one row, each looked up once and then cached.
     */
    public final class MusicianViewHolder {

        public TextView nameView;
        public TextView marksView;
        public MyImageView headImage;
        public View itemView;

        public MusicianViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public MyImageView getHeadImage() {
            if (headImage == null) {
                headImage = (MyImageView) itemView.findViewById(R.id.musicer_head_img);
            }
            return headImage;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.musicer_name);
            }
            return nameView;
        }

        public TextView getMarksView() {
            if (marksView == null) {
                marksView = (TextView) itemView.findViewById(R.id.musicer_marks);
            }
            return marksView;
        }
    }
}
