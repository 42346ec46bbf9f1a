/*
 * Binds a list of followed users to rows showing avatar, nickname, optional remark, location, sex
 * icon and title strip. Taps go to a user detail screen, to a remark editor on ConcernActivity, or
 * to a follow toggle. getView inflates a fresh row for every position and gives it a
 * ConcernViewHolder, whose getters look up each child view once and cache it. Follow actions go
 * through ApiTask requests built from a TreeMap holding the path and the parameters, and their
 * callbacks restyle the row's follow button. A login prompt is shown when a toggle is tapped while
 * logged out, or when the server answers with the login code.
 */
package com.jalsarex.music.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.ConcernActivity;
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

public class ConcernAdapter extends BaseAdapter {
	private ConcernActivity activity;
	private List<RmdSingerList> singers;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication app;

	/**
	 * Display mode chosen by the caller; only the value 1 makes getView show the remark edit
	 * button.
	 */
	private int mode;

	public ConcernAdapter(ConcernActivity activity, List<RmdSingerList> singers, int mode) {

		this.activity = activity;
		this.singers = singers;
		this.imageLoader = new AsyncImageLoader(activity);
		this.mode = mode;
		// Application object used for the login check, the logged-in user id and the stored
		// preferences read by promptLogin.
		app = (JalsarexApplication) this.activity.getApplicationContext();
		inflater = LayoutInflater.from(this.activity);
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

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's defaults. The title strip and edit button are only changed
		// conditionally below and rely on that.
		convertView = inflater.inflate(R.layout.item_concern_user, null);
		final ConcernViewHolder holder = new ConcernViewHolder(convertView);
		convertView.setTag(holder);
		// The entity's avatar path is appended to the site base URL, and icon_head_img is the
		// placeholder handed to the loader.
		imageLoader.showImageAsync(holder.getHeadImage(), "https://www.jalsarex.com/" + singers.get(position).getUdImgurl(), R.drawable.icon_head_img);
		// The same nickname goes into both name views: getNameView reads R.id.musicer_name and
		// getNickView reads R.id.musicer_names.
		holder.getNameView().setText(singers.get(position).getUdNickname());
		// 用户名
		holder.getNickView().setText(singers.get(position).getUdNickname());

		// A non-empty remark is shown wrapped in parentheses, so remark "Bob" displays as "(Bob)";
		// an empty remark clears the view.
		if (!singers.get(position).getUdRemark().equals("")) {
			holder.getRemarkView().setText("(" + singers.get(position).getUdRemark() + ")");
		} else {
			holder.getRemarkView().setText("");
		}

		// Location falls back in three steps. An empty city shows the not-set text, a province
		// equal to one of the four listed municipality names is shown by itself, and otherwise the
		// city is shown. For example, province 上海市 shows 上海市 whatever the city field holds.
		if (singers.get(position).getUdAddressC().equals("")) {
			holder.getAddressView().setText("未设置");
		} else if (singers.get(position).getUdAddressP().equals("北京市") || singers.get(position).getUdAddressP().equals("天津市")
				|| singers.get(position).getUdAddressP().equals("上海市") || singers.get(position).getUdAddressP().equals("重庆市")) {
			holder.getAddressView().setText(singers.get(position).getUdAddressP());
		} else {
			holder.getAddressView().setText(singers.get(position).getUdAddressC());
		}

		holder.getMoreIcon().setVisibility(View.VISIBLE);

		// The follow button is set to GONE in this list, while its click listener is still
		// attached below.
		holder.getFollowButton().setVisibility(View.GONE);

		holder.getSexIcon().setVisibility(View.VISIBLE);
		// Sex value 0 selects icon_user_sex_1, and any other value selects icon_user_sex_0.
		if (singers.get(position).getUdSex() == 0) {
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_1);
		} else {
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_0);
		}

		// The title strip is made visible and given a new UserTitleAdapter2 only when the user has
		// at least one title. A null or empty list leaves the strip as the layout defines it.
		if (singers.get(position).getTitle() != null && singers.get(position).getTitle().size() > 0) {

			holder.getTitleList().setVisibility(View.VISIBLE);
			// 头衔
			UserTitleAdapter2 titleAdapter = new UserTitleAdapter2(activity, singers.get(position).getTitle());
			holder.getTitleList().setAdapter(titleAdapter);
		}

		holder.getMarksIcon().setImageResource(R.drawable.icon_user_location);

		/**
		 * 关注
		 */
		holder.getFollowButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A logged-in user toggles the follow state for this row's user id, and the button
				// is passed so the callback can restyle it; otherwise the login flow opens.
				if (app.isLoggedIn(activity)) {
					toggleFollow(app.getLoginUserId(activity) + "", singers.get(position).getMusUser().getUserId() + "", holder.getFollowButton());
				} else {
					promptLogin();
				}
			}
		});

		// Visibility is only raised here; for any other mode the button keeps the layout's
		// setting, because the row is always newly inflated.
		if (mode == 1) {
			holder.getEditButton().setVisibility(View.VISIBLE);
		}

		/**
		 * 编辑备注
		 */
		holder.getEditButton().setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// The remark view is passed along so the dialog can update the remark shown in
				// this row.
				activity.showRemarkDialog(singers.get(position).getUdUserId() + "", singers.get(position).getUdRemark(), holder.getRemarkView());
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入用户详情界面
				Intent intent = new Intent(activity, NewUserDetailActivity.class);
				// The detail screen receives the user id as a string under the superId key.
				intent.putExtra("superId", singers.get(position).getUdUserId() + "");
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's root view and finds each child lazily: the first getter call runs
	 * findViewById, and later calls return the cached reference.
	 */
	public final class ConcernViewHolder {
		public View itemView;

		public TextView nickText;

		public TextView nameText;

		public TextView addressText;

		public RoundedImageView headImage;

		public Button followButton;

		public ImageView moreIcon;

		public ImageView sexIcon;

		public ImageView marksIcon;

		public TextView remarkText;

		private ImageButton editButton;

		public HorizontalScrollListView titleList;

		public ConcernViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public HorizontalScrollListView getTitleList() {
			if (titleList == null) {
				titleList = (HorizontalScrollListView) itemView.findViewById(R.id.users_title);
			}
			return titleList;
		}

		public TextView getRemarkView() {
			if (remarkText == null) {
				remarkText = (TextView) itemView.findViewById(R.id.ud_mark);
			}
			return remarkText;
		}

		public ImageButton getEditButton() {
			if (editButton == null) {
				editButton = (ImageButton) itemView.findViewById(R.id.edit_mark);
			}
			return editButton;
		}

		public RoundedImageView getHeadImage() {
			if (headImage == null) {
				headImage = (RoundedImageView) itemView.findViewById(R.id.musicer_head_img);
			}
			return headImage;
		}

		public TextView getNameView() {
			if (nickText == null) {
				nickText = (TextView) itemView.findViewById(R.id.musicer_name);
			}
			return nickText;
		}

		public TextView getNickView() {
			if (nameText == null) {
				nameText = (TextView) itemView.findViewById(R.id.musicer_names);
			}
			return nameText;
		}

		public TextView getAddressView() {
			if (addressText == null) {
				addressText = (TextView) itemView.findViewById(R.id.musicer_marks);
			}
			return addressText;
		}

		public Button getFollowButton() {
			if (followButton == null) {
				followButton = (Button) itemView.findViewById(R.id.follow_btn);
			}
			return followButton;
		}

		public ImageView getMoreIcon() {
			if (moreIcon == null) {
				moreIcon = (ImageView) itemView.findViewById(R.id.musicer_more);
			}
			return moreIcon;
		}

		public ImageView getSexIcon() {
			if (sexIcon == null) {
				sexIcon = (ImageView) itemView.findViewById(R.id.ic_musicer_sex);
			}
			return sexIcon;
		}

		public ImageView getMarksIcon() {
			if (marksIcon == null) {
				marksIcon = (ImageView) itemView.findViewById(R.id.ic_musicer_marks);
			}
			return marksIcon;
		}
	}

	/**
	 * 请求关注状态
	 */
	private void requestFollowStatus(String loginId, String superId, String userId, final Button followBtn) {
		// TreeMap keeps its keys sorted, so the empty key holding the endpoint path comes first,
		// followed by "countPage=" (login id), "page=" (user id) and "superId=" (super id).
		SortedMap<String, String> sort = new TreeMap<String, String>();
		sort.put("", "iosUser_getMusicerByLoverFlag.do?");
		sort.put("countPage=", loginId + "");
		sort.put("superId=", superId + "");
		sort.put("page=", userId + "");

		ApiTask task = new ApiTask(activity) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);

				// A response without a data field changes nothing. With data, code 000000 styles
				// the button as followed and any other code styles it as not followed.
				if (result.get("data") != null) {
					if (result.get("code").equals("000000")) {
						followBtn.setText("已关注");
						followBtn.setBackgroundResource(R.drawable.bg_follow_btn_click);
					} else {
						followBtn.setText("关注");
						followBtn.setBackgroundResource(R.drawable.bg_follow_btn);
					}
				}

			}
		};
		// Runs on the shared thread pool as a GET with no progress dialog.
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sort);
		task.setCache(false);
	}

	/**
	 * 切换关注状态
	 */
	private void toggleFollow(String loginId, String userId, final Button followBtn) {
		// Uses the same sorted key layout as requestFollowStatus, with page fixed to 7 and the
		// target user id under superId.
		SortedMap<String, String> sort = new TreeMap<String, String>();
		sort.put("", "iosUser_doMusicerLike.do?");
		sort.put("countPage=", loginId + "");
		sort.put("superId=", userId + "");
		sort.put("page=", "7");

		ApiTask task = new ApiTask(activity) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// Code 000000 means now followed and 999999 means now unfollowed, and each
				// restyles the button. Code 111111 opens the login prompt. Any other code, or a
				// response without data, leaves the button unchanged.
				if (result.get("data") != null) {
					if (result.get("code").equals("000000")) {
						// 成功关注
						followBtn.setText("已关注");
						followBtn.setBackgroundResource(R.drawable.bg_follow_btn_click);
					} else if (result.get("code").equals("999999")) {

						// 取消关注成功
						followBtn.setText("关注");
						followBtn.setBackgroundResource(R.drawable.bg_follow_btn);

					} else if (result.get("code").equals("111111")) {
						// 提示登录
						promptLogin();
					}
				}
			}
		};

		task.setShowProgress(false);
		// Sent as a POST on the shared thread pool with no progress dialog.
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sort);
		task.setCache(false);
	}

	/**
	 * Shows a not-logged-in toast, then picks a screen. It opens WelcomeBackActivity with the
	 * stored login type when the login_token preference equals LOGINED, and WeChatLoginActivity
	 * otherwise.
	 */
	public void promptLogin() {

		Utils.showToast("您还未登录，请登录后进行操作", activity);
		String token = app.getPreference("login_token");

		if (!Utils.isEmpty(token) && token.equals("LOGINED")) {
			Intent intent = new Intent(activity, WelcomeBackActivity.class);
			intent.putExtra("LoginType", app.getLoginType(this.activity) + "");

			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, WeChatLoginActivity.class);

			activity.startActivity(intent);
		}

		// Either login screen opens with the activity_down_in and activity_hold transition pair.
		activity.overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);

	}
}
