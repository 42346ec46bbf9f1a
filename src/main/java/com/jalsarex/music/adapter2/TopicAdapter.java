/*
 * Shows topics as list rows with a title, content text, the first image, a tips label and a
 * publish-state label, and opens the topic detail screen when a row is tapped. Each getView
 * inflates a new row and ViewHolder, ignoring the recycled view, and makes a new image loader. The
 * holder's getters look up each child view once and cache it.
 */
package com.jalsarex.music.adapter2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    /**
     * Public list, read directly for the row count and for items.
     */
    public List<BroadCastSubject> topics;
    public AsyncImageLoader imageLoader;

    public TopicAdapter(List<BroadCastSubject> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // The recycled row is discarded, so every bind inflates a new one.
        view = View.inflate(parent.getContext(), R.layout.item_new_main_topic, null);
        final ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        imageLoader = new AsyncImageLoader(parent.getContext());
        // 视图赋值
        final BroadCastSubject topic = topics.get(position);
        holder.getTitle().setText(topic.getTitle());
        holder.getDetail().setText(topic.getContent());
        // The image is requested at 400 by 250 only when the first image's URL is non-null and not
        // empty. Every other case, including an empty image list, shows the placeholder.
        if (topic.getImgDOS() != null && topic.getImgDOS().size() > 0 && topic.getImgDOS().get(0).getImgUrl() != null
                && !Utils.isEmpty(topic.getImgDOS().get(0).getImgUrl().toString())) {
            imageLoader.showImageAsync(holder.getPic(), topic.getImgDOS().get(0).getImgUrl(), R.drawable.icon_reh_room_no_img, 400, 250);
        } else {
            holder.getPic().setImageResource(R.drawable.icon_reh_room_no_img);
        }
        // The comment button shows the topic's tips text, and the collect button shows its publish
        // state turned into a string.
        holder.getCommentBtn().setText(topic.getTips());

        holder.getCollectBtn().setText(topic.getPublishState() + "");

        // 监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入话题详情
                Intent intent = new Intent(parent.getContext(), TopicDetailsActivity.class);
                // The topic id is sent as a string under commId.
                intent.putExtra("commId", topic.getId() + "");
                parent.getContext().startActivity(intent);
            }
        });
        return view;
    }

    public final class ViewHolder {
        private View root;
        private MyImageView pic;
        private TextView title, detail;
        private Button commentBtn, collectBtn;

        public ViewHolder(View view) {
            root = view;
        }

        public MyImageView getPic() {
            if (pic == null) {
                pic = (MyImageView) root.findViewById(R.id.new_topic_pic);
            }
            return pic;
        }

        public TextView getTitle() {
            if (title == null) {
                title = (TextView) root.findViewById(R.id.new_topic_txt);
            }
            return title;
        }

        public TextView getDetail() {
            if (detail == null) {
                detail = (TextView) root.findViewById(R.id.new_topic_detail_txt);
            }
            return detail;
        }

        public Button getCommentBtn() {
            if (commentBtn == null) {
                commentBtn = (Button) root.findViewById(R.id.btn_comment);
            }
            return commentBtn;
        }

        public Button getCollectBtn() {
            if (collectBtn == null) {
                collectBtn = (Button) root.findViewById(R.id.btn_collect);
            }
            return collectBtn;
        }
    }
}
