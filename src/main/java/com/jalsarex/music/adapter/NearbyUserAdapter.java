/*
 * Shows nearby users as rows with avatar, nickname, distance, mark text, sex icon and a horizontal
 * strip of titles, and lets the user follow or unfollow each one. The row layout depends on the
 * hosting context: inside NearbyActivity a follow button replaces the more icon. A follow tap
 * first checks login through JalsarexApplication. It then flips the button and the user's flag
 * locally with setFollowState and sends the request in postFollow, whose reply sets flag and tag
 * again. The button's tag string, "0" or "1", is kept in step with the user's flag and decides
 * which way the next tap goes.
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
import com.jalsarex.music.activity.NearbyActivity;
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.NearbyUser;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.HorizontalScrollListView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NearbyUserAdapter extends BaseAdapter {
	
	/**********************************
	 * 附近的音乐家 和 约乐 来源界面的adapter
	 */
	
	private List<NearbyUser> users;
	private AsyncImageLoader imageLoader;
	/**
	 * Application object used for login state, the logged-in user id and stored preferences.
	 */
	private JalsarexApplication app;
	private Context context;
	private LayoutInflater inflater;

	public NearbyUserAdapter(Context context, List<NearbyUser> users) {
		this.context = context;
		this.users = users;
		imageLoader = new AsyncImageLoader(context);
		app = (JalsarexApplication) this.context.getApplicationContext();
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row and holder are built on every call, so no state carries over from a recycled
		// view.
		View view = inflater.inflate(R.layout.item_user_nearby, null);
		final NearbyViewHolder holder = new NearbyViewHolder(view);
		view.setTag(holder);
		
		// The avatar URL is the media host prefix plus the user's image path, with icon_head_img
		// as the placeholder.
		imageLoader.showImageAsync(holder.getHead(), "https://www.media-host.example/" + users.get(position).getUdImgurl(),R.drawable.icon_head_img);
		holder.getName().setText(users.get(position).getUdNickname());
		holder.getMarks().setText("距离："+users.get(position).getDistance());
		// The mark text is set only when present; otherwise the layout's own text stays.
		if(users.get(position).getUdMark() != null){
			holder.getUserMarks().setText(users.get(position).getUdMark() + "");
		}
		
		// This is an exact class match: a subclass of NearbyActivity would take the other branch
		// and get the more icon instead of the follow button.
		if(context.getClass()==NearbyActivity.class){
			holder.getMoreIcon().setVisibility(View.GONE);
			// Flag 1 shows the followed label, the clicked background and tag "1"; any other flag
			// value shows the follow label with tag "0".
			if(users.get(position).getFlag()==1){
				holder.getFollowButton().setText("已关注");
				holder.getFollowButton().setTag("1");
				holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn_click);
			}else{
				holder.getFollowButton().setText("关注");
				holder.getFollowButton().setTag("0");
				holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn);
			}
			holder.getFollowButton().setVisibility(View.VISIBLE);
		}else{
			holder.getMoreIcon().setVisibility(View.VISIBLE);
			holder.getFollowButton().setVisibility(View.GONE);
		}
		
		holder.getSexIcon().setVisibility(View.VISIBLE);
		if(users.get(position).getUdSex()==0){
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_1);
		}else{
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_0);
		}
		
		// A new UserTitleAdapter2 is made on each bind; a null or empty title list hides the
		// strip.
		if(users.get(position).getTitle()!=null&&users.get(position).getTitle().size()>0){
			holder.getUsersList().setVisibility(View.VISIBLE);
			UserTitleAdapter2 titleAdapter = new UserTitleAdapter2(context, users.get(position).getTitle());
			holder.getUsersList().setAdapter(titleAdapter);
		}else{
			holder.getUsersList().setVisibility(View.GONE);
		}
		holder.getMarksIcon().setImageResource(R.drawable.icon_user_location);
		
		holder.getFollowButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!app.isLoggedIn(context)){
					promptLogin();
					return;
				}else{
					// The button is flipped before the request is sent, so the new state shows at
					// once; postFollow then sets flag and tag again from the reply.
					setFollowState(position, holder.getFollowButton());
					postFollow(app.getLoginUserId(context)+"", users.get(position).getUdUserId()+"", holder.getFollowButton(), position);
				}
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewUserDetailActivity.class);
				intent.putExtra("superId", users.get(position).getUdUserId()+"");
				context.startActivity(intent);
			}
		});

		return view;
	}
	
	/**
	 * Toggles on the button tag, not the user's flag: tag "0" means not followed, so the user
	 * becomes flag 1 with the followed label and background, and any other tag goes back to flag
	 * 0. The tag must already be set, as the NearbyActivity branch of getView does.
	 */
	private void setFollowState(int position, Button button){
		if(button.getTag().equals("0")){
			users.get(position).setFlag(1);
			button.setText("已关注");
			button.setBackgroundResource(R.drawable.bg_follow_btn_click);
			button.setTag("1");
		}else{
			users.get(position).setFlag(0);
			button.setTag("0");
			button.setText("关注");
			button.setBackgroundResource(R.drawable.bg_follow_btn);
		}
	}
	
	/********************************
	 * 关注或取消关注
	 * @param userId
	 * @param musicerId
	 */
	private void postFollow(String userId, final String musicerId, final Button button,final int position){
		// A TreeMap keeps the request parameters sorted by key rather than by insertion order.
		SortedMap<String, String> map = new TreeMap<String, String>();
		map.put("", "iosUser_doMusicerLike.do?");
		map.put("countPage=", userId);
		map.put("superId=", musicerId);
		map.put("page=", "7");
		
		ApiTask task = new ApiTask(context){
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// The reply is acted on only when it has a data entry: code 000000 sets flag 1,
				// 999999 sets flag 0 and 111111 sends the user to login. Only flag and tag change
				// here, not the button's text or background.
				if(result.get("data")!=null){
					if(result.get("code").equals("000000")){
						users.get(position).setFlag(1);
						button.setTag("1");
					}else if(result.get("code").equals("999999")){
						users.get(position).setFlag(0);
						button.setTag("0");
					}else if(result.get("code").equals("111111")){
						promptLogin();
					}
				}
			}
		};
		// No progress indicator is shown, so the request runs behind the already toggled button.
		task.setShowProgress(false);
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		task.setCache(false);
	}
	
	/**
	 * A stored login_token of LOGINED opens WelcomeBackActivity with the login type as a string;
	 * an empty or other value opens WeChatLoginActivity. The toast is shown in both cases.
	 */
	public void promptLogin(){
		Utils.showToast("您还未登录，请登录后进行操作", context);
		String type=app.getPreference("login_token");
		if(!Utils.isEmpty(type)&&type.equals("LOGINED")){
			Intent intent=new Intent(context, WelcomeBackActivity.class);
			intent.putExtra("LoginType",app.getLoginType(context)+"");
			context.startActivity(intent);
			return;
		}else{
			Intent intent=new Intent(context, WeChatLoginActivity.class);
			context.startActivity(intent);
			return;
		}
	}
	
	/**
	 * Holds one row view and finds each child on first request, then returns the cached view on
	 * later calls.
	 */
	public final class NearbyViewHolder{
		
		public View itemView;
		
		public NearbyViewHolder(View view){
			itemView = view;
		}
		
		public RoundedImageView head;
		public TextView name;
		public TextView marks;
		public TextView userMarks;
		public Button followButton;
		public ImageView moreIcon;
		public ImageView marksIcon;
		public ImageView sexIcon;
		public HorizontalScrollListView usersList;
		
		public HorizontalScrollListView getUsersList() {
			if(usersList == null){
				usersList = (HorizontalScrollListView) itemView.findViewById(R.id.users_title);
			}
			return usersList;
		}
		public RoundedImageView getHead() {
			if(head == null){
				head = (RoundedImageView) itemView.findViewById(R.id.musicer_head_img);
			}
			return head;
		}
		public TextView getName() {
			if(name == null){
				name = (TextView) itemView.findViewById(R.id.musicer_name);
			}
			return name;
		}
		public TextView getUserMarks() {
			if(userMarks == null){
				userMarks = (TextView) itemView.findViewById(R.id.user_marks);
			}
			return userMarks;
		}
		public TextView getMarks() {
			if(marks == null){
				marks = (TextView) itemView.findViewById(R.id.musicer_marks);
			}
			return marks;
		}
		public Button getFollowButton() {
			if(followButton == null){
				followButton = (Button) itemView.findViewById(R.id.follow_btn);
			}
			return followButton;
		}
		public ImageView getMoreIcon() {
			if(moreIcon == null){
				moreIcon = (ImageView) itemView.findViewById(R.id.musicer_more);
			}
			return moreIcon;
		}
		
		public ImageView getSexIcon() {
			if(sexIcon == null){
				sexIcon = (ImageView) itemView.findViewById(R.id.ic_musicer_sex);
			}
			return sexIcon;
		}
		public ImageView getMarksIcon() {
			if(marksIcon == null){
				marksIcon = (ImageView) itemView.findViewById(R.id.ic_musicer_marks);
			}
			return marksIcon;
		}
		
	}

}
