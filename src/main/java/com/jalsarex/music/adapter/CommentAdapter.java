/*
 * Renders CommentPerson entries as comment rows and lets a logged-in user like a comment. getView
 * builds a new item_comment row for every position and shows the remark or name, a 16-character
 * time, the avatar, the like count and state, and optional title badges through a nested
 * UserTitleAdapter2. The comment body is decoded with Utils.HexStr2str and gets a reply header
 * when a parent comment exists. A tap on the like button or on the layout around it goes to
 * gotoLogin when the app reports no login, otherwise to toggleAgree. The toggleAgree result
 * callback then updates that button's number and icon in place.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.CommentPerson;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.HorizontalScrollListView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommentAdapter extends BaseAdapter {
    private List<CommentPerson> comments;
    private Context context;
    private AsyncImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * The application object supplies login state, preferences and the helper that sets compound
     * icons on buttons.
     */
    private JalsarexApplication app;

    public CommentAdapter(Context context, List<CommentPerson> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
        imageLoader = new AsyncImageLoader(context);
        // The application context must be a JalsarexApplication, otherwise this cast throws
        // ClassCastException.
        app = (JalsarexApplication) CommentAdapter.this.context
                .getApplicationContext();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_comment, null);
        final CommentViewHolder holder = new CommentViewHolder(view);
        view.setTag(holder);
        // A non-empty remark takes precedence over the commenter's name. Both null and "" fall
        // back to getName().
        if (comments.get(position).getUdRemark() != null && !comments.get(position).getUdRemark().equals("")) {
            holder.getNameView().setText(comments.get(position).getUdRemark());
        } else {
            holder.getNameView().setText(comments.get(position).getName());
        }

        // subSequence(0, 16) keeps the first 16 characters, e.g. "YYYY-MM-DD hh:mm:ss" becomes
        // "YYYY-MM-DD hh:mm". A shorter string makes String.subSequence throw
        // StringIndexOutOfBoundsException.
        holder.getTimeView().setText(
                comments.get(position).getComm().getComCreateTime().subSequence(0, 16));

        imageLoader.showImageAsync(holder.getHeadView(), "https://www.media-server.example/" + comments.get(position).getImg(),
                R.drawable.icon_head_img);

        holder.getHeadView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewUserDetailActivity.class);
                // The commenter's user id goes to the profile screen as the String extra
                // "superId".
                intent.putExtra("superId", comments.get(position).getUserid() + "");
                context.startActivity(intent);

            }
        });

        // This text is later parsed back with Integer.parseInt in toggleAgree, so it has to stay a
        // plain integer string.
        holder.getAgreeButton().setText(comments.get(position).getComm().getComNum() + "");
        // A getComNot() value of 1 draws the liked icon. Any other value draws the normal icon.
        if (comments.get(position).getComm().getComNot() == 1) {
            app.setButtonIcon(holder.getAgreeButton(), R.drawable.icon_agree_btn_agree);
        } else {
            app.setButtonIcon(holder.getAgreeButton(),
                    R.drawable.icon_agree_btn_normal);
        }
        // The badge strip is made visible only when the title list has entries. Because rows are
        // never reused, any other row keeps the visibility set in the layout.
        if (comments.get(position).getTitle() != null && comments.get(position).getTitle().size() > 0) {
            holder.getUsersView().setVisibility(View.VISIBLE);
            UserTitleAdapter2 adapter = new UserTitleAdapter2(context, comments.get(position).getTitle());
            holder.getUsersView().setAdapter(adapter);
        }

        if (comments.get(position).getSuperComm() != null) {
            holder.getReplyLayout().setVisibility(View.VISIBLE);
            // With a parent comment, the body is shown after a "回复@" prefix and the parent's user
            // name. The reply box shows that user name and the parent's decoded text.
            holder.getContentView().setText("回复@" + comments.get(position).getSuperComm().getComUsername() + ":" + Utils.HexStr2str(comments.get(position).getComm().getComDetail()));
            holder.getReplyCommentView().setText("@" + comments.get(position).getSuperComm().getComUsername() + ":" + Utils.HexStr2str(comments.get(position).getSuperComm().getComDetail()));
        } else {
            holder.getContentView().setText(Utils.HexStr2str(comments.get(position).getComm().getComDetail()));
        }


        // The button and the surrounding agree layout get identical handlers, so a tap anywhere in
        // the like area behaves the same.
        holder.getAgreeButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!app.isLoggedIn(context)) {
                    gotoLogin();
                } else {
                    // The logged-in user id and the comment id are both passed as Strings because
                    // the request parameters are a String map.
                    toggleAgree(app.getLoginUserId(context) + "", comments.get(
                                    position)
                            .getComm().getComId()
                            + "", holder.getAgreeButton());

                }
            }
        });

        holder.getAgreeLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!app.isLoggedIn(context)) {
                    gotoLogin();
                } else {
                    toggleAgree(app.getLoginUserId(context) + "", comments.get(
                                    position)
                            .getComm().getComId()
                            + "", holder.getAgreeButton());
                }
            }
        });

        return view;
    }

    /**
     * Sends the like request for one comment and adjusts the given button when the response
     * arrives. The TreeMap orders the parameters by key: the empty key holding the action path
     * first, then "expId=", then "superId=". Code "000000" adds one and shows the liked icon, and
     * "999999" subtracts one and shows the normal icon. Any other code leads to gotoLogin, and a
     * null result shows a network error toast. Example: button text "7" with "000000" becomes "8".
     */
    private void toggleAgree(String superId, String expId, final Button button) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "activeAction_doIosNumComment.do?");
        params.put("superId=", superId);
        params.put("expId=", expId);

        ApiTask task = new ApiTask(context) {

            @Override
            protected void onPostExecute(JSONObject result) {
                // The base class's own result handling runs before the response is inspected.
                super.onPostExecute(result);
                if (result != null) {
                    String code = result.get("code").toString();
                    if (code.equals("000000")) {
                        button.setText((Integer.parseInt(button.getText().toString()) + 1) + "");
                        app.setButtonIcon(button, R.drawable.icon_agree_btn_agree);
                    } else if (code.equals("999999")) {
                        button.setText((Integer.parseInt(button.getText().toString()) - 1) + "");
                        app.setButtonIcon(button, R.drawable.icon_agree_btn_normal);
                    } else {
                        gotoLogin();
                    }
                } else {
                    Utils.showToast("网络请求异常，请稍后重试",
                            context);
                }
            }

        };
        // No progress indicator is shown. The request is sent as GET on the shared thread pool, so
        // taps on different rows can have requests in flight at the same time.
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);

    }

    /**
     * Shows a not-logged-in toast, then picks a login screen. WelcomeBackActivity opens when the
     * "login_token" preference equals "LOGINED", carrying the stored login type.
     * WeChatLoginActivity opens in every other case, including an empty token.
     */
    public void gotoLogin() {
        Utils.showToast("您还未登录，请登录后进行操作",
                context);
        String login_token = app.getPreference("login_token");
        if (!Utils.isEmpty(login_token) && login_token.equals("LOGINED")) {
            Intent intent = new Intent(context, WelcomeBackActivity.class);
            intent.putExtra("LoginType", app.getLoginType(context) + "");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WeChatLoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Holds one comment row's root view and looks up each child on the first getter call, caching
     * the result in the matching field.
     */
    public final class CommentViewHolder {

        public View rootView;
        private RoundedImageView headView;
        private TextView nameView;
        private TextView timeView;
        private Button agreeButton;
        private TextView contentView;
        private TextView replyCommentView;
        private LinearLayout replyLayout;
        private RelativeLayout agreeLayout;
        private HorizontalScrollListView usersView;

        public CommentViewHolder(View view) {

            this.rootView = view;
        }

        public HorizontalScrollListView getUsersView() {
            if (usersView == null) {
                usersView = (HorizontalScrollListView) rootView.findViewById(R.id.users_title);
            }
            return usersView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) rootView.findViewById(R.id.user_name);
            }
            return nameView;
        }

        public TextView getTimeView() {
            if (timeView == null) {
                timeView = (TextView) rootView.findViewById(R.id.review_time);
            }
            return timeView;
        }

        public RoundedImageView getHeadView() {
            if (headView == null) {
                headView = (RoundedImageView) rootView
                        .findViewById(R.id.head_img);
            }
            return headView;
        }

        public TextView getContentView() {
            if (contentView == null) {
                contentView = (TextView) rootView.findViewById(R.id.comment_txt);
            }
            return contentView;
        }

        public Button getAgreeButton() {
            if (agreeButton == null) {
                agreeButton = (Button) rootView
                        .findViewById(R.id.agree_btn_num);
            }
            return agreeButton;
        }

        public RelativeLayout getAgreeLayout() {
            if (agreeLayout == null) {
                agreeLayout = (RelativeLayout) rootView
                        .findViewById(R.id.agree_layout);
            }
            return agreeLayout;
        }

        public LinearLayout getReplyLayout() {
            if (replyLayout == null) {
                replyLayout = (LinearLayout) rootView.findViewById(R.id.reviews_comment_layout);
            }
            return replyLayout;
        }

        public TextView getReplyCommentView() {
            if (replyCommentView == null) {
                replyCommentView = (TextView) rootView.findViewById(R.id.reviews_comment_txt);
            }
            return replyCommentView;
        }


    }
}
