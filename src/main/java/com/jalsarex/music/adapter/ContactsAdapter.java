/*
 * Lists phone contacts as rows with an avatar, a nickname, a name line, an optional strip of
 * titles and a follow button, and sends a follow request when that button is tapped. getView
 * reuses rows through a ContactViewHolder kept in the view's tag, and avatars are loaded through
 * an AsyncImageLoader. requestFollow posts the request through an ApiTask. When the reply arrives
 * it sets the button's text and background and writes the flag back into the contact, so a later
 * rebind shows the same state. One reply code leads to promptLogin instead. promptLogin shows a
 * toast and then opens a welcome-back screen or a WeChat login screen, depending on a stored
 * preference.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.JalsarexContacts;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.HorizontalScrollListView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 手机通讯录适配器
 */
public class ContactsAdapter extends BaseAdapter {

    private Context context;
    private JalsarexApplication application;
    private List<JalsarexContacts> contacts;
    private LayoutInflater inflater;
    /**
     * Created once in the constructor and shared by every row this adapter binds.
     */
    private AsyncImageLoader imageLoader;

    public ContactsAdapter(Context context, List<JalsarexContacts> contacts) {
        this.context = context;
        this.contacts = contacts;
        imageLoader = new AsyncImageLoader(context);
        // The cast assumes the application object is a JalsarexApplication; any other type throws
        // ClassCastException here.
        this.application = (JalsarexApplication) this.context.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int arg0) {
        return contacts.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Rows are recycled, so every branch below must set each view it touches. The title list is
     * shown for contacts with titles and hidden for the others.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_contacts, null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final JalsarexContacts contact = this.contacts.get(position);
        // The avatar address is a fixed base joined with the contact's stored image path, and
        // icon_head_img is passed as the image to use by default.
        imageLoader.showImageAsync(holder.getContactImage(), "https://www.music-site.example/" + contact.getUdImgurl(), R.drawable.icon_head_img);
        holder.getNameText().setText(contact.getUdNickname());
        // Only a newFlag of 0 hides the dot; any other value shows the dot and appends the
        // joined-recently text to the contact name.
        if(contact.getNewFlag() == 0){
            holder.getRedDot().setVisibility(View.GONE);
            holder.getContentText().setText(contact.getContactsName());
        }else{
            holder.getRedDot().setVisibility(View.VISIBLE);
            holder.getContentText().setText(contact.getContactsName()+"\t\t刚加入了TUNEHUB");
        }
        // Only a flag of exactly 1 shows the followed text and pressed background; every other
        // value shows the follow prompt.
        if (contact.getFlag() == 1) {
            holder.getSendButton().setText("已关注");
            holder.getSendButton().setBackgroundResource(R.drawable.bg_follow_btn_click);
        } else {
            holder.getSendButton().setText("+关注");
            holder.getSendButton().setBackgroundResource(R.drawable.bg_follow_btn);
        }

        //标题
        if (contact.getTitle() != null && contact.getTitle().size() > 0) {
            holder.getTitleList().setVisibility(View.VISIBLE);
            // A new UserTitleAdapter2 is built on every bind, so a recycled row never shows the
            // titles of the contact it showed before.
            UserTitleAdapter2 adapter = new UserTitleAdapter2(context, contact.getTitle());
            holder.getTitleList().setAdapter(adapter);
        } else {
            holder.getTitleList().setVisibility(View.GONE);
        }
        // holder is assigned more than once above, so it is not effectively final and cannot be
        // captured by the anonymous listener; this final copy can.
        final ContactViewHolder finalHolder = holder;
        holder.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user's id goes in as countPage and the contact's user id as
                // superId, both turned into strings.
                requestFollow("" + application.getLoginUserId(context), "" + contact.getUdUserId(), finalHolder.getSendButton(), contact);
            }
        });

        return convertView;
    }

    /**
     * The button shown to the user changes only when the reply arrives, not at the tap, so what it
     * shows follows the server's answer.
     */
    private void requestFollow(String countPage, String superId, final Button followButton, final JalsarexContacts contact) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosUser_doMusicerLike.do?");
        params.put("countPage=", countPage);
        params.put("superId=", superId);
        params.put("page=", "7");
        ApiTask task = new ApiTask(context) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // The code field is read only when data is present. One code value marks the
                // contact followed, a second marks it unfollowed and a third asks the user to log
                // in. Any other code leaves the button and the flag as they were.
                if (jsonObject.get("data") != null) {
                    if (jsonObject.get("code").equals("000000")) {
                        followButton.setText("已关注");
                        followButton.setBackgroundResource(R.drawable.bg_follow_btn_click);
                        // Writing the flag back into the shared contact object lets getView redraw
                        // the same state when this row is bound again.
                        contact.setFlag(1);
                    } else if (jsonObject.get("code").equals("999999")) {
                        followButton.setText("+关注");
                        followButton.setBackgroundResource(R.drawable.bg_follow_btn);
                        contact.setFlag(0);
                    } else if (jsonObject.get("code").equals("111111")) {
                        promptLogin();
                    }
                }
            }
        };
        // The request runs with no progress display, uses POST and goes to the task type's
        // THREAD_POOL_EXECUTOR, so several follow taps can be in flight at once.
        task.setShowProgress(false);
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * The toast always shows. The welcome-back screen opens only when the login_token preference
     * is non-empty and equals LOGINED; otherwise the WeChat login screen opens.
     */
    public void promptLogin() {
        Utils.showToast("您还未登录，请登录后进行操作", context);
        String token = application.getPreference("login_token");
        if (!Utils.isEmpty(token) && token.equals("LOGINED")) {
            Intent wbIntent = new Intent(context, WelcomeBackActivity.class);
            // The login type is passed as a String extra by joining it with an empty string.
            wbIntent.putExtra("LoginType","" + application.getLoginType(context));
            context.startActivity(wbIntent);
        } else {
            Intent intent = new Intent(context, WeChatLoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The fields are public, but getView uses only the getters, which fill each field from
     * rootView on first call.
     */
    public final class ContactViewHolder {

        public View rootView;
        public HorizontalScrollListView titleList;
        public RoundedImageView contactImage;
        private ImageView redDot;
        public TextView nameText;
        public TextView contentText;
        public Button sendButton;

        public ContactViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public RoundedImageView getContactImage() {
            if (this.contactImage == null) {
                this.contactImage = (RoundedImageView) this.rootView.findViewById(R.id.contact_image);
            }
            return contactImage;
        }

        public ImageView getRedDot() {
            if (this.redDot == null) {
                this.redDot = (ImageView) this.rootView.findViewById(R.id.ic_red_dot);
            }
            return redDot;
        }

        public HorizontalScrollListView getTitleList() {
            if (this.titleList == null) {
                this.titleList = (HorizontalScrollListView) this.rootView.findViewById(R.id.contacts_title);
            }
            return titleList;
        }

        public TextView getNameText() {
            if (this.nameText == null) {
                this.nameText = (TextView) this.rootView.findViewById(R.id.color_title);
            }
            return nameText;
        }

        public TextView getContentText() {
            if (this.contentText == null) {
                this.contentText = (TextView) this.rootView.findViewById(R.id.color_text);
            }
            return contentText;
        }

        public Button getSendButton(){
            if(this.sendButton == null){
                this.sendButton = (Button) this.rootView.findViewById(R.id.sendMsg_btn);
            }
            return sendButton;
        }

    }
}
