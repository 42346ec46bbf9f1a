/*
 * Shows one row per UserTitle with its remark text and a header built from its name plus "的主页",
 * and opens a management screen when the row is tapped. Rows are inflated anew on every getView
 * call, and the ViewHolder only caches view lookups. The member type of the tapped entry decides
 * the target: type 2 opens MusicianAdminActivity, type 3 opens RehWebActivity for the logged-in
 * user, and any other type ignores the tap.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.MusicianAdminActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehWebActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.UserTitle;

import java.util.List;

public class UserTitleAdapter extends BaseAdapter {
  private Context context;
  private List<UserTitle> userTitles;
  /**
   * Application instance, used only to read the logged-in user id for the type 3 screen.
   */
  private JalsarexApplication app;

  private LayoutInflater inflater;

  public UserTitleAdapter(Context context, List<UserTitle> objs) {
    this.context = context;
    this.userTitles = objs;
    inflater = LayoutInflater.from(this.context);
    app = (JalsarexApplication)this.context.getApplicationContext();
  }

  @Override
  public int getCount() {
    return userTitles.size();
  }

  @Override
  public Object getItem(int position) {
    return userTitles.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A new row is inflated on each call, so the holder set as the tag always belongs to this row.
    convertView = inflater.inflate(R.layout.item_new_mine_title, null);

    UserTitleAdapter.ViewHolder myViewHolder = new UserTitleAdapter.ViewHolder(convertView);
    convertView.setTag(myViewHolder);

    myViewHolder.getRemarkName().setText(userTitles.get(position).getUserRemark());
    // For example, the name "Band" is shown as "Band的主页".
    myViewHolder.getHeader().setText(userTitles.get(position).getName() + "的主页");

    //点击事件
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener reads userTitles at click time using the captured position, so it acts on
        // whatever entry the list holds at that position then.
        if (userTitles.get(position).getMenberType() == 2) {
          Intent intent = new Intent(UserTitleAdapter.this.context, MusicianAdminActivity.class);
          UserTitleAdapter.this.context.startActivity(intent);
        } else if (userTitles.get(position).getMenberType() == 3) {
          Intent intent = new Intent(UserTitleAdapter.this.context, RehWebActivity.class);
          // superId is the logged-in user's id from the application, not a field of the clicked
          // entry; e.g. user 15 sends "15".
          intent.putExtra("superId", app.getLoginUserId(context) + "");
          UserTitleAdapter.this.context.startActivity(intent);
        }
      }
    });

    return convertView;
  }

  /**
   * Caches each child view after its first lookup by id; getView fills only the header and remark
   * views.
   */
  public final class ViewHolder {
    public View itemView;
    private ImageView headerImage;
    private ImageView moreImage;
    private ImageView newCountImage;
    public TextView headerView;
    public TextView titleNameView;
    public TextView remarkView;
    public TextView roomNameView;
    public TextView nameView;

    public ViewHolder(View view) {
      this.itemView = view;
    }

    public ImageView getHeaderImage() {
      if (headerImage == null) headerImage = (ImageView) itemView.findViewById(R.id.ic_header);
      return headerImage;
    }

    public ImageView getMoreImage() {
      if (moreImage == null) moreImage = (ImageView) itemView.findViewById(R.id.show_more_img);
      return moreImage;
    }

    public ImageView getNewCountImage() {
      if (newCountImage == null) newCountImage = (ImageView) itemView.findViewById(R.id.musician_new_count);
      return newCountImage;
    }

    public TextView getHeader() {
      if (headerView == null) headerView = (TextView) itemView.findViewById(R.id.header);
      return headerView;
    }

    public TextView getTitleName() {
      if (titleNameView == null) titleNameView = (TextView) itemView.findViewById(R.id.title_name);
      return titleNameView;
    }

    public TextView getRemarkName() {
      if (remarkView == null) remarkView = (TextView) itemView.findViewById(R.id.remark_name);
      return remarkView;
    }

    public TextView getRoomName() {
      if (roomNameView == null) roomNameView = (TextView) itemView.findViewById(R.id.reh_room_name);
      return roomNameView;
    }
  }
}
