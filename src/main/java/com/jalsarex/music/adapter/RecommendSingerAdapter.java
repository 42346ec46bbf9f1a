/*
 * Shows recommended singers as item_singer_user rows with avatar, nickname, mark, distance, sex
 * icon, an optional title strip and a follow button. Follow state lives in two places, the item's
 * flag and the button's "1"/"0" tag. toggleFollow flips both at once, before followMusicer posts
 * the change, and the server reply then only rewrites the tag or sends the user to login. Taps by
 * a user who is not logged in go to goToLogin, which picks the login screen from a stored
 * preference. Tapping a row opens NewUserDetailActivity for that singer.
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

public class RecommendSingerAdapter extends BaseAdapter {
	private List<RmdSingerList> singers;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication app;
	private int listMode;

	public RecommendSingerAdapter(Context context, List<RmdSingerList> singers, int listMode) {
		this.context = context;
		this.singers = singers;
		imageLoader = new AsyncImageLoader(context);
		this.app = (JalsarexApplication) this.context.getApplicationContext();
		this.listMode = listMode;
		inflater = LayoutInflater.from(this.context);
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

	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View root = null;
		// A new row is inflated on every call and the passed view is ignored, so the holder always
		// starts empty.
		root = inflater.inflate(R.layout.item_singer_user, null);
		final SingerHolder holder = new SingerHolder(root);
		root.setTag(holder);
		System.out.println("search---------" + position);
		// Avatar URL is the fixed base prefix plus the singer's image path, with icon_head_img
		// shown until it loads.
		imageLoader.showImageAsync(holder.getHeadImage(),
				"https://www.songhub.example/" + singers.get(position).getUdImgurl(),
				R.drawable.icon_head_img);
		holder.getNameView().setText(singers.get(position).getUdNickname());
		holder.getPositionView().setText("" + singers.get(position).getUdMark());
		holder.getMarksView().setText(singers.get(position).getDistance());
		holder.getMoreButton().setVisibility(View.GONE);
		// Flag 1 means followed. The button tag is set to match, because toggleFollow later reads
		// the tag rather than the flag.
		if (singers.get(position).getFlag() == 1) {
			holder.getFollowButton().setText("已关注");
			holder.getFollowButton().setBackgroundResource(
					R.drawable.bg_follow_btn_click);
			holder.getFollowButton().setTag("1");
		} else {
			holder.getFollowButton().setText("关注");
			holder.getFollowButton().setTag("0");
			holder.getFollowButton().setBackgroundResource(
					R.drawable.bg_follow_btn);
		}
		holder.getFollowButton().setVisibility(View.VISIBLE);
		holder.getSexIcon().setVisibility(View.VISIBLE);
		// Sex 0 shows icon_user_sex_1 and any other value shows icon_user_sex_0.
		if (singers.get(position).getUdSex() == 0) {
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_1);
		} else {
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_0);
		}

		// The title strip gets an adapter only when titles exist. Otherwise it keeps the
		// visibility set in the layout.
		if (singers.get(position).getTitle() != null
				&& singers.get(position).getTitle().size() > 0) {
			holder.getTitleList().setVisibility(View.VISIBLE);
			UserTitleAdapter2 titleAdapter = new UserTitleAdapter2(context,
					singers.get(position).getTitle());
			holder.getTitleList().setAdapter(titleAdapter);
		}
		holder.getFollowButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!app.isLoggedIn(context)) {
					goToLogin();
				} else {
					// The button and flag change before the request is sent, so the new state
					// shows at once whatever the server replies.
					toggleFollow(position, holder.getFollowButton());
					String userId;
					if (singers.get(position).getMusUser() == null) {
						userId = "" + singers.get(position).getUdId();
					} else {
						userId = "" + singers.get(position).getMusUser().getUserId();
					}
					// The logged-in user's id goes in the countPage parameter and the target
					// singer's id in superId.
					followMusicer(app.getLoginUserId(context) + "", userId, holder.getFollowButton());
				}

			}
		});
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						NewUserDetailActivity.class);
				// Uses the nested MusUser's userId when present, and falls back to udId otherwise.
				if( singers.get(position).getMusUser() == null )
					intent.putExtra("superId", "" + singers.get(position).getUdId());
				else
					intent.putExtra("superId", "" + singers.get(position).getMusUser().getUserId());
				context.startActivity(intent);

			}
		});
		return root;
	}

	/**
	 * Builds a GET request for the follow state of superId. The TreeMap sorts its keys, so the
	 * empty key holding the endpoint path comes before "countPage=", "page=" and "superId=".
	 */
	private void loadFollowState(String countPage, String superId,
			String page, final Button button) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "iosUser_getMusicerByLoverFlag.do?");
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", page);
		@SuppressWarnings("unchecked")
		ApiTask task = new ApiTask(context) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A reply without data leaves the button unchanged. Code "000000" shows the
				// followed look and any other code shows the unfollowed look.
				if (result.get("data") == null) {

					return;
				}
				if (result.get("code").equals("000000")) {

					button.setText("已关注");
					button.setBackgroundResource(R.drawable.bg_follow_btn_click);
				} else {
					button.setText("关注");
					button.setBackgroundResource(R.drawable.bg_follow_btn);
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Uses the button tag, which must already be set as getView does. Tag "0" becomes followed
	 * (flag 1, tag "1"); any other tag becomes unfollowed (flag 0, tag "0").
	 */
	private void toggleFollow(int position, Button button) {
		if (button.getTag().equals("0")) {
			singers.get(position).setFlag(1);
			button.setText("已关注");
			button.setBackgroundResource(R.drawable.bg_follow_btn_click);
			button.setTag("1");
		} else {
			singers.get(position).setFlag(0);
			button.setTag("0");
			button.setText("关注");
			button.setBackgroundResource(R.drawable.bg_follow_btn);
		}
	}

	/**
	 * Posts a follow toggle with page fixed at "7". The first parameter is named countPage but
	 * carries the acting user's id.
	 */
	private void followMusicer(String countPage, String superId,
			final Button button) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "iosUser_doMusicerLike.do?");
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", "7");
		@SuppressWarnings("unchecked")
		ApiTask task = new ApiTask(context) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result.get("data") == null) {

					return;
				}
				// Only the tag changes here: "000000" sets "1", "999999" sets "0", and "111111"
				// sends the user to login. The text and background set by toggleFollow stay as
				// they are.
				if (result.get("code").equals("000000")) {

					button.setTag("1");
				} else if (result.get("code").equals("999999")) {
					button.setTag("0");
				} else if(result.get("code").equals("111111")){
					goToLogin();
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * 提示未登录并跳转到登录界面
	 * 
	 */
	public void goToLogin() {
		// A "login_token" preference equal to "LOGINED" opens WelcomeBackActivity with the stored
		// login type. Any other value, or none, opens WeChatLoginActivity.
		Utils.showToast("您还未登录，请登录后进行操作", context);
		String et = app.getPreference("login_token");
		if( !Utils.isEmpty(et) && et.equals( "LOGINED" )){
			Intent loginIntent = new Intent(context,
					WelcomeBackActivity.class);
			loginIntent.putExtra("LoginType", app.getLoginType(context) + "");
			context.startActivity(loginIntent);
		}else{
			Intent loginIntent = new Intent(context,
					WeChatLoginActivity.class);
			context.startActivity(loginIntent);
		}
	}

	/**
	 * Looks up each child view on the first call of its getter and caches it. Fields stay null
	 * until their getter has run.
	 */
	public final class SingerHolder {
		public View rootView;
		public TextView nameView;
		public TextView positionView;
		public RoundedImageView headImage;
		public TextView marksView;
		public ImageView sexIcon;
		public ImageView marksIcon;
		public Button followButton;
		public ImageView moreButton;
		public HorizontalScrollListView titleList;

		public SingerHolder(View view) {
			this.rootView = view;
		}
		
		public HorizontalScrollListView getTitleList(){
			if ( titleList == null )
				titleList = (HorizontalScrollListView)rootView.findViewById(R.id.users_title);
			return titleList;
		}

		public RoundedImageView getHeadImage() {
			if (headImage == null) {
				headImage = (RoundedImageView) rootView
						.findViewById(R.id.musicer_head_img);
			}
			return headImage;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) rootView.findViewById(R.id.musicer_name);
			}
			return nameView;
		}

		public TextView getPositionView() {
			if (positionView == null) {
				positionView = (TextView) rootView
						.findViewById(R.id.music_position_txt);
			}
			return positionView;
		}

		public TextView getMarksView() {
			if (marksView == null) {
				marksView = (TextView) rootView
						.findViewById(R.id.musicer_marks);
			}
			return marksView;
		}

		public Button getFollowButton() {
			if (followButton == null) {
				followButton = (Button) rootView.findViewById(R.id.follow_btn);
			}
			return followButton;
		}

		public ImageView getMoreButton() {
			if (moreButton == null) {
				moreButton = (ImageView) rootView
						.findViewById(R.id.musicer_more);
			}
			return moreButton;
		}

		public ImageView getSexIcon() {
			if (sexIcon == null) {
				sexIcon = (ImageView) rootView.findViewById(R.id.ic_musicer_sex);
			}
			return sexIcon;
		}

		public ImageView getMarksIcon() {
			if (marksIcon == null) {
				marksIcon = (ImageView) rootView
						.findViewById(R.id.ic_musicer_marks);
			}
			return marksIcon;
		}

	}

}
