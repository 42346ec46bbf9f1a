/*
 * Lays out a private-message conversation, choosing one row layout for letters of type 1 and
 * another for every other type, and fills each row with avatar, send time and message text. A row
 * is built once per position and kept in a map keyed by that position as a string, so later
 * getView calls for the same position return the stored view and ignore convertView. Because the
 * key is the position alone, rows already built keep their old content if the letters list is
 * later changed or reordered. The holder inner class reads the adapter's list and image loader, so
 * each holder belongs to one adapter.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.PrivateLetter;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateLetterAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PrivateLetter> letters;
    /**
     * Maps position text such as "3" to the holder built for that position; entries are only
     * added, and they live as long as the adapter.
     */
    private Map<String, MessageViewHolder> viewHolderCache;
    AsyncImageLoader imageLoader;

    public PrivateLetterAdapter(Context context, List<PrivateLetter> letters) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.letters = letters;
        viewHolderCache = new HashMap<String, MessageViewHolder>();
        imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public Object getItem(int index) {
        return getLetter(index);
    }

    public PrivateLetter getLetter(int index) {
        return letters.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        PrivateLetter letter = letters.get(index);

        View itemView;
        // A cache hit returns the stored view as it is, without rebinding any data.
        if (viewHolderCache.containsKey(index + "")) {
            itemView = viewHolderCache.get("" + index).itemView;
        } else {
            MessageViewHolder holder;

            // String concatenation never yields null, so this call always sends setAvatar down its
            // URL branch.
            String headString = "https://www.tunes-site.example/" + letter.getSendImg();

            // Type 1 picks the "me" layout and any other type value picks the "other" layout; both
            // branches then set the avatar the same way.
            if (letter.getType() == 1) {
                itemView = inflater.inflate(R.layout.item_send_message_me, null);
                holder = new MessageViewHolder(itemView);
                holder.setAvatar(headString);
            } else {
                itemView = inflater.inflate(R.layout.item_send_message_other, null);
                holder = new MessageViewHolder(itemView);
                holder.setAvatar(headString);
            }

            holder.setSendTime(letter.getLasteTime());
            String chatString = letter.getLasteMsg();
            // Turns each literal backslash-n pair in the stored text into a real line break, so
            // "hi\nthere" as typed characters shows on two lines; a null message would throw here.
            chatString = chatString.replace("\\n", "\n");
            holder.setChatContent(chatString);

            // The holder is stored before returning, so the next request for this position becomes
            // a cache hit.
            viewHolderCache.put(index + "", holder);
            itemView = holder.itemView;
        }

        return itemView;
    }

    private boolean isLongGap(long lastTime, long currentTime) {
        Time time = new Time();
        time.set(Math.abs(lastTime - currentTime));
        return (time.year > 1970 || time.yearDay > 0
                || time.hour > 8 || time.minute > 3);
    }

    /**
     * Finds its views once in the constructor and tags itself onto the row; either layout may lack
     * some of these views, so the setters check for null first.
     */
    public class MessageViewHolder {

        private View itemView;
        private TextView usernameView;
        private TextView chatView;
        private RoundedImageView avatar;

        public MessageViewHolder(View itemView) {
            this.itemView = itemView;
            this.itemView.setTag(this);
            usernameView = (TextView) this.itemView.findViewById(R.id.tv_username);
            // The username label is hidden whenever the layout contains one.
            if (usernameView != null) {
                usernameView.setVisibility(View.GONE);
            }
            chatView = (TextView) this.itemView.findViewById(R.id.tv_chatContent);
            avatar = (RoundedImageView) this.itemView.findViewById(R.id.iv_userHead);
        }

        public void setChatContent(String chatContent) {
            if (chatView != null) {
                chatView.setText(chatContent);
            }
        }

        /**
         * A non-null URL is loaded asynchronously into the rounded avatar. A null URL instead
         * draws the last character of the first letter's sender name as a bitmap, so a sender name
         * ending in "n" gives an avatar showing "n".
         */
        public void setAvatar(String imgUrl) {
            if (avatar != null) {
                if (imgUrl == null) {
                    String userName = letters.get(0).getSendName();
                    Bitmap bitmap = imageLoader.TextToBitmap(userName.subSequence(userName.length() - 1, userName.length()).toString());
                    avatar.setImageBitmap(bitmap);
                } else {
                    imageLoader.showImageAsync(avatar, imgUrl, R.drawable.icon_crew_img);
                }
            }
        }

        /**
         * Looks both views up on every call and shows the time only when the layout has the
         * send-time container, in which case it expects the text view to be present too.
         */
        public void setSendTime(String sendTime) {
            TextView sendTimeView = (TextView) itemView
                    .findViewById(R.id.tv_sendTime);
            LinearLayout layoutSendTime = (LinearLayout) itemView
                    .findViewById(R.id.layout_sendTime);
            if (layoutSendTime != null) {

                layoutSendTime.setVisibility(View.VISIBLE);

                sendTimeView.setText(sendTime);
            }
        }
    }
}
