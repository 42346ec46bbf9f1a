/*
 * Fills a list with recommended musicians, one row per entry. Each row shows an avatar loaded
 * asynchronously, the nickname, and a comma-joined string of styles and labels. When the adapter
 * is hosted in SubMusicerActivity, each row also shows a 1-based rank. Clicking a row logs an
 * analytics event with the row's index. The follow button, hidden here by default, posts a follow
 * request through ApiTask when the user is logged in; the response either restyles the button or
 * calls gotoLogin, which picks a login screen from a stored token.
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

public class RecommendMusicianAdapter2 extends BaseAdapter {
	
	/**
	 * Held by reference, so getCount and getView see the caller's later changes once the list is
	 * redrawn.
	 */
	private List<RmdSingerList> musicers;
	
	private Context context;
	private AsyncImageLoader imageLoader;
	
	private JalsarexApplication application;
	
	private LayoutInflater inflater;
	
	public RecommendMusicianAdapter2(Context context, List<RmdSingerList> musicers) {
		this.context = context;
		this.musicers = musicers;
		this.imageLoader = new AsyncImageLoader(context);
		
		// The cast throws ClassCastException unless the app's Application class is
		// JalsarexApplication.
		application = (JalsarexApplication) this.context.getApplicationContext();
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return musicers.size();
	}

	@Override
	public Object getItem(int position) {
		return musicers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row and holder are built on every call instead of reusing convertView, so no view
		// state carries over from another position.
		convertView = inflater.inflate(R.layout.item_edit_ulike_musicer, null);
		final RecommendMusicianViewHolder holder = new RecommendMusicianViewHolder(convertView);
		
		convertView.setTag(holder);
		// This is an exact class comparison, so a subclass of SubMusicerActivity gets no rank.
		// Position 0 shows "1." and position 4 shows "5.".
		if (this.context.getClass() == SubMusicerActivity.class) {
			holder.getPositionText().setText((position + 1) + ".");
			holder.getPositionText().setVisibility(View.VISIBLE);
		}
		
		imageLoader.showImageAsync(holder.getHeadImage(), "https://www.tunehub.example/" + this.musicers.get(position).getUdImgurl(), R.drawable.icon_musician_noimg);
		
		holder.getNameText().setText(this.musicers.get(position).getUdNickname());
		
		// 标签处理开始
		String labels = "";
		// Styles marked "one" come first with no separator, then the other styles, then every
		// label, each prefixed with a full-width comma. Example: styles A("one") and B("two") with
		// label C give "A，B，C"; with no "one" style, style B and label C give "，B，C". Every usMark
		// must be non-null, since equals is called on it.
		for (int i = 0; i < this.musicers.get(position).getMusUser().getMusUserStyles().size(); i++) {
			labels += this.musicers.get(position).getMusUser().getMusUserStyles().get(i).getUsMark().equals("one")?
					this.musicers.get(position).getMusUser().getMusUserStyles().get(i).getUsName() : "";
		}
		for (int i = 0; i < this.musicers.get(position).getMusUser().getMusUserStyles().size(); i++) {
			labels += !this.musicers.get(position).getMusUser().getMusUserStyles().get(i).getUsMark().equals("one")?
					("，" + this.musicers.get(position).getMusUser().getMusUserStyles().get(i).getUsName()) : "";
		}
		for (int i = 0; i < this.musicers.get(position).getMusUser().getMusUserLables().size(); i++) {
			labels += ("，" + this.musicers.get(position).getMusUser().getMusUserLables().get(i).getUlName());
		}
		
		holder.getMarksText().setText("" + labels);
		// 标签处理结束
		
		// 关注处理开始
		holder.getMoreImage().setVisibility(View.VISIBLE);
		// The more arrow is shown and the follow button hidden; INVISIBLE keeps the button's
		// layout space, unlike GONE.
		holder.getFollowButton().setVisibility(View.INVISIBLE);
		
		// 关注(取消关注)事件处理
		holder.getFollowButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Logged-out users are sent to a login screen and no request is made.
				if (!application.isLoggedIn(context)) {
					gotoLogin();
					return;
				}
				
				// Sends the logged-in user's id and the musician's user id, and passes this row's
				// button so the response can restyle it.
				requestFollow("" + application.getLoginUserId(context), "" + musicers.get(position).getMusUser().getUserId(), holder.getFollowButton());
			}
		});
		// 关注处理结束
		
		// 埋点处理开始
		convertView.setOnClickListener(new View.OnClickListener() {
			
			// Rebuilt on each click, so each event carries only the current index.
			private HashMap<String, String> params;

			@Override
			public void onClick(View v) {
				params = new HashMap<String, String>();
				// The index is 1-based, matching the rank text, so the first row reports "1".
				params.put("index", "" + (position + 1));
				MobclickAgent.onEvent(context, "system_recommendMusician_click", params);
			}
		});
		// 埋点处理结束
		
		return convertView;
	}
	
	/**
	 * @param countPageId 当前登录用户
	 * @param superId 该用户所关注的用户
	 */
	private void requestFollow(String countPageId, String superId, final Button button) {
		// The TreeMap orders keys as "", "countPage=", "page=", "superId=" whatever the put order,
		// so the endpoint entry is first.
		SortedMap<String, String> parms = new TreeMap<String, String>();
		parms.put("", "iosUser_doMusicerLike.do?");
		parms.put("countPage=", countPageId);
		parms.put("superId=", superId);
		parms.put("page=", "" + 1);
		
		ApiTask api = new ApiTask(context) {
			
			@Override
			protected void onPostExecute(JSONObject jObject) {
				super.onPostExecute(jObject);
				
				// A reply with null data changes nothing. Code "000000" marks the button as
				// followed, "999999" as not followed, and "111111" opens login; any other code is
				// ignored.
				if (jObject.get("data") != null) {
					if (jObject.get("code").equals("000000")) {
						button.setText("已关注");
						button.setBackgroundResource(R.drawable.bg_follow_btn_click);
					} else if (jObject.get("code").equals("999999")) {
						button.setText("关注");
						button.setBackgroundResource(R.drawable.bg_follow_btn);
					} else if (jObject.get("code").equals("111111")) {
						gotoLogin();
					}
				}
			}

		};
		
		api.setHttpMethod("POST");
		api.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parms);
		api.setCache(false);
	}
	
	/**
	 * Shows a toast. It opens WelcomeBackActivity, with the stored login type as a string extra,
	 * when the login_token preference equals "LOGINED"; otherwise it opens WeChatLoginActivity.
	 */
	public void gotoLogin() {
		Utils.showToast("您还未登录，请登录后进行操作", context);
		
		String string = application.getPreference("login_token");
		
		Intent intent;
		
		if (!Utils.isEmpty(string) && string.equals("LOGINED")) {
			intent = new Intent(context, WelcomeBackActivity.class);
			intent.putExtra("LoginType", "" + application.getLoginType(context));
			this.context.startActivity(intent);
		} else {
			intent = new Intent(context, WeChatLoginActivity.class);
			this.context.startActivity(intent);
		}
	}
	
	/**
	 * Each getter looks its view up in itemView on first use and caches it, so later calls on the
	 * same row skip findViewById.
	 */
	public final class RecommendMusicianViewHolder {
		
		public View itemView;
		
		public MyImageView headImage;
		public TextView nameText;
		public TextView marksText;
		
		public TextView positionText;
		
		public Button followButton;
		
		public ImageView moreImage;
		
		public TextView getPositionText() {
			if (this.positionText == null) {
				this.positionText = (TextView) this.itemView.findViewById(R.id.music_position_txt);
			}
			return this.positionText;
		}
		
		public MyImageView getHeadImage() {
			if (this.headImage == null) {
				this.headImage = (MyImageView) this.itemView.findViewById(R.id.musicer_head_img);
			}
			
			return this.headImage;
		}
		
		public TextView getNameText() {
			if (this.nameText == null) {
				this.nameText = (TextView) itemView.findViewById(R.id.musicer_name);
			}
			
			return this.nameText;
		}
		
		public TextView getMarksText() {
			if (this.marksText == null) {
				this.marksText = (TextView) itemView.findViewById(R.id.musicer_marks);
			}
			
			return this.marksText;
		}
		
		public Button getFollowButton() {
			if (this.followButton == null) {
				this.followButton = (Button) itemView.findViewById(R.id.follow_btn);
			}
			
			return this.followButton;
		}
		
		public ImageView getMoreImage() {
			if (this.moreImage == null) {
				this.moreImage = (ImageView) itemView.findViewById(R.id.musicer_more);
			}
			
			return this.moreImage;
		}
		
		public RecommendMusicianViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

}
