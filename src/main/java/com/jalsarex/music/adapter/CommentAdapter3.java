/*
 * Shows a list of CommentList entries, each row holding a user name, time, comment text and agree
 * count, and lets the user agree to a comment. getView builds each row's views through a
 * CommentHolder. A tap on the agree area updates that row's count and icon at once and calls
 * postCommentAgree, which sends the logged-in user id and the comment id through a GET ApiTask.
 * The avatar URL comes from the single avatarPath passed to the constructor, so every row requests
 * the same image.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.CommentList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommentAdapter3 extends BaseAdapter {
    private List<CommentList> comments;
    private LayoutInflater inflater;
    private Context context;
    private JalsarexApplication app;


    /**
     * One path for the whole adapter, appended to the fixed host in getView.
     */
    private String avatarPath;
    public CommentAdapter3(Context context, String avatarPath, List<CommentList> comments) {
        super();

        this.context = context;
        this.comments = comments;
        this.avatarPath = avatarPath;
        inflater = LayoutInflater.from(this.context);
        app = (JalsarexApplication) this.context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is never reused, so each row
        // gets a new CommentHolder.
        View v = inflater.inflate(R.layout.item_comment, null);
        final CommentHolder holder = new CommentHolder(v);
        v.setTag(holder);
        holder.getUserName().setText(comments.get(position).getComUsername());
        // Keeps the first 16 characters of the creation time; the string must have at least 16
        // characters, or subSequence throws.
        holder.getReviewTime().setText(comments.get(position).getComCreateTime().subSequence(0, 16));
        // The stored detail is passed through Utils.HexStr2str before display.
        holder.getCommentText().setText(Utils.HexStr2str(comments.get(position).getComDetail()));
        holder.getAgreeNum().setText("" + comments.get(position).getComNum());

        Picasso.with(this.context).load("https://www.sample-site.example/" + this.avatarPath).into(holder.getHeadImage());
        // The head image is loaded and then set invisible right away, so it stays hidden while the
        // row is shown.
        holder.getHeadImage().setVisibility(View.INVISIBLE);

        holder.getAgreeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown number comes from the stored comNum, not from the text, so repeated
                // taps keep showing comNum + 1 and the list entry itself does not change.
                holder.getAgreeNum().setText("" + (comments.get(position).getComNum() + 1));
                holder.getAgreeIcon().setImageResource(R.drawable.icon_agree_btn_agree);
                // Sends the user id from the application object and this row's comment id, both
                // turned into strings.
                postCommentAgree("" + app.getLoginUserId(context), "" + comments.get(position).getComId());
            }
        });
        return v;
    }

    private void postCommentAgree(String superId, String expId) {
        // TreeMap orders entries by key, so they come out as the empty key, then "expId=", then
        // "superId=" ('e' sorts before 's'), whatever order they were put in.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "activeAction_doIosNumComment.do?");
        params.put("superId=", superId);
        params.put("expId=", expId);
        ApiTask task = new ApiTask(context) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result.get("data") != null)
                    return;
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
        task.setShowProgress(false);
    }

    /**
     * Looks each child view up on first access and caches it, so later calls on the same holder
     * skip findViewById.
     */
    public final class CommentHolder {
        public View root;
        private RoundedImageView headImage;

        private TextView userName;
        private TextView reviewTime;
        private TextView commentText;
        private RelativeLayout agreeLayout;
        private ImageView agreeIcon;
        private TextView agreeNum;


        public CommentHolder(View root) {
            this.root = root;
        }

        public TextView getUserName() {
            if (userName == null) {
                userName = (TextView) root.findViewById(R.id.user_name);
            }
            return userName;
        }

        public TextView getReviewTime() {
            if (reviewTime == null) {
                reviewTime = (TextView) root.findViewById(R.id.review_time);
            }
            return reviewTime;
        }

        public RoundedImageView getHeadImage() {
            if (headImage == null) {
                headImage = (RoundedImageView) root
                        .findViewById(R.id.head_img);
            }
            return headImage;
        }

        public TextView getCommentText() {
            if (commentText == null) {
                commentText = (TextView) root.findViewById(R.id.comment_txt);
            }
            return commentText;
        }

        public TextView getAgreeNum() {
            if (agreeNum == null) {
                agreeNum = (TextView) root.findViewById(R.id.agree_num);
            }
            return agreeNum;
        }

        public RelativeLayout getAgreeLayout() {
            if (agreeLayout == null) {
                agreeLayout = (RelativeLayout) root.findViewById(R.id.agree_layout);
            }
            return agreeLayout;
        }

        public ImageView getAgreeIcon() {
            if (agreeIcon == null) {
                agreeIcon = (ImageView) root.findViewById(R.id.agree_icon);
            }
            return agreeIcon;
        }
    }
}
