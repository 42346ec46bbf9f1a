/*
 * Builds the rows of a notification list that tells the user how many new comments or messages
 * their content has received. Each MessageReplay's type picks one of several sentence templates,
 * and getView builds the sentence from the stored user name, the reply content and the reply
 * count, then greys the fixed connecting words with ForegroundColorSpans placed by character
 * offsets. The reply time goes into the time view, the avatar and name views are hidden, and a red
 * dot marks unread replies. Views inside each freshly inflated row are found lazily through
 * MessageReplyViewHolder.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MessageReplay;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class MessageReplyAdapter extends BaseAdapter {

    public Context context;
    public AsyncImageLoader imageLoader;
    public LayoutInflater inflater;
    public List<MessageReplay> replies;
    /**
     * This name starts every sentence, and all span offsets are measured from its length, so it
     * must be non-null.
     */
    private String userName;

    public MessageReplyAdapter(Context context, List<MessageReplay> replies,String userName) {
        this.context = context;
        this.replies = replies;
        this.userName = userName;
        imageLoader = new AsyncImageLoader(this.context);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The row count follows the list passed in, which is held by reference.
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no state carries
        // over from another position.
        View itemview = inflater.inflate(R.layout.item_replay, null);
        MessageReplyViewHolder holder = new MessageReplyViewHolder(itemview);
        itemview.setTag(holder);
        // The layout's avatar and user-name views are not used for these rows and are hidden on
        // each bind.
        holder.getUserNameView().setVisibility(View.GONE);
        holder.getUserImage().setVisibility(View.GONE);
        // Every field below is read through getReply(), so each MessageReplay is expected to carry
        // a reply object.
        holder.getTimeView().setText(replies.get(position).getReply().getReplyTime());
        // This span is shared by the branches, but each branch attaches it only once, to the last
        // three characters of its sentence.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
        if (replies.get(position).getType() == 0) {//my status be replied
            // The prefix is a space plus five characters, so the span from userName.length() to +6
            // greys exactly " 的更新动态" and leaves the name in the default colour.
            String userNameStr = userName+" 的更新动态";
            String str = userNameStr+replies.get(position).getReply().getReplyContent()+"有了"+replies.get(position).getReply().getReplyNum()+"条评论";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length(), userName.length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The tail of str is "有了" + count + "条评论"; with a two-digit count such as 12 it is
            // seven characters long, so -7..-5 covers "有了", while a one-digit count makes it six
            // characters and -6..-4 covers the same word.
            if (replies.get(position).getReply().getReplyNum()>=10){
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-7, str.length()-5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-6, str.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Greys the trailing "条评论", which is the last three characters whatever the count.
            spannableStringBuilder.setSpan(colorSpan, str.length()-3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getDetailView().setText(spannableStringBuilder);
        } else if (replies.get(position).getType() == 1) {//my album be replied
            String userNameStr = userName+" 的专辑 ";
            String str = userNameStr+replies.get(position).getReply().getReplyContent()+"有了"+replies.get(position).getReply().getReplyNum()+"条评论";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            // The label " 的专辑 " is four characters (space, two characters, space), so this span
            // greys exactly that label; the music, activity and fallback branches use labels of
            // the same length with the same offsets.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length(), userName.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (replies.get(position).getReply().getReplyNum()>=10){
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-7, str.length()-5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-6, str.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.setSpan(colorSpan, str.length()-3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getDetailView().setText(spannableStringBuilder);
        } else if (replies.get(position).getType() == 2) {//my music be replied
            String userNameStr = userName+" 的音乐 ";
            String str = userNameStr+replies.get(position).getReply().getReplyContent()+"有了"+replies.get(position).getReply().getReplyNum()+"条评论";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length(), userName.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (replies.get(position).getReply().getReplyNum()>=10){
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-7, str.length()-5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-6, str.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.setSpan(colorSpan, str.length()-3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getDetailView().setText(spannableStringBuilder);
        } else if (replies.get(position).getType() == 3) {//my performance be replied
            String userNameStr = userName+" 的活动 ";
            String str = userNameStr+replies.get(position).getReply().getReplyContent()+"有了"+replies.get(position).getReply().getReplyNum()+"条评论";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length(), userName.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (replies.get(position).getReply().getReplyNum()>=10){
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-7, str.length()-5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-6, str.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.setSpan(colorSpan, str.length()-3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getDetailView().setText(spannableStringBuilder);
        } else if (replies.get(position).getType() == 4) {//my message board content be replied
            // This template has no reply content: it reads name + " 的留言板有了" + count + "条留言".
            String userNameStr = userName+" 的留言板有了"+replies.get(position).getReply().getReplyNum()+"条留言";
            String str = userNameStr;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length(), userName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Counted from the end of the name, offsets 0..2 are " 的" and 5..7 are "有了", so "留言板"
            // and the count keep the default colour, and the trailing "条留言" is greyed on the next
            // line.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length()+5, userName.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(colorSpan, str.length()-3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getDetailView().setText(spannableStringBuilder);
        }else {//my theme be replied
            String userNameStr = userName+" 的专题 ";
            String str = userNameStr+replies.get(position).getReply().getReplyContent()+"有了"+replies.get(position).getReply().getReplyNum()+"条评论";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), userName.length(), userName.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (replies.get(position).getReply().getReplyNum()>=10){
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-7, str.length()-5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-6, str.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.setSpan(colorSpan, str.length()-3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getDetailView().setText(spannableStringBuilder);
        }

        // A status of 0 shows the red unread dot; any other value hides it with INVISIBLE, which
        // keeps its space so the row layout does not shift.
        if (replies.get(position).getReply().getReplyStatus() == 0) {//unread
            holder.getStatusView().setVisibility(View.VISIBLE);
            holder.getStatusView().setBackgroundColor(Color.RED);
        } else {
            holder.getStatusView().setVisibility(View.INVISIBLE);
        }
        return itemview;
    }

    /**
     * Caches each child view on its first lookup, so a getter returns the same view object for the
     * life of its row.
     */
    public class MessageReplyViewHolder {
        private RoundedImageView userImage;
        private TextView userNameView;
        private TextView timeView;
        private TextView titleView;
        private TextView detailView;
        private TextView musicerNameView;
        private CircleView statusView;
        private View itemView;

        public MessageReplyViewHolder(View contentView) {
            this.itemView = contentView;
        }

        public RoundedImageView getUserImage() {
            if (userImage == null) {
                userImage = (RoundedImageView) itemView.findViewById(R.id.user_img);
            }
            return userImage;
        }

        public TextView getUserNameView() {
            if (userNameView == null) {
                userNameView = (TextView) itemView.findViewById(R.id.user_name);
            }
            return userNameView;
        }

        public TextView getTimeView() {
            if (timeView == null) {
                timeView = (TextView) itemView.findViewById(R.id.letter_time_marks);
            }
            return timeView;
        }

        public TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) itemView.findViewById(R.id.message_title_txt);
            }
            return titleView;
        }

        public TextView getDetailView() {
            if (detailView == null) {
                detailView = (TextView) itemView.findViewById(R.id.message_detail_txt);
            }
            return detailView;
        }

        public CircleView getStatusView() {
            if (statusView == null) {
                statusView = (CircleView) itemView.findViewById(R.id.message_status);
            }
            return statusView;
        }

        public TextView getMusicerNameView(){
            if (musicerNameView==null){
                musicerNameView = (TextView) itemView.findViewById(R.id.musicer_name);
            }
            return musicerNameView;
        }
    }
}
