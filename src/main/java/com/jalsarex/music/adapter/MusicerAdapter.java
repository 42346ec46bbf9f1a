/*
 * Renders a list of recommended musicians into rows showing a head image, nickname and a combined
 * tag line, and lets the user follow a musician from the row. The host context's exact class
 * decides which controls appear: under MainViewPager the follow button shows, with its state taken
 * from each item's flag; under any other class the more icon shows instead. A follow tap checks
 * login, then posts a request whose response updates the button and, through setFollowFlag, the
 * flag on every matching item, so recycled rows rebound later show the same state. Row taps only
 * log an analytics event, and only for positions below ten.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SubMusicerActivity;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicerAdapter extends BaseAdapter {
	private List<RmdSingerList> items;
	private Context context;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication app;
	private LayoutInflater inflater;

	private int sourceType;

	/**
	 * Chooses the analytics event on a row tap: 0 gives the newest event, 1 the week event, and
	 * any other value the month event.
	 */
	private int billboardType;
	

	public MusicerAdapter(Context context, List<RmdSingerList> items, int sourceType, int billboardType) {
		super();
		this.context = context;
		this.items = items;
		imageLoader = new AsyncImageLoader(this.context);
		app = (JalsarexApplication) this.context.getApplicationContext();
		inflater = LayoutInflater.from(this.context);
		this.sourceType = sourceType;
		this.billboardType = billboardType;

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
		final MusicerViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sub_musicer, null);
			holder = new MusicerViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MusicerViewHolder) convertView.getTag();
		}
		Log.e("Tag", "time" + position);
		// Exact class comparison, so a subclass of SubMusicerActivity does not hide the position
		// text.
		if (context.getClass() == SubMusicerActivity.class) {
			holder.getPosition().setVisibility(View.GONE);
		}
		// The item's image path is appended to a fixed host prefix; icon_musician_noimg is the
		// fallback drawable passed to the loader.
		imageLoader.showImageAsync(holder.getHeadImage(), "https://www.app-host.example/" + items.get(position).getUdImgurl(), R.drawable.icon_musician_noimg);
		holder.getNameView().setText(items.get(position).getUdNickname());

		// 显示所有标签
		String marks = "";
		// Builds the tag line in three passes: styles whose usMark equals "one" are concatenated
		// first with no separator, then every other style and every label is added with a
		// full-width comma in front. Example: styles [Rock(one), Jazz] and labels [Live] give
		// "Rock，Jazz，Live".
		for (int i = 0; i < items.get(position).getMusUser().getMusUserStyles().size(); i++) {
			marks= items.get(position).getMusUser().getMusUserStyles().get(i).getUsMark().equals("one")?marks+items.get(position).getMusUser().getMusUserStyles().get(i).getUsName() : marks;
		}
		for (int i = 0; i < items.get(position).getMusUser().getMusUserStyles().size(); i++) {
			marks = !items.get(position).getMusUser().getMusUserStyles().get(i).getUsMark().equals("one") ? marks + "，" + items.get(position).getMusUser().getMusUserStyles().get(i).getUsName() : marks;
		}
		for (int i = 0; i < items.get(position).getMusUser().getMusUserLables().size(); i++) {
			if (i==items.get(position).getMusUser().getMusUserLables().size()-1) {
				marks = marks+"，"+items.get(position).getMusUser().getMusUserLables().get(i).getUlName();
			}else {
				marks += "，"+items.get(position).getMusUser().getMusUserLables().get(i).getUlName();
			}
		}
		holder.getMarksView().setText(marks + "");

		if (context.getClass() == MainViewPager.class) {
			holder.getMoreIcon().setVisibility(View.GONE);

			// A flag of 1 shows the followed text and pressed background; any other value shows
			// the plain follow look.
			if (items.get(position).getFlag() == 1) {
				holder.getFollowButton().setText("已关注");
				holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn_click);
			} else {
				holder.getFollowButton().setText("关注");
				holder.getFollowButton().setBackgroundResource(R.drawable.bg_follow_btn);
			}
			holder.getFollowButton().setVisibility(View.VISIBLE);
		} else {
			holder.getMoreIcon().setVisibility(View.VISIBLE);
			holder.getFollowButton().setVisibility(View.INVISIBLE);
		}

		// The listener is set again on every bind, so a recycled row's button always targets the
		// item and holder of its current position.
		holder.getFollowButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.isLoggedIn(context)) {
					promptLogin();
					return;
				}
				// The logged-in user's id goes in as countPage and the musician's user id as
				// superId.
				followMusician("" + app.getLoginUserId(context), "" + items.get(position).getMusUser().getUserId(),
						holder.getFollowButton());
			}
		});

		final int index = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			HashMap<String, String> params;

			@Override
			public void onClick(View v) {
				params = new HashMap<String, String>();
				// Only positions 0 to 9 are reported, with the position sent as the index
				// parameter; taps further down log nothing.
				if (index < 10) {
					params.put("index", index + "");
					if (billboardType == 0) {
						MobclickAgent.onEvent(context, "billboard_musician_index_newest", params);
					} else if (billboardType == 1) {
						MobclickAgent.onEvent(context, "billboard_musician_index_week", params);
					} else {
						MobclickAgent.onEvent(context, "billboard_musician_index_month", params);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Posts a follow request built from a TreeMap, whose string key order puts the empty key
	 * holding the endpoint path first, then countPage=, page= and superId=. In onPostExecute, code
	 * 000000 sets the followed look and flag 1, code 999999 sets the plain look and flag 0, code
	 * 111111 prompts login, and a result with no data changes nothing.
	 */
	private void followMusician(String countPage, String superId, final Button button) {
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "iosUser_doMusicerLike.do?");
		params.put("countPage=", countPage);
		params.put("superId=", superId);
		params.put("page=", "1");
		ApiTask task = new ApiTask(context) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result.get("data") != null) {
					if (result.get("code").equals("000000")) {
						button.setText("已关注");
						button.setBackgroundResource(R.drawable.bg_follow_btn_click);
						setFollowFlag(superId, 1);
					} else if (result.get("code").equals("999999")) {
						button.setText("关注");
						button.setBackgroundResource(R.drawable.bg_follow_btn);
						setFollowFlag(superId, 0);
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
	 * Compares superId with each item's user id as a string, so every item for that musician is
	 * updated, not only the tapped one; getView reads this flag on the next bind.
	 */
	private void setFollowFlag(String superId, int flag) {
		for (RmdSingerList item : items) {
			if (superId.equals("" + item.getMusUser().getUserId())) {
				item.setFlag(flag);
			}
		}
	}
	
	/**
	 * Shows a not-logged-in toast, then opens WelcomeBackActivity with the stored login type when
	 * the login_token preference equals LOGINED, or WeChatLoginActivity otherwise.
	 */
	public void promptLogin() {
		Utils.showToast("您还未登录，请登录后进行操作",context);
		
		String loginCheck = app.getPreference("login_token");
		if (!Utils.isEmpty(loginCheck) && loginCheck.equals("LOGINED")) {
			Intent intent=new Intent(context,WelcomeBackActivity.class);
			intent.putExtra("LoginType", app.getLoginType(context) + "");
			context.startActivity(intent);
		}else {
			Intent intent=new Intent(context,WeChatLoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Each getter looks up its child view on first access and caches it, so findViewById runs at
	 * most once per child for a given row view.
	 */
	public final class MusicerViewHolder {

		public View itemView;

		public ImageView moreIcon;
		public TextView nameView, marksView, positionView;
		public MyImageView headImage;
		public Button followButton;

		public MusicerViewHolder(View itemView) {
			super();
			this.itemView = itemView;

		}

		public TextView getPosition() {
			if (positionView == null) {
				positionView = (TextView) itemView.findViewById(R.id.music_position_txt);
			}
			return positionView;
		}

		public MyImageView getHeadImage() {
			if (headImage == null) {
				headImage = (MyImageView) itemView.findViewById(R.id.musicer_head_img);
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
	}
}
