/*
 * Shows topic subjects as rows with a cover image, a title and either a keyword tag or a category
 * label, and opens the topic detail screen on tap. Unlike the other adapters it reuses convertView
 * and takes the holder from that view's tag, so every branch in getView must set each view's state
 * explicitly or a recycled row keeps values from an earlier topic. The keyword is fixed when the
 * adapter is built and applies to every row.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class TopicAdapter2 extends BaseAdapter {
    private Context context;
    private List<BroadCastSubject> subjects;
    private LayoutInflater inflater;
    private AsyncImageLoader imageLoader;
    /**
     * When non-empty, every row shows it as "#keyword" and hides the category label.
     */
    private String keyWord;

    public TopicAdapter2(Context context, List<BroadCastSubject> subjects, String keyWord) {
        this.context = context;
        this.subjects = subjects;
        this.keyWord = keyWord;
        inflater = LayoutInflater.from(this.context);
        imageLoader = new AsyncImageLoader(context);

    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        TopicViewHolder holder;
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.item_topic_subjects, null);
            holder = new TopicViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            // Relies on the holder having been stored as the tag when this view was first
            // inflated.
            holder = (TopicViewHolder) itemView.getTag();
        }

        final BroadCastSubject topic = subjects.get(position);
        // Only the first image's URL is used, as given with no base prefix; a null or empty image
        // list falls back to the local topic drawable, set explicitly so a recycled row drops its
        // previous cover.
        if (topic.getImgDOS() != null && topic.getImgDOS().size() != 0) {
            imageLoader.showImageAsync(holder.getBackImage(), topic.getImgDOS().get(0).getImgUrl(), R.drawable.icon_topic_img);
        } else {
            holder.getBackImage().setImageResource(R.drawable.icon_topic_img);
        }

        holder.getSubtitleView().setText(topic.getTitle());

        // With keyword "rock" every row shows "#rock"; without a keyword the keyword view is
        // hidden and the category label decides what shows.
        if (Utils.isEmpty(keyWord) || keyWord.equals("")) {
            holder.getKeyWordView().setVisibility(View.GONE);
            // The category label appears only when the topic's custom type is non-empty, and is
            // hidden otherwise so recycled rows don't keep an old label.
            if (Utils.isEmpty(topic.getCustomType()) || topic.getCustomType().equals("")) {
                holder.getClassifyView().setVisibility(View.GONE);
            } else {
                holder.getClassifyView().setVisibility(View.VISIBLE);
                holder.getClassifyView().setText(topic.getCustomType());
            }


        } else {
            holder.getKeyWordView().setText("#" + keyWord);
            holder.getClassifyView().setVisibility(View.GONE);
        }

        // A new listener is set on every bind, capturing this topic, so a recycled row opens the
        // topic it now shows; an id of 7 travels as "7" under "commId".
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TopicDetailsActivity.class);
                intent.putExtra("commId", "" + topic.getId());
                context.startActivity(intent);
            }
        });

        return itemView;
    }

    /**
     * Its getters are private but still callable from the enclosing adapter, since Java lets an
     * outer class reach an inner class's private members.
     */
    public final class TopicViewHolder {
        private View itemView;
        private UseImageView backImage;
        private TextView subtitleView;
        private TextView classifyView;
        private TextView keyWordView;


        public TopicViewHolder(View itemView) {
            this.itemView = itemView;
        }

        private UseImageView getBackImage() {
            if (backImage == null) {
                backImage = (UseImageView) itemView.findViewById(R.id.item_topic_back);
            }
            return backImage;
        }

        private TextView getSubtitleView() {
            if (subtitleView == null) {
                subtitleView = (TextView) itemView.findViewById(R.id.item_subtitle);
            }
            return subtitleView;
        }

        private TextView getKeyWordView() {
            if (keyWordView == null) {
                keyWordView = (TextView) itemView.findViewById(R.id.key_word);
            }
            return keyWordView;
        }

        private TextView getClassifyView() {
            if (classifyView == null) {
                classifyView = (TextView) itemView.findViewById(R.id.classify_word);
            }
            return classifyView;
        }
    }
}
