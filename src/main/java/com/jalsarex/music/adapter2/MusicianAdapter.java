/*
 * Lists musicians with an avatar and a name, and opens NewMusicianActivity for the tapped one.
 * Each getView inflates a new row and starts an asynchronous avatar load through the adapter's
 * AsyncImageLoader. It also attaches a click listener that captures that row's musician.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusMusicianInfoDO;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class MusicianAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MusMusicianInfoDO> musicians;
    private AsyncImageLoader imageLoader;

    public MusicianAdapter(Context context, List<MusMusicianInfoDO> musicians) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.musicians = musicians;
        // One loader is created per adapter and shared by every row it binds.
        imageLoader = new AsyncImageLoader(context);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is not reused, so every call inflates a new row and creates a new holder.
        view = inflater.inflate(R.layout.item_sub_musicer, null);
        MusicianViewHolder holder = new MusicianViewHolder(view);
        view.setTag(holder);
        final MusMusicianInfoDO musician = musicians.get(i);
        // The image address is the musician's image path appended to a fixed base address. The
        // noimg drawable is passed to the loader as the fallback image.
        imageLoader.showImageAsync(holder.getHeadImg(), "https://images.example/" + musician.getImage(), R.drawable.icon_musician_noimg);
        holder.getNameText().setText(musician.getMusicianName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewMusicianActivity.class);
                // The id becomes a string through concatenation, so the receiving activity reads
                // musicianId as a String extra. For example, id 42 is sent as "42".
                intent.putExtra("musicianId",""+musician.getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    public final class MusicianViewHolder {
        public View rootView;
        public MyImageView headImg;
        public TextView nameText;
        public TextView marksText;

        public MusicianViewHolder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * Each getter finds its view on the first call and caches it in the public field for later
         * calls.
         */
        public MyImageView getHeadImg() {
            if (headImg == null) {
                headImg = (MyImageView) rootView.findViewById(R.id.musicer_head_img);
            }
            return headImg;
        }

        public TextView getNameText() {
            if (nameText == null) {
                nameText = (TextView) rootView.findViewById(R.id.musicer_name);
            }
            return nameText;
        }

        public TextView getMarksText() {
            if (marksText == null) {
                marksText = (TextView) rootView.findViewById(R.id.musicer_marks);
            }
            return marksText;
        }
    }
}
