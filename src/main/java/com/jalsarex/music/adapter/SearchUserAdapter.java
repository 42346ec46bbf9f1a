/*
 * Lists users found by a search or shown as recommendations, each row showing avatar, nickname,
 * location, sex icon and optional title badges. The row's trailing control depends on the hosting
 * activity: three activities get a follow button, any other gets the more icon. A follow tap first
 * flips the button and the model's flag locally through toggleFollow, then sendMusicerLike posts
 * to the server and sets the button's tag from the reply; without a login, gotoLogin opens a login
 * screen instead. Tapping the row opens the user's detail screen.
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
import com.jalsarex.music.activity.FindFriendActivity;
import com.jalsarex.music.activity.FollowsActivity;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.HorizontalScrollListView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SearchUserAdapter extends BaseAdapter {
    private Context context;
    private List<RmdSingerList> singers;
    private LayoutInflater inflater;
    private AsyncImageLoader imageLoader;
    private JalsarexApplication application;
    public SearchUserAdapter(Context context, List<RmdSingerList> singers) {
        this.context=context;
        this.singers=singers;
        imageLoader=new AsyncImageLoader(context);
        // Casting the application context means the app must run with JalsarexApplication as its
        // Application class.
        application=(JalsarexApplication)this.context.getApplicationContext();
        inflater= LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return singers.size();
    }

    @Override
    public Object getItem(int position) {
        return singers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each call inflates a new row, so every view starts from its layout defaults; for
        // example, the title list is only made visible when titles exist and is never hidden here.
        convertView = inflater.inflate(R.layout.item_search_user, null);
        holder =new ViewHolder(convertView);
        convertView.setTag(holder);
        System.out.println("search---------"+position);
        // Avatar paths are relative and are joined to the site's base address, with the default
        // head image as placeholder.
        imageLoader.showImageAsync(holder.getHeadImage(),"https://www.musicsite.example/"+singers.get(position).getUdImgurl(),R.drawable.icon_head_img);
        holder.getNameView().setText(singers.get(position).getUdNickname());
        // The city must be non-null; an empty city shows text meaning "not set".
        if(singers.get(position).getUdAddressC().equals("")){
            holder.getMarksView().setText("未设置");
        }else{
            // For the four municipalities Beijing, Tianjin, Shanghai and Chongqing the province
            // value is shown; e.g. a user in 上海市 shows 上海市, while every other user shows their
            // city.
            if(singers.get(position).getUdAddressP().equals("北京市") || singers.get(position).getUdAddressP().equals("天津市")|| singers.get(position).getUdAddressP().equals("上海市")||singers.get(position).getUdAddressP().equals("重庆市")){
                holder.getMarksView().setText(singers.get(position).getUdAddressP());
            }else{
                holder.getMarksView().setText(singers.get(position).getUdAddressC());
            }
        }
        // Compares exact classes, so a subclass of these activities falls into the else branch and
        // shows the more icon.
        if(context.getClass() == MainViewPager.class || context.getClass() == FindFriendActivity.class||context.getClass() == FollowsActivity.class){
            holder.getMoreImage().setVisibility(View.GONE);
            holder.getFollowButton().setVisibility(View.VISIBLE);
            // Flag 1 means followed; the button's tag mirrors the flag as "1" or "0", and
            // toggleFollow reads that tag to decide which way to switch.
            if(singers.get(position).getFlag()==1){
                holder.getFollowButton().setText("已关注");
                holder.getFollowButton().setTag("1");
                holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn_click);
            }else{
                holder.getFollowButton().setText("关注");
                holder.getFollowButton().setTag("0");
                holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn);
            }
        }else{
            holder.getMoreImage().setVisibility(View.VISIBLE);
            holder.getFollowButton().setVisibility(View.GONE);
        }
        holder.getSexImage().setVisibility(View.VISIBLE);
        if(singers.get(position).getUdSex()==0){
            holder.getSexImage().setImageResource(R.drawable.icon_user_sex_1);
        }else{
            holder.getSexImage().setImageResource(R.drawable.icon_user_sex_0);
        }
         // A null or empty title list leaves the title strip in its layout state; only a non-empty
         // list gets a UserTitleAdapter2.
         if(singers.get(position).getTitle()!=null){
            if(singers.get(position).getTitle().size()>0){
                holder.getTitleList().setVisibility(View.VISIBLE);
                UserTitleAdapter2 adapter=new UserTitleAdapter2(context,singers.get(position).getTitle());
                holder.getTitleList().setAdapter(adapter);
            }
        }
        holder.getMarkImage().setImageResource(R.drawable.icon_user_location);
        holder.getFollowButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local toggle happens before the request is sent, so the button changes at
                // once; the server reply later only adjusts its tag.
                if(application.isLoggedIn(context)){
                    toggleFollow(position,holder.getFollowButton());
                    String countPage=""+application.getLoginUserId(context);
                    String superId="";
                    // The target id comes from the linked MusUser when one exists, otherwise from
                    // the user's own udId; the row click uses the same rule.
                    if(singers.get(position).getMusUser()==null){
                        superId=""+singers.get(position).getUdId();
                    }else{
                        superId=""+singers.get(position).getMusUser().getUserId();
                    }
                    sendMusicerLike(countPage,superId,holder.getFollowButton());
                }else{
                    gotoLogin();
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,NewUserDetailActivity.class);
                if(singers.get(position).getMusUser()==null){
                    intent.putExtra("superId",""+singers.get(position).getUdId());
                }else{
                    intent.putExtra("superId",""+singers.get(position).getMusUser().getUserId());
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    public final class ViewHolder {
        public View rootView;
        public HorizontalScrollListView titleList;
        public RoundedImageView headImage;
        public TextView nameView;
        public TextView marksView;
        public ImageView moreImage;
        public ImageView sexImage;
        public Button followButton;
        public ImageView markImage;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }
        public HorizontalScrollListView getTitleList() {
            if (titleList== null) {
                titleList= this.rootView.findViewById(R.id.users_title);
            }
            return titleList;
        }
        public RoundedImageView getHeadImage() {
            if (headImage== null) {
                headImage= this.rootView.findViewById(R.id.musicer_head_img);
            }
            return headImage;
        }
        public TextView getNameView() {
            if (nameView== null) {
                nameView= this.rootView.findViewById(R.id.musicer_name);
            }
            return nameView;
        }
        public TextView getMarksView() {
            if (marksView== null) {
                marksView= this.rootView.findViewById(R.id.musicer_marks);
            }
            return marksView;
        }
        public Button getFollowButton() {
            if (followButton== null) {
                followButton= this.rootView.findViewById(R.id.follow_btn);
            }
            return followButton;
        }
        public ImageView getMoreImage() {
            if (moreImage== null) {
                moreImage= this.rootView.findViewById(R.id.musicer_more);
            }
            return moreImage;
        }
        public ImageView getSexImage() {
            if (sexImage== null) {
                sexImage= this.rootView.findViewById(R.id.ic_musicer_sex);
            }
            return sexImage;
        }
        public ImageView getMarkImage() {
            if (markImage== null) {
                markImage= this.rootView.findViewById(R.id.ic_musicer_marks);
            }
            return markImage;
        }
    }
    /**
     * Asks the server, by GET and with no progress indicator, whether the given user is followed,
     * and sets the button's text and background to match: code "000000" means followed, any other
     * code means not followed. A reply without a data field changes nothing. Unlike toggleFollow,
     * it leaves the button's tag and the model's flag untouched.
     */
    private void loadFollowState(String countPage, String superId, String page, final Button followButton){
        SortedMap<String,String> params = new TreeMap<>();
        // TreeMap sorts its keys, so the empty key holding the endpoint comes first, then
        // countPage=, page= and superId= in alphabetical order.
        params.put("", "iosUser_getMusicerByLoverFlag.do?");
        params.put("countPage=", countPage);
        params.put("superId=", superId);
        params.put("page=", page);
        ApiTask apiTask = new ApiTask(context){
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if(result.get("data")!=null) {
                    if(result.get("code").equals("000000")){
                        followButton.setText("已关注");
                        followButton.setBackgroundResource(R.drawable.bg_follow_btn_click);
                    }else{
                        followButton.setText("关注");
                        followButton.setBackgroundResource(R.drawable.bg_follow_btn);
                    }
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("GET");
        // Runs on the shared thread pool instead of the serial default executor, so requests from
        // several rows can be in flight at once.
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
        apiTask.setCache(false);
    }

    /**
     * 关注用户
     * @param position
     * @param v
     */
    private void toggleFollow(int position, Button v){
        // The tag, not the flag, decides the direction: "0" switches to followed (flag 1, tag
        // "1"), and any other tag switches back to not followed. The model flag is updated too, so
        // the state survives the row being rebuilt.
        if(v.getTag().equals("0")){
            singers.get(position).setFlag(1);
            v.setText("已关注");
            v.setBackgroundResource(R.drawable.bg_follow_btn_click);
            v.setTag("1");
        }else{
            singers.get(position).setFlag(0);
            v.setTag("0");
            v.setText("关注");
            v.setBackgroundResource(R.drawable.bg_follow_btn);
        }
    }
    /**
     * Posts the follow request for superId, with the logged-in user id as countPage and page fixed
     * at "7", and sets only the button's tag from the reply code: "000000" sets "1", "999999" sets
     * "0", "111111" sends the user to log in, and any other code or a reply without data leaves
     * the tag as toggleFollow set it. Text, background and the model flag are not touched here.
     */
    private void sendMusicerLike(String countPage, String superId, final Button followButton){
        SortedMap<String,String> params = new TreeMap<>();
        params.put("", "iosUser_doMusicerLike.do?");
        params.put("countPage=", countPage);
        params.put("superId=", superId);
        params.put("page=", "7");
        ApiTask apiTask = new ApiTask(context){
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if(result.get("data")!=null) {
                    if(result.get("code").equals("000000")){
                        followButton.setTag("1");
                    }else if(result.get("code").equals("999999")){
                        followButton.setTag("0");
                    }else if(result.get("code").equals("111111")){
                        gotoLogin();
                    }
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("POST");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
        apiTask.setCache(false);
    }
    /**
     * Shows a toast saying the user is not logged in, then picks the screen from the stored
     * login_token: exactly "LOGINED" opens WelcomeBackActivity with the login type as a string,
     * while an empty or any other token opens WeChatLoginActivity.
     */
    public void gotoLogin(){
        Utils.showToast("您还未登录，请登录后进行操作",context);
        String token = application.getPreference("login_token");
        if(!Utils.isEmpty(token) && token.equals("LOGINED")){
            Intent intent = new Intent(context, WelcomeBackActivity.class);
            intent.putExtra("LoginType",""+application.getLoginType(context));
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, WeChatLoginActivity.class);
            context.startActivity(intent);
        }
    }
}
