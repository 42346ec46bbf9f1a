/*
 * Binds a list of broadcast subjects to list rows, each row showing the subject's title. getView
 * builds a fresh row and ViewHolder on every call rather than reusing the recycled view, and
 * stores the holder in the row's tag. The holder finds child views lazily under the row root and
 * caches them.
 */
package com.jalsarex.music.adapter2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class BroadCastAdapter extends BaseAdapter {
    /**
     * Public and read directly for the row count, so callers can replace or edit it and then call
     * notifyDataSetChanged.
     */
    public List<BroadCastSubject> topics;
    public AsyncImageLoader imageLoader;
    private JalsarexApplication app;
    private List<TMusic> musicList;
    private AnimationDrawable playAnimation;

    public BroadCastAdapter(List<BroadCastSubject> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // The recycled view passed in is discarded and a new row is inflated every time, so each
        // bind pays for inflation and a new ViewHolder.
        view = View.inflate(parent.getContext(), R.layout.item_topic_broadcast, null);
        final ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        // Guards against a position past the end of the list; in that case the row is returned
        // with the layout's default text.
        if (position < topics.size()) {
            imageLoader = new AsyncImageLoader(parent.getContext());
            app = (JalsarexApplication) parent.getContext().getApplicationContext();
            final BroadCastSubject subject = topics.get(position);

            holder.getName().setText(subject.getTitle());
        }
        return view;
    }

    private void togglePlay(List<MusicDo> musicDoList, String subjectId, Button playButton) {
        musicList = app.getPlayList();
        if (musicList != null && musicList.get(0).getMusicid() == musicDoList.get(0).getId()) {
            // 同一个列表
            if (JalsarexApplication.playerBinder.isPlaying()) {
                JalsarexApplication.playerBinder.pausePlayback();
                playButton.setBackgroundResource(R.drawable.icon_new_music_play);
                playAnimation.stop();
            } else {
                // Resumes the paused track where it stopped.
                JalsarexApplication.playerBinder.resumeAt(0);
                playButton.setBackgroundResource(R.drawable.music_list_play_l);
                playAnimation = (AnimationDrawable) playButton.getBackground();
                playAnimation.start();
            }
        } else {
            if (app.saveMusicList(musicDoList, "special_" + subjectId)) {
                musicList = app.getPlayList();
                JalsarexApplication.playerBinder.playAt(0, 0);
                playButton.setBackgroundResource(R.drawable.music_list_play_l);
                playAnimation = (AnimationDrawable) playButton.getBackground();
                playAnimation.start();
            }
        }
        playAnimation.setLevel(7);
    }

    /**
     * Each getter finds its view once under the row root and returns the cached view on later
     * calls.
     */
    public final class ViewHolder {
        private View root;
        private MyImageView pic;
        private LinearLayout playAllLayout;
        private Button playAllBtn;
        private TextView name;

        public ViewHolder(View view) {
            root = view;
        }

        public MyImageView getPic() {
            if (pic == null) {
                pic = (MyImageView) root.findViewById(R.id.new_topic_pic);
            }
            return pic;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) root.findViewById(R.id.new_topic_name);
            }
            return name;
        }

        public LinearLayout getPlayAllLayout() {
            if (playAllLayout == null) {
                playAllLayout = (LinearLayout) root.findViewById(R.id.play_all_btn_layout);
            }
            return playAllLayout;
        }

        public Button getPlayAllBtn() {
            if (playAllBtn == null) {
                playAllBtn = (Button) root.findViewById(R.id.play_all_btn);
            }
            return playAllBtn;
        }
    }
}
