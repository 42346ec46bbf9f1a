/*
 * Binds recommended singer entries into rows that show only an avatar and a nickname. getView
 * inflates item_sub_musicer for each position and starts an asynchronous avatar load through the
 * adapter's single AsyncImageLoader. It then hides the marks, more, follow and sex widgets that
 * the layout also contains. ViewHolder looks up each child view on its first request and keeps it
 * for later calls.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class MusicerAdapter2 extends BaseAdapter
{
  private Context context;
  private AsyncImageLoader imageLoader;
  private LayoutInflater inflater;
  private List<RmdSingerList> musicers;
  private JalsarexApplication app;

  public MusicerAdapter2(Context context, List<RmdSingerList> musicers)
  {
    this.context = context;
    this.musicers = musicers;
    // One loader is shared by every row this adapter binds.
    this.imageLoader = new AsyncImageLoader(context);
    // This cast requires the application object to be a JalsarexApplication, or it throws
    // ClassCastException.
    this.app = ((JalsarexApplication)this.context.getApplicationContext());
    this.inflater = LayoutInflater.from(this.context);
  }

  public int getCount()
  {
    return this.musicers.size();
  }

  public Object getItem(int position)
  {
    return this.musicers.get(position);
  }

  public long getItemId(int position)
  {
    // The position doubles as the id, so ids shift when the list changes.
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    // A new row is inflated on each call and convertView is not reused, so each row starts from
    // the layout's defaults.
    View itemView = this.inflater.inflate(R.layout.item_sub_musicer, null);
    final ViewHolder holder = new ViewHolder(itemView);
    itemView.setTag(holder);
    // The relative image path is appended to a fixed host prefix; a null path becomes the text
    // "null" through string concatenation.
    this.imageLoader.showImageAsync(holder.getHeadImage(), "https://www.media-host.example/" + ((RmdSingerList)this.musicers.get(position)).getUdImgurl(), R.drawable.icon_head_img);
    holder.getNameView().setText(((RmdSingerList)this.musicers.get(position)).getUdNickname());
    
    // GONE removes these widgets from the layout entirely, unlike INVISIBLE, so the avatar and
    // name keep the space they would have used.
    holder.getMarksView().setVisibility(View.GONE);
    holder.getMoreIcon().setVisibility(View.GONE);
    holder.getFollowButton().setVisibility(View.GONE);
    holder.getSexIcon().setVisibility(View.GONE);
    
    return itemView;
  }
  
  /**
   * Fields are public but stay null until the matching getter has run, so callers should go
   * through the getters.
   */
  public final class ViewHolder{
    public TextView nameView;
    public TextView marksView;
    public MyImageView headImage;
    public Button followButton;
    public ImageView moreIcon;
    public GridView usersGrid;
    public ImageView sexIcon;
    public ImageView marksIcon;
    public View itemView;
    
    public ViewHolder(View itemView){
      this.itemView = itemView;
    }
    
    /**
     * The view with id users_title is cast to GridView, so a different widget type under that id
     * in this layout throws ClassCastException.
     */
    public GridView getUsersGrid(){
      if(this.usersGrid==null){
        this.usersGrid=(GridView)this.itemView.findViewById(R.id.users_title);
      }
      return this.usersGrid;
    }
    
    public MyImageView getHeadImage(){
      if(this.headImage==null)
      {
        this.headImage = (MyImageView)this.itemView.findViewById(R.id.musicer_head_img);
      }
      return this.headImage;
    }
    
    public TextView getNameView(){
      if(this.nameView==null){
        this.nameView = (TextView)this.itemView.findViewById(R.id.musicer_name);
      }
      return this.nameView;
    }
    
    public TextView getMarksView(){
      if(this.marksView==null){
        this.marksView = (TextView)this.itemView.findViewById(R.id.musicer_marks);
      }
      return this.marksView;
    }
    
    public Button getFollowButton(){
      if(this.followButton==null){
        this.followButton = (Button)this.itemView.findViewById(R.id.follow_btn);
      }
      return this.followButton;
    }
    
    public ImageView getMoreIcon(){
      if(this.moreIcon==null){
        this.moreIcon = (ImageView)this.itemView.findViewById(R.id.musicer_more);
      }
      return this.moreIcon;
    }
    
    public ImageView getSexIcon(){
      if(this.sexIcon ==null){
        this.sexIcon = (ImageView)this.itemView.findViewById(R.id.ic_musicer_sex);
      }
      return this.sexIcon;
    }
    
    public ImageView getMarksIcon(){
      if(this.marksIcon ==null){
        this.marksIcon = (ImageView)this.itemView.findViewById(R.id.ic_musicer_marks);
      }
      return this.marksIcon;
    }
  }


}
