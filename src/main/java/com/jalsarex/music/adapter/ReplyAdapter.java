/*
 * Shows at most the first two replies under a Dynamics item, each as one styled line: the
 * replier's name, an optional " 回复 @" target, then the comment text. getView builds that line as a
 * SpannableString with colored name spans. It also wires the name views to open
 * NewUserDetailActivity for the replier or for the user being replied to. ReplyHolder finds each
 * child view once and caches it.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.CommentPerson;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    private Context context;
    private List<CommentPerson> replies;
    private Dynamics dynamics;

    @Override
    public Object getItem(int position) {
        // Passes straight to getCommentAt, so it reads the full list without the two-row cap.
        return getCommentAt(position);
    }

    public ReplyAdapter(Context context, @NonNull List<CommentPerson> replies, Dynamics dynamics) {
        this.context = context;
        this.replies = replies;
        this.dynamics = dynamics;
    }

    @Override
    public int getCount() {
        // Caps the row count at two: a list of 5 gives 2, a list of 1 gives 1 and an empty list
        // gives 0.
        return replies.size() <= 2 ? replies.size() : 2;
    }

    public CommentPerson getCommentAt(int index) {
        // There is no bounds check; getCount keeps ListView positions at 0 and 1.
        return replies.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_evaluatereply, null);
            view.setTag(new ReplyHolder(view));
        }
        final ReplyHolder holder = (ReplyHolder) view.getTag();

        final CommentPerson commentPerson = getCommentAt(position);

        SpannableString spannableString;
        // With no super comment the line reads "name:detail".
        if (commentPerson.getSuperComm() == null) {
            spannableString = new SpannableString(commentPerson.getComm()
                    .getComUsername()
                    + ":"
                    + Utils.HexStr2str(commentPerson.getComm().getComDetail()));
            // The end is one past the name, so the span colors the name and the colon; for "Ann"
            // it covers [0, 4), which is "Ann:".
            spannableString.setSpan(new ForegroundColorSpan(0xFF436EA0), 0, commentPerson.getComm()
                            .getComUsername().length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            spannableString = new SpannableString(commentPerson.getComm()
                    .getComUsername()
                    + " 回复 @"
                    + commentPerson.getSuperComm().getComUsername()
                    + ":"
                    + Utils.HexStr2str(commentPerson.getComm().getComDetail()));
            // Only the name is colored here, [0, length), because the separator comes next.
            spannableString.setSpan(new ForegroundColorSpan(0xFF436EA0), 0, commentPerson.getComm()
                            .getComUsername().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The separator " 回复 @" has five characters, so the '@' sits at name length + 4, and
            // the span runs through the target name and stops before the colon. For "Ann" replying
            // to "Bo" it covers [7, 10), which is "@Bo".
            spannableString.setSpan(
                    new ForegroundColorSpan(0xFF436EA0),
                    commentPerson.getComm().getComUsername().length() + 4,
                    commentPerson.getComm().getComUsername().length() + 4 + commentPerson
                            .getSuperComm().getComUsername().length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.getCommentText().setText(spannableString);
        // Limits the combined line to two lines on screen.
        holder.getCommentText().setMaxLines(2);
        holder.getReply().setText(commentPerson.getComm().getComUsername());

        if (commentPerson.getSuperComm() != null) {
            // The super comment view gets the "name 回复 @target:" prefix only when there is a
            // target.
            holder.getSuperComment().setText(commentPerson.getComm().getComUsername() + " 回复 @" + commentPerson.getSuperComm().getComUsername() + ":");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.getReply().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewUserDetailActivity.class);
                // The replier's user id goes into a String extra named "superId"; concatenating
                // with "" turns it into text.
                intent.putExtra("superId", "" + commentPerson.getComm().getComUserid());
                context.startActivity(intent);
            }
        });

        // A top-level reply has no super comment, so a tap here then does nothing.
        holder.getSuperComment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentPerson.getSuperComm() == null) {
                    return;
                }
                Intent intent = new Intent(context, NewUserDetailActivity.class);
                intent.putExtra("superId", "" + commentPerson.getSuperComm().getComUserid());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Holds the row's root view and fills each child field the first time its getter is called.
     */
    static class ReplyHolder {
        public View root;
        public TextView reply;
        public TextView comment;
        public TextView superComment;


        public ReplyHolder(View root) {
            this.root = root;
        }

        private TextView getReply() {
            if (reply == null) {
                reply = (TextView) root.findViewById(R.id.tv_reply);
            }
            return reply;
        }

        private TextView getSuperComment() {
            if (superComment == null) {
                superComment = (TextView) root.findViewById(R.id.super_comm);
            }
            return superComment;
        }

        private TextView getCommentText() {
            if (comment == null) {
                comment = (TextView) root.findViewById(R.id.comment_txt);
            }
            return comment;
        }
    }
}
