/*
 * Fills rehearsal-room list rows with the room name, location, first image, feature text and price
 * range, and wires two taps. A tap on the row opens the room detail screen. A tap on the book
 * button either starts the booking flow or sends the user to log in. Every getView call inflates a
 * fresh row, so the ViewHolder only saves repeated lookups within one bind. Login state and the
 * stored login token come from JalsarexApplication, and goLogin uses them to choose between the
 * welcome-back screen and the WeChat login screen.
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

import java.text.DecimalFormat;
import java.util.List;

/**
 * 录音棚的adapter
 */
public class RehearsalRoomAdapter extends BaseAdapter {
  /**
   * Always formats with exactly two decimals, e.g. 80 becomes "80.00" and 80.5 becomes "80.50".
   */
  DecimalFormat priceFormat = new DecimalFormat("0.00");
  private Context context;
  private JalsarexApplication app;
  private List<RehearsalRoom> rooms;

  private LayoutInflater inflater;
  private AsyncImageLoader imageLoader;

  public RehearsalRoomAdapter(Context context, List<RehearsalRoom> objs) {
    this.context = context;
    if (context != null) {
      inflater = LayoutInflater.from(this.context);
      app = (JalsarexApplication)this.context.getApplicationContext();
    }

    imageLoader = new AsyncImageLoader(context);
    this.rooms = objs;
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
    // convertView is replaced by a new inflation, so fields left unset below, such as the detail
    // text when the feature is empty, keep their layout defaults instead of values from another
    // room.
    convertView = inflater.inflate(R.layout.item_rehearsal_room, null);

    final RehearsalRoomAdapter.ViewHolder myViewHolder = new RehearsalRoomAdapter.ViewHolder(convertView);
    convertView.setTag(myViewHolder);

    // With a null or empty list the row is returned unfilled.
    if (rooms != null && rooms.size() > 0) {
      final RehearsalRoom room = rooms.get(position);
      myViewHolder.getRoomName().setText(room.getRoomName() + "");
      // The area is shown when it has text; the city is shown only when the area is empty.
      if(!Utils.isEmpty(room.getArea())){
        myViewHolder.getDistrict().setText(room.getArea()+"");
      }else{
          myViewHolder.getDistrict().setText(room.getCity() + "");
      }

      if (room.getImageDOS() !=null && room.getImageDOS().size() >0) {
        // Only the imgUrl25 address of the first image is loaded, with the no-image drawable as
        // placeholder; rooms with no images get that drawable set directly.
        imageLoader.showImageAsync(this.context, myViewHolder.getRoomImage(), room.getImageDOS().get(0).getImgUrl25(), R.drawable.icon_reh_room_no_img);
      } else {
        myViewHolder.getRoomImage().setImageResource(R.drawable.icon_reh_room_no_img);
      }

      if (!Utils.isEmpty(room.getFeature())) {
        myViewHolder.getDetail().setText("" + room.getFeature());
      }
      //点击打开录音棚详情
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(RehearsalRoomAdapter.this.context, RehearseRoomDetailActivity.class);
          intent.putExtra("superId", "" + room.getId());
          RehearsalRoomAdapter.this.context.startActivity(intent);
        }
      });

      //是否可以预约
      if (!room.isEnableBook()) {
        // A room closed to booking gets a gray button labelled as paused and marked not clickable;
        // the else branch restores the active style, the booking label and clickability.
        myViewHolder.getBookButton().setBackgroundResource(R.drawable.bg_search_gray_btn);
        myViewHolder.getBookButton().setText("暂停预约");
        myViewHolder.getBookButton().setClickable(false);
      } else {
        myViewHolder.getBookButton().setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
        myViewHolder.getBookButton().setText("预约");
        myViewHolder.getBookButton().setClickable(true);
      }

      myViewHolder.getBookButton().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Login is checked before booking ability, so a logged-out user is sent to log in even
          // for a paused room; when logged in, the handler checks isEnableBook itself and does
          // nothing for a paused room.
          if (!app.isLoggedIn(context)) {
            goLogin(myViewHolder.itemView);
          } else {
            if (room.isEnableBook()) {
              // Booking extras are the room id as text, TimesCard "0", the room name and Code "1",
              // e.g. room 7 sends SuperId "7".
              Intent intent = new Intent(context, RehSelectionActivity.class);
              intent.putExtra("SuperId", "" + room.getId());
              intent.putExtra("TimesCard", "0");
              intent.putExtra("RoomName", "" + room.getRoomName());
              intent.putExtra("Code","1");
              context.startActivity(intent);
            }
          }
        }
      });

      // Both prices are divided by 100 before formatting. Equal values show one price, e.g. 8000
      // and 8000 show "¥80.00", while 8000 and 15000 show "¥80.00/150.00".
      float miniMoney = room.getLowPrice();
      float maxMoney = room.getHighPrice();

      if (miniMoney == maxMoney) {
        myViewHolder.getMoneyArea().setText("¥" + priceFormat.format((float)miniMoney / 100));
      } else {
        myViewHolder.getMoneyArea().setText("¥" + priceFormat.format((float)miniMoney / 100) + "/" + priceFormat.format((float)maxMoney / 100));
      }
    }
    return convertView;
  }

  /**
   * Shows a toast, then picks the login screen from the stored login_token preference. The literal
   * "LOGINED" opens WelcomeBackActivity with the login type; anything else, including an empty
   * value, opens WeChatLoginActivity. The view's context is cast to Activity to apply the
   * slide-down transition, so the view passed in must belong to an Activity.
   */
  public void goLogin(View view) {
    Utils.showToast("您还未登录，请登录后进行操作", context);
    String loginUsername = app.getPreference("login_token");
    if (!Utils.isEmpty(loginUsername) && loginUsername.equals("LOGINED")) {
      Intent intent = new Intent(context, WelcomeBackActivity.class);
      intent.putExtra("LoginType", "" + app.getLoginType(context));
      context.startActivity(intent);
    } else {
      Intent intent = new Intent(context, WeChatLoginActivity.class);
      context.startActivity(intent);
    }
    ((Activity) view.getContext()).overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
  }

  /**
   * Looks up each child view of one row by id on its first request and caches it for later calls
   * on the same row.
   */
  private final class ViewHolder {
    private View itemView;
    private UseImageView roomImage;
    private TextView roomNameView;
    private TextView districtView;
    private TextView detailView;
    private MyRatingBar ratingBar;
    private TextView commentNumView;
    private TextView moneyAreaView;
    private TextView closeOrderView;

    private Button bookButton;

    public ViewHolder(View view) {
      itemView = view;
    }

    public UseImageView getRoomImage() {
      if (roomImage == null) {
        roomImage = (UseImageView) itemView.findViewById(R.id.rehearsal_room_pic);
      }
      return roomImage;
    }

    public TextView getRoomName() {
      if (roomNameView == null) {
        roomNameView = (TextView) itemView.findViewById(R.id.rehearsal_room_name);
      }
      return roomNameView;
    }

    public TextView getDistrict() {
      if (districtView == null) {
        districtView = (TextView) itemView.findViewById(R.id.district_txt);
      }
      return districtView;
    }

    public TextView getDetail() {
      if (detailView == null) {
        detailView = (TextView) itemView.findViewById(R.id.rehearsal_room_detail);
      }
      return detailView;
    }

    public TextView getCloseOrder() {
      if (closeOrderView == null) {
        closeOrderView = (TextView) itemView.findViewById(R.id.close_oder_txt);
      }
      return closeOrderView;
    }

    public Button getBookButton() {
      if (bookButton == null) {
        bookButton = (Button) itemView.findViewById(R.id.go_seek_more);
      }
      return bookButton;
    }

    public MyRatingBar getRatingBar() {
      if (ratingBar == null) {
        ratingBar = (MyRatingBar) itemView.findViewById(R.id.ratingBar);
      }
      return ratingBar;
    }

    public TextView getCommentNum() {
      if (commentNumView == null) {
        commentNumView = (TextView) itemView.findViewById(R.id.reh_room_comment_num);
      }
      return commentNumView;
    }

    private TextView getMoneyArea() {
      if (moneyAreaView == null) {
        moneyAreaView = (TextView) itemView.findViewById(R.id.rehearsal_money_area);
      }
      return moneyAreaView;
    }
  }
}
