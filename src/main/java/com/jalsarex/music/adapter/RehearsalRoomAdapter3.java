/*
 * Renders rehearsal rooms as list rows with a picture, name, area, feature text, rating and
 * comment count, and wires two actions per row. Tapping the row opens RehearseRoomDetailActivity
 * with the room id; the booking button, when the user is logged in and the room accepts bookings,
 * opens RehSelectionActivity with the id, name and the searchDate given at construction. When the
 * user is not logged in, promptLogin picks a login screen from a stored token. Rows are recycled
 * through convertView, with a RoomViewHolder as the tag caching child lookups.
 */
package com.jalsarex.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.activity.RehearseRoomDetailActivity;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.entity.Type.RehImageDao;
import com.jalsarex.music.ui.MyRatingBar;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class RehearsalRoomAdapter3 extends BaseAdapter {

	private List<RehearsalRoom> rooms;  //房间集合
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private Context context;
	private JalsarexApplication app;
	/**
	 * Passed unchanged to the booking screen as the search_date extra.
	 */
	private String searchDate;
	
	public RehearsalRoomAdapter3(Context context, List<RehearsalRoom> rooms, String searchDate) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The cast requires the application object to be a JalsarexApplication, which supplies
		// login state and stored preferences.
		this.app = (JalsarexApplication) this.context.getApplicationContext();
		this.searchDate = searchDate;
		// One loader per adapter, shared by every row's picture.
		this.imageLoader = new AsyncImageLoader(context);
		this.rooms = rooms;
	}
	
	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomViewHolder holder;
		final View rootView;
		if (convertView == null) {
			rootView = inflater.inflate(R.layout.item_rehearsal_room, null);
			holder = new RoomViewHolder(rootView);
			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (RoomViewHolder) rootView.getTag();
		}
		
		// With an empty list the row is returned without binding any data.
		if(rooms != null && rooms.size() > 0){
			final RehearsalRoom room = rooms.get(position);
			// Concatenating with "" turns a null name into the text "null" instead of throwing.
			holder.getRoomName().setText(""+room.getRoomName());
			holder.getArea().setText("" + room.getArea());
			if (room.getImageDOS() != null && room.getImageDOS().size() > 0) {
				// Only the first image is used, cast to RehImageDao; its getImgUrl25 path is
				// appended to the fixed host prefix, and icon_topic_img is passed as the fallback
				// drawable.
				imageLoader.showImageAsync(holder.getImage(), "https://www.app-host.example/" + ((RehImageDao) room.getImageDOS().get(0)).getImgUrl25(), R.drawable.icon_topic_img);
			} else {
				holder.getImage().setImageResource(R.drawable.icon_topic_img);
			}
			
			//房间是否还能预订
			if(!room.isEnableBook()){
				// Both branches set visibility, background and clickability, since a recycled row
				// may still hold the other room's state.
				holder.getCloseOrderText().setVisibility(View.VISIBLE);
				holder.getGoButton().setBackgroundResource(R.drawable.bg_search_gray_btn);
				holder.getGoButton().setClickable(false);
			}else{
				holder.getCloseOrderText().setVisibility(View.GONE);
				holder.getGoButton().setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
				holder.getGoButton().setClickable(true);
			}
			// getFeature must not be null here, as toString is called on it directly.
			holder.getDetail().setText(room.getFeature().toString());
			//查看房间详情
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The extra key is lower-case superId, unlike SuperId in the booking intent
					// below; both carry the id as a string.
					Intent intent = new Intent(context, RehearseRoomDetailActivity.class);
					intent.putExtra("superId", ""+room.getId());
					context.startActivity(intent);
				}
			});
			
			holder.getGoButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Login is checked when tapped, not when bound, so logging in after the list
					// was shown takes effect without a rebind.
					if (!app.isLoggedIn(context)) {
						promptLogin(rootView);
						return;
					}
					
					// setOnClickListener makes the button clickable again even when
					// setClickable(false) ran above, so this check is what keeps closed rooms from
					// opening the booking screen.
					if(room.isEnableBook()){
						Intent intent = new Intent(context, RehSelectionActivity.class);
						intent.putExtra("SuperId", ""+room.getId());
						// TimesCard is always "0" when booking starts from this list.
						intent.putExtra("TimesCard","0");
						intent.putExtra("RoomName", ""+room.getRoomName());
						intent.putExtra("search_date", searchDate);
						intent.putExtra("Code", "1");  //给预订页面的标示
						context.startActivity(intent);
					}
				}
			});
			
			// For example 12 comments show as "12条".
			holder.getRatingBar().setCountSelected(room.getAverageScore());
			holder.getCommentCount().setText(room.getTotalComments()+"条");
		}
		return rootView;
	}
	
	/**
	 * Shows a not-logged-in toast, then opens WelcomeBackActivity with the stored login type when
	 * the login_token preference equals LOGINED, else WeChatLoginActivity. Either way a slide-down
	 * transition follows, which needs rootView's context to be an Activity for the cast.
	 */
	public void promptLogin(View rootView){
		Utils.showToast("您还未登录，请登录后进行操作", context);
		String token = app.getPreference("login_token");
		if (!Utils.isEmpty(token) && token.equals("LOGINED")) {
			Intent intent = new Intent(context, WelcomeBackActivity.class);
			intent.putExtra("LoginType", "" + app.getLoginType(context));		
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, WeChatLoginActivity.class);		
			context.startActivity(intent);
		}
		((Activity)rootView.getContext()).overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
	}
	
	/**
	 * Each getter finds its child view on first access and caches it, so findViewById runs once
	 * per child per row view.
	 */
	private final class RoomViewHolder {

		private View itemView;
		private UseImageView image;  //房间图片
		private TextView roomName;  //房间名
		private TextView area;  //房间的地址
		private TextView detail;  //房间的文字设施简介
		private TextView closeOrderText; //关闭预订时显示
		private Button goButton;  //到处逛逛按钮
		private MyRatingBar ratingBar;
		private TextView commentCount;
		
		public RoomViewHolder(View itemView) {
			this.itemView = itemView;
		}
		
		public UseImageView getImage() {
			if (image == null) {
				image = (UseImageView) itemView.findViewById(R.id.rehearsal_room_pic);
			}
			return image;
		}
		
		public TextView getRoomName() {
			if (roomName == null) {
				roomName = (TextView) itemView.findViewById(R.id.rehearsal_room_name);
			}
			return roomName;
		}
		
		public TextView getArea() {
			if (area == null) {
				area = (TextView) itemView.findViewById(R.id.district_txt);
			}
			return area;
		}
		
		public TextView getDetail() {
			if (detail == null) {
				detail = (TextView) itemView.findViewById(R.id.rehearsal_room_detail);
			}
			return detail;
		}
		
		public TextView getCloseOrderText() {
			if (closeOrderText == null) {
				closeOrderText = (TextView) itemView.findViewById(R.id.close_oder_txt);
			}
			return closeOrderText;
		}
		
		public Button getGoButton() {
			if (goButton == null) {
				goButton = (Button) itemView.findViewById(R.id.go_seek_more);
			}
			return goButton;
		}
		
		public MyRatingBar getRatingBar() {
			if (ratingBar == null) {
				ratingBar = (MyRatingBar) itemView.findViewById(R.id.ratingBar);
			}
			return ratingBar;
		} 
		
		public TextView getCommentCount() {
			if (commentCount == null) {
				commentCount = (TextView) itemView.findViewById(R.id.reh_room_comment_num);
			}
			return commentCount;
		}
	}

}
