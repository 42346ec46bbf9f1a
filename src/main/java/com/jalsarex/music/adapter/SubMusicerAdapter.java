/*
 * Fills a list of musicians, reusing rows through a view holder kept in each row's tag. Each row
 * gets an avatar, the nickname, and a style-and-label string joined as in
 * RecommendMusicianAdapter2. Inside SubMusicerActivity, each row also gets a 1-based rank,
 * coloured red for the first three rows when rankStyle is 1. Inside MainSearchActivity, a follow
 * icon replaces the arrow. Tapping the icon first flips the musician's flag and icon through
 * toggleFollow; requestFollow then posts to the server, sets the icon tag from the reply, and
 * calls refreshConcern. Logged-out taps go to NewLoginActivity instead.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.MainSearchActivity;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.NewMainActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SubMusicerActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.fragment.newfragment.NewMainFragment;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyImageView;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SubMusicerAdapter extends BaseAdapter {
	
	private List<RmdSingerList> musicers;
	
	private Context context;
	private AsyncImageLoader imageLoader;
	
	private JalsarexApplication application;
	
	private LayoutInflater inflater;
	
	@SuppressWarnings("unused")
	private int rankStyle;	// 为1时前三名显示红色
	
	/**
	 * stylePosition is stored as rankStyle, and only the value 1 changes the rank colours.
	 */
	public SubMusicerAdapter(Context context, List<RmdSingerList> musicers, int stylePosition) {
		this.context = context;
		this.musicers = musicers;
		this.imageLoader = new AsyncImageLoader(context);
		
		application = (JalsarexApplication) this.context.getApplicationContext();
		
		inflater = LayoutInflater.from(context);
		
		this.rankStyle = stylePosition;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		SubMusicerViewHolder holder;
		
		// Rows are recycled, so the code below sets colour, visibility and tag in both directions
		// wherever they vary between positions.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sub_musicer, null);
			holder = new SubMusicerViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SubMusicerViewHolder) convertView.getTag();
		}
		
		Log.e("Tag", "time" + position);
		if (this.context.getClass() == SubMusicerActivity.class) {
			holder.getPositionText().setText((position + 1) + ".");
			holder.getPositionText().setVisibility(View.VISIBLE);
			// 设置字体颜色
			if (rankStyle == 1 && position < 3) {
				holder.getPositionText().setTextColor(this.context.getResources().getColor(R.color.red));	// 设置颜色
			} else {
				holder.getPositionText().setTextColor(this.context.getResources().getColor(R.color.gray));	// 设置颜色
			}
			
		}
		
		imageLoader.showImageAsync(holder.getHeadImage(), "https://www.tunehub.example/" + this.musicers.get(position).getUdImgurl(), R.drawable.icon_head_noimg);
		
		holder.getNameText().setText(this.musicers.get(position).getUdNickname());
		
		// 标签处理开始
		String labels = "";
		// Same joining as in RecommendMusicianAdapter2: styles marked "one" come first with no
		// separator, then the other styles and the labels, each after a full-width comma.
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
		if (this.context.getClass() == MainSearchActivity.class) {
			holder.getMoreImage().setVisibility(View.GONE);	// 隐藏向右箭头
			holder.getFollowIcon().setVisibility(View.VISIBLE);
			if (musicers.get(position).getFlag() == 1) {
				holder.getFollowIcon().setTag("1");
				holder.getFollowIcon().setImageResource(R.drawable.icon_musician_list_followed);
			} else {
				holder.getFollowIcon().setTag("0");
				holder.getFollowIcon().setImageResource(R.drawable.icon_musician_list_follow);
			}
		} else {
			holder.getFollowIcon().setVisibility(View.GONE);
			// 关注处理开始
			holder.getMoreImage().setVisibility(View.VISIBLE);
			holder.getFollowButton().setVisibility(View.INVISIBLE);
		}
		
		// 关注(取消关注)事件处理
		holder.getFollowIcon().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!application.isLoggedIn(context)) {
					gotoLogin();
					return;
				}
				
				// The flag and icon change before the request is sent, so the row updates at once;
				// the reply later sets only the tag.
				toggleFollow(position, holder.getFollowIcon());
				requestFollow("" + application.getLoginUserId(context), "" + musicers.get(position).getMusUser().getUserId(), holder.getFollowIcon());
			}
		});
		// 关注处理结束
		
		// 条目点击不做处理
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	/**
	 * Reads the tag set in getView. A tag of "0" becomes followed (flag 1, tag "1"); any other
	 * value becomes not followed (flag 0, tag "0"). The tag must be non-null because equals is
	 * called on it, and getView sets it only on the search screen.
	 */
	private void toggleFollow(int position, ImageButton button) {
		if (button.getTag().equals("0")) {
			musicers.get(position).setFlag(1);
			button.setImageResource(R.drawable.icon_musician_list_followed);
			// 设置为关注后的直接操作
			button.setTag("1");
			
		} else {
			musicers.get(position).setFlag(0);
			// 设置为取消后的直接操作
			button.setTag("0");
			button.setImageResource(R.drawable.icon_musician_list_follow);
		}
	}

	/**
	 * @param countPage 当前登录用户
	 * @param superId 该用户所关注的用户
	 */
	private void requestFollow(final String  countPage, String superId, final ImageButton button) {
		// The TreeMap orders keys as "", "countPage=", "page=", "superId=", so the endpoint entry
		// sorts first.
		SortedMap<String, String> parms = new TreeMap<String, String>();
		parms.put("", "iosUser_doMusicerLike.do?");
		parms.put("countPage=", countPage);
		parms.put("superId=", superId);
		parms.put("page=", "" + 1);
		
		ApiTask api = new ApiTask(context) {
			
			@Override
			protected void onPostExecute(JSONObject jObject) {
				super.onPostExecute(jObject);
				// A null reply or null data returns early. The icon then keeps the state
				// toggleFollow gave it, and refreshConcern is not called.
				if (jObject == null || jObject.get("data") == null) {
					return;
				}
				// These codes change only the tag, not the image or the musician's flag; "111111"
				// opens login. refreshConcern then runs for every reply that has data, whatever
				// its code.
				if (jObject.get("code").equals("000000")) {
					button.setTag("1");
				} else if (jObject.get("code").equals("999999")) {
					button.setTag("0");
				} else if (jObject.get("code").equals("111111")) {
					gotoLogin();
				} 
				refreshConcern(countPage);
			
			}

		};
		api.setShowProgress(false);
		api.setHttpMethod("POST");
		api.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parms);
		api.setCache(false);
	}
	
	/**
	 * Unlike RecommendMusicianAdapter2, this opens NewLoginActivity directly, with no toast and no
	 * token check.
	 */
	public void gotoLogin() {
		Intent intent = new Intent(context,NewLoginActivity.class);
		context.startActivity(intent);
	}
	public void refreshConcern(String countPage){
		// Casts the first entry of NewMainActivity.fragments to NewMainFragment. It throws if
		// that entry has another type or the list is empty.
		NewMainFragment  mainFragment=(NewMainFragment)NewMainActivity.fragments.get(0);
		// Computes the current time in milliseconds as a string only when MainViewPager.fragments6
		// is set and Utils.isEmpty finds no concern_time preference.
		if (MainViewPager.fragments6 != null && Utils.isEmpty(application.getPreference("concern_time"))) {
			String concern = "" + new Date().getTime();
		}
	}
	
	/**
	 * Uses the same lazy lookup-and-cache getters as the holder in RecommendMusicianAdapter2, plus
	 * one for the follow icon.
	 */
	public final class SubMusicerViewHolder {
		
		public View itemView;
		
		public MyImageView headImage;
		public TextView nameText;
		public TextView marksText;
		
		public TextView positionText;
		
		public Button followButton;
		
		public ImageView moreImage;
		
		private ImageButton followIcon;
		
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
		
		/**
		 * getView, toggleFollow and requestFollow all act on this one cached instance, so the tag
		 * and image they set belong to the same view.
		 */
		public ImageButton getFollowIcon() {
			if (this.followIcon == null) {
				this.followIcon = (ImageButton) itemView.findViewById(R.id.ic_follow_btn);
			}
			
			return this.followIcon;
		}
		
		public SubMusicerViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

}
