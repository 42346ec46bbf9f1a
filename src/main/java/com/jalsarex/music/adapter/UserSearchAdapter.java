/*
 * Renders user search results into rows with a head image, nickname, location line, sex icon and
 * an optional horizontal list of titles. Following is optimistic: a tap flips the item's flag and
 * the button's look through toggleFollow at once, then posts the request, and the response only
 * rewrites the button's tag, which toggleFollow reads on the next tap. Tapping the row opens
 * NewUserDetailActivity with the user's id, taken from musUser when present and from udId
 * otherwise.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.MainSearchActivity;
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

public class UserSearchAdapter extends BaseAdapter {
	private List<RmdSingerList> items;
	private MainSearchActivity activity;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication app;
	private LayoutInflater inflater;

	public UserSearchAdapter(MainSearchActivity activity, List<RmdSingerList> items) {
		super();
		this.activity = activity;
		this.items = items;
		imageLoader = new AsyncImageLoader(this.activity);
		app = (JalsarexApplication) this.activity.getApplicationContext();
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call without reusing convertView, so the holder's cached
		// lookups serve only this bind.
		convertView = inflater.inflate(R.layout.item_search_user, null);
		final UserViewHolder holder = new UserViewHolder(convertView);
		convertView.setTag(holder);

		imageLoader.showImageAsync(holder.getHeadImage(), "https://www.app-host.example/" + items.get(position).getUdImgurl(),
				R.drawable.icon_head_noimg);
		holder.getNameView().setText(items.get(position).getUdNickname());
		// An empty city shows the placeholder text; when the province is one of the four listed
		// values the province is shown, otherwise the city.
		if (items.get(position).getUdAddressC().equals("")) {
			holder.getMarksView().setText("未设置");
		} else {
			if (items.get(position).getUdAddressP().equals("北京市")
					|| items.get(position).getUdAddressP().equals("天津市")
					|| items.get(position).getUdAddressP().equals("上海市")
					|| items.get(position).getUdAddressP().equals("重庆市")) {
				holder.getMarksView().setText(items.get(position).getUdAddressP());
			} else {
				holder.getMarksView().setText(items.get(position).getUdAddressC());
			}

		}

		// The activity field is typed MainSearchActivity, so this exact-class check fails only
		// when a subclass is passed in.
		if (activity.getClass() == MainSearchActivity.class) {
			holder.getMoreIcon().setVisibility(View.GONE);

			if (items.get(position).getFlag() == 1) {
				holder.getFollowButton().setText("已关注");
				// The tag mirrors the flag as the string "1" or "0"; toggleFollow decides its
				// direction from this tag, not from the item.
				holder.getFollowButton().setTag("1");
				holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn_click);
			} else {
				holder.getFollowButton().setText("关注");
				holder.getFollowButton().setTag("0");
				holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn);
			}
			holder.getFollowButton().setVisibility(View.VISIBLE);
		} else {
			holder.getMoreIcon().setVisibility(View.VISIBLE);
			holder.getFollowButton().setVisibility(View.GONE);
		}

		
		holder.getSexIcon().setVisibility(View.VISIBLE);
		// A sex value of 0 selects icon_user_sex_1; any other value selects icon_user_sex_0.
		if (items.get(position).getUdSex() == 0) {
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_1);
		} else {
			holder.getSexIcon().setImageResource(R.drawable.icon_user_sex_0);
		}

		// The title list is shown and given an adapter only when titles is non-null and non-empty;
		// otherwise it keeps whatever visibility the freshly inflated layout gives it.
		if (items.get(position).getTitle() != null) {
			if (items.get(position).getTitle().size() > 0) {
				holder.getTitleList().setVisibility(View.VISIBLE);
				UserTitleAdapter2 adapter = new UserTitleAdapter2(activity,
						items.get(position).getTitle());
				holder.getTitleList().setAdapter(adapter);
			}
		}
		
		holder.getMarkIcon().setImageResource(R.drawable.icon_user_location);
		// 关注操作
		holder.getFollowButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.isLoggedIn(activity)) {
					promptLogin();
				} else {

					// The button and flag change before the request is sent, so the tap shows its
					// effect without waiting for the response.
					toggleFollow(position, holder.getFollowButton());

					// Uses the musUser user id when musUser is present, else udId, the same id the
					// row tap passes to the detail screen.
					String followId = items.get(position).getMusUser() == null ? ""
							+ items.get(position).getUdId() : ""
							+ items.get(position).getMusUser().getUserId();
					followUser("" + app.getLoginUserId(activity), followId, holder.getFollowButton());
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewUserDetailActivity.class);
				if (items.get(position).getMusUser() == null) {
					intent.putExtra("superId", "" + items.get(position).getUdId());
				} else {
					intent.putExtra("superId", "" + items.get(position).getMusUser().getUserId());
				}
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * A tag of "0" switches to followed with flag 1 and tag "1"; any other tag switches back to
	 * flag 0 and tag "0".
	 */
	private void toggleFollow(int position, Button followButton) {
		if (followButton.getTag().equals("0")) {
			items.get(position).setFlag(1);
			followButton.setText("已关注");
			followButton.setBackgroundResource(R.drawable.bg_follow_btn_click);
			followButton.setTag("1");
		} else {
			items.get(position).setFlag(0);
			followButton.setTag("0");
			followButton.setText("关注");
			followButton.setBackgroundResource(R.drawable.bg_follow_btn);
		}
	}

	/**
	 * Same request shape as the musician follow, with page set to "7". Code 000000 sets the tag to
	 * "1", code 999999 sets it to "0", and 111111 prompts login; the text, background and item
	 * flag stay as toggleFollow left them.
	 */
	private void followUser(String countPage, String superId, final Button button) {
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "iosUser_doMusicerLike.do?");
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", "7");
		ApiTask task = new ApiTask(activity) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result.get("data") != null) {
					if (result.get("code").equals("000000")) {
						button.setTag("1");
					} else if (result.get("code").equals("999999")) {
						button.setTag("0");
					} else if (result.get("code").equals("111111")) {
						promptLogin();
					}
				}
			}

		};
		task.setShowProgress(false);
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Same login routing as the musician adapter, with an extra transition override after
	 * startActivity so the login screen slides in while the current one holds.
	 */
	public void promptLogin() {
		Utils.showToast("您还未登录，请登录后进行操作", activity);

		String loginCheck = app.getPreference("login_token");
		if (!Utils.isEmpty(loginCheck) && loginCheck.equals("LOGINED")) {
			Intent intent = new Intent(activity, WelcomeBackActivity.class);
			intent.putExtra("LoginType", app.getLoginType(activity) + "");
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, WeChatLoginActivity.class);
			activity.startActivity(intent);
		}
		activity.overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
	}

	/**
	 * Child views are looked up lazily and cached per row; since rows here are never reused, each
	 * lookup runs at most once per bind.
	 */
	public final class UserViewHolder {

		public View itemView;

		public ImageView moreIcon;
		public RoundedImageView headImage;
		public ImageView sexIcon;
		public ImageView markIcon;
		public TextView nameView, marksView;
		public Button followButton;

		public HorizontalScrollListView titleList;

		public UserViewHolder(View itemView) {
			super();
			this.itemView = itemView;

		}

		public HorizontalScrollListView getTitleList() {
			if (titleList == null) {
				titleList = (HorizontalScrollListView) itemView.findViewById(R.id.users_title);
			}
			return titleList;
		}

		public RoundedImageView getHeadImage() {
			if (headImage == null) {
				headImage = (RoundedImageView) itemView.findViewById(R.id.musicer_head_img);
			}
			return headImage;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) itemView.findViewById(R.id.musicer_name);
			}
			return nameView;
		}

		public TextView getMarksView() {
			if (marksView == null) {
				marksView = (TextView) itemView.findViewById(R.id.musicer_marks);
			}
			return marksView;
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

		public ImageView getMarkIcon() {
			if (markIcon == null) {
				markIcon = (ImageView) itemView.findViewById(R.id.ic_musicer_marks);
			}
			return markIcon;
		}
	}

}
