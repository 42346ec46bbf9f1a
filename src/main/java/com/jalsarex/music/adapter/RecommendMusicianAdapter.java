/*
 * Shows musicians the user does not follow as selectable rows, keeping the selection in the
 * activity's selectedUserIds list, which this adapter and the activity share. Each row shows an
 * avatar, a nickname and a marks line built from the musician's styles and labels. Tapping a row
 * toggles a dot and adds or removes that musician's user id as a string. The dot's tag, "0" for
 * selected and "1" for not, mirrors membership in the list and is reset from it each time getView
 * runs, so the list stays the source of truth across redraws.
 */
package com.jalsarex.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.UnConcernMusicianActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

/**
 * 未关注的音乐人适配器
 *
 */

public class RecommendMusicianAdapter extends BaseAdapter {
    /**
     * Kept as the concrete activity type because getView reads and changes that activity's public
     * selectedUserIds list.
     */
    private UnConcernMusicianActivity activity;
    private List<RmdSingerList> musicians;
    private LayoutInflater inflater;
    private AsyncImageLoader imageLoader;
    private JalsarexApplication app;

    public RecommendMusicianAdapter(UnConcernMusicianActivity activity, List<RmdSingerList> musicians) {
        this.activity = activity;
        this.musicians = musicians;
        imageLoader = new AsyncImageLoader(activity);
        app = (JalsarexApplication) this.activity.getApplicationContext();
        inflater = LayoutInflater.from(this.activity);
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
        View itemView = inflater.inflate(R.layout.item_recommend_musician, null);
        final RecommendMusicianViewHolder holder = new RecommendMusicianViewHolder(itemView);
        itemView.setTag(holder);

        // A null or empty image path uses the local default head image with no network request;
        // otherwise the path is appended to the fixed base address.
        if (musicians.get(position).getUdImgurl() == null || musicians.get(position).getUdImgurl().equals("")) {
            holder.getHeadImage().setImageResource(R.drawable.icon_head_img);
        } else {
            final String imgUrlStr = "https://www.tunes-site.example/" + musicians.get(position).getUdImgurl();
            imageLoader.showImageAsync(holder.getHeadImage(), imgUrlStr, R.drawable.icon_musician_noimg);
        }
        holder.getNameView().setText(musicians.get(position).getUdNickname());

        // Styles marked "one" come first with no separator, then every other style and then every
        // label, each preceded by a full-width comma. With styles A marked "one" and B marked
        // "two" plus label C, the text is "A，B，C"; with no "one" style it begins with the comma,
        // such as "，B，C".
        String styles = "";
        for (int i = 0; i < musicians.get(position).getMusUser().getMusUserStyles().size(); i++) {
            if (musicians.get(position).getMusUser().getMusUserStyles().get(i).getUsMark().equals("one")) {
                styles = styles + musicians.get(position).getMusUser().getMusUserStyles().get(i).getUsName();
            }
        }
        for (int i = 0; i < musicians.get(position).getMusUser().getMusUserStyles().size(); i++) {
            if (!musicians.get(position).getMusUser().getMusUserStyles().get(i).getUsMark().equals("one")) {
                styles = styles + "，" + musicians.get(position).getMusUser().getMusUserStyles().get(i).getUsName();
            }
        }
        for (int i = 0; i < musicians.get(position).getMusUser().getMusUserLables().size(); i++) {
            styles = styles + "，" + musicians.get(position).getMusUser().getMusUserLables().get(i).getUlName();
        }

        holder.getMarksView().setText(styles + "");

        // Because the avatar has its own click listener, taps on it are handled there and do not
        // toggle the row's selection.
        holder.getHeadImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMusicianSelected(position);
            }
        });

        // The user id is turned into a string so that contains compares it with the stored strings
        // by text; this keeps the dot and tag matching the list each time the row is built.
        if (activity.selectedUserIds.contains(musicians.get(position).getMusUser().getUserId() + "")) {
            holder.getSelectDot().setVisibility(View.VISIBLE);
            holder.getSelectDot().setTag("0");
        } else {
            holder.getSelectDot().setVisibility(View.INVISIBLE);
            holder.getSelectDot().setTag("1");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag "1" means not selected, so this branch shows the dot, flips the tag to "0"
                // and appends the id to the shared list.
                if (holder.getSelectDot().getTag().equals("1")) {
                    holder.getSelectDot().setVisibility(View.VISIBLE);
                    holder.getSelectDot().setTag("0");
                    activity.selectedUserIds.add(musicians.get(position).getMusUser().getUserId() + "");
                } else {
                    holder.getSelectDot().setVisibility(View.INVISIBLE);
                    holder.getSelectDot().setTag("1");

                    // Each match removes the id by value through the String overload of remove,
                    // not by index.
                    for (int i=0; i<activity.selectedUserIds.size(); i++) {
                        if ((musicians.get(position).getMusUser().getUserId() + "").equals(activity.selectedUserIds.get(i))) {
                            activity.selectedUserIds.remove(musicians.get(position).getMusUser().getUserId() + "");
                        }
                    }

                }
            }
        });

        return itemView;
    }

    private void onMusicianSelected(int position) {
    }

    /**
     * Holds one row's views, each found on first use and cached after that.
     */
    public final class RecommendMusicianViewHolder {

        public TextView nameView;
        public TextView marksView;
        public MyImageView headImage;
        public Button actionButton;
        public View itemView;

        private RelativeLayout guessLayout;
        private ImageView selectDot;

        public RecommendMusicianViewHolder(View itemView) {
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

        public Button getActionButton() {
            if (actionButton == null) {
                actionButton = (Button) itemView.findViewById(R.id.music_main_btn);
            }
            return actionButton;
        }

        public RelativeLayout getGuessLayout() {
            if (guessLayout == null) {
                guessLayout = (RelativeLayout) itemView.findViewById(R.id.guess_u_like_layout);
            }
            return guessLayout;
        }

        public ImageView getSelectDot() {
            if (selectDot == null) {
                selectDot = (ImageView) itemView.findViewById(R.id.ic_select_dot);
            }
            return selectDot;
        }

    }
}
