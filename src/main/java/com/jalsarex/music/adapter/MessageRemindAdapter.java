/*
 * Turns a list of MessageRemind entries into rows of a notification list. Each row shows the
 * sender's avatar, name, time, a detail line, a status dot and an optional strip of user titles.
 * getView reads the entry's type and remind type to choose the detail text, then colours the fixed
 * wording differently from the quoted content. The avatar click reads the list again at click time
 * to open the sender's profile. ViewHolder finds each child view on first use and caches it.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MessageRemind;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.CircleView;
import com.jalsarex.music.widget.HorizontalScrollListView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class MessageRemindAdapter extends BaseAdapter
{
  public Context context;
  public AsyncImageLoader imageLoader;
  public LayoutInflater inflater;
  /**
   * Kept by reference, not copied; getCount and getView read it on every call, so it must not be
   * null.
   */
  public List<MessageRemind> messages;

  public MessageRemindAdapter(Context context, List<MessageRemind> messages)
  {
    this.context = context;
    this.messages = messages;
    // One loader serves every row this adapter binds.
    this.imageLoader = new AsyncImageLoader(context);
    this.inflater = LayoutInflater.from(context);
  }

  public int getCount()
  {
    return this.messages.size();
  }

  public Object getItem(int position)
  {
    return this.messages.get(position);
  }

  public long getItemId(int position)
  {
    // The id is just the position, so ids are not stable when the list changes.
    return position;
  }

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    // A fresh row is inflated on every call and convertView is ignored, so no text, visibility or
    // listener carries over from another entry.
    View itemView = this.inflater.inflate(R.layout.item_remind, null);
    ViewHolder holder = new ViewHolder(itemView);
    itemView.setTag(holder);
    // The image path from the remind is appended to a fixed host prefix, and icon_head_img is
    // passed as the fallback resource.
    this.imageLoader.showImageAsync(holder.getUserImage(), "https://www.media-host.example/" + ((MessageRemind)this.messages.get(position)).getRemind().getUserImg(), R.drawable.icon_head_img);
    holder.getUserNameView().setText(((MessageRemind)this.messages.get(position)).getRemind().getUserName());
    holder.getTimeView().setText(((MessageRemind)this.messages.get(position)).getRemind().getRemindTime());

    // A span object can mark only one range of a given text, so branches that mark two ranges
    // create a second ForegroundColorSpan with the same colour value.
    ForegroundColorSpan graySpan = new ForegroundColorSpan(-7829368);
    // Type 0 uses fixed text only, picked by whether remindType is 7, and colours the whole line
    // with the same value as the span.
    if (((MessageRemind)this.messages.get(position)).getType() == 0){
      if (((MessageRemind)this.messages.get(position)).getRemind().getRemindType() == 7){
        holder.getDetailView().setText("关注了您");
      }else{
        holder.getDetailView().setText("成为了您的粉丝");
      }
      holder.getDetailView().setTextColor(-7829368);
    }else{
      SpannableStringBuilder builder;
      SpannableString spannable;
      String text;
      if (((MessageRemind)this.messages.get(position)).getType() == 1){
        
        // Every non-zero type gets this base text colour, and a span recolours only the fixed
        // wording.
        holder.getDetailView().setTextColor(-16777216);
        if (((MessageRemind)this.messages.get(position)).getRemind().getRemindType() == 7){
          builder = new SpannableStringBuilder("为您的动态  " + ((MessageRemind)this.messages.get(position)).getRemind().getRemindContent() + " 点赞");
          // Range 0 to 5 covers the five characters before the two spaces, so the content and the
          // trailing word keep the base colour.
          builder.setSpan(graySpan, 0, 5,33);
          holder.getDetailView().setText(builder);
        }else{
          text = "为您的" + ((MessageRemind)this.messages.get(position)).getRemind().getRemindContent() + "更新动态点赞";
          builder = new SpannableStringBuilder(text);
          builder.setSpan(new ForegroundColorSpan(-7829368), 0, 3,33);
          // The text always ends with the six fixed characters "更新动态点赞". For content "ABC" the
          // length is 3 + 3 + 6 = 12, so the span covers 6 to 10: the first four of those six
          // characters, leaving the last two in the base colour.
          builder.setSpan(graySpan, text.length() - 6, text.length() - 2, 33);
          holder.getDetailView().setText(builder);
        }
        
      }else if ((((MessageRemind)this.messages.get(position)).getType() == 2) || (((MessageRemind)this.messages.get(position)).getType() == 3)){
        
        holder.getDetailView().setTextColor(-16777216);
        // The null check comes first, so an entry with no comment falls to the else branch instead
        // of throwing.
        if ((((MessageRemind)this.messages.get(position)).getComment() != null) && (((MessageRemind)this.messages.get(position)).getComment().getComType() == 3)){
          // replace matches the two-character sequence of a backslash and the letter n, not a
          // newline character, and puts four spaces in its place.
          text = "为您的留言  " + ((MessageRemind)this.messages.get(position)).getRemind().getRemindContent().replace("\\n", "    ") + " 点赞";
          builder = new SpannableStringBuilder(text);
          builder.setSpan(graySpan, 0, 5, 33);
          holder.getDetailView().setText(builder);
        } else{
          text = "为您的评论  " + ((MessageRemind)this.messages.get(position)).getRemind().getRemindContent().replace("\\n", "    ") + " 点赞";
          spannable = new SpannableString(text);
          spannable.setSpan(graySpan, 0, 5, 34);
          holder.getDetailView().setText(spannable);
        }
        
      }else if (((MessageRemind)this.messages.get(position)).getType() == 4){
        
        text = "评论了您的动态  " + ((MessageRemind)this.messages.get(position)).getRemind().getRemindContent();
        spannable = new SpannableString(text);
        // Range 0 to 7 covers the seven-character prefix before the spaces; the same length
        // applies to the type 5 prefix below.
        spannable.setSpan(graySpan, 0, 7, 34);
        holder.getDetailView().setText(spannable);
        
      }else if (((MessageRemind)this.messages.get(position)).getType() == 5){
        
        text = "回复了您的评论  " + ((MessageRemind)this.messages.get(position)).getRemind().getRemindContent().replace("\\n", "    ");
        spannable = new SpannableString(text);
        spannable.setSpan(graySpan, 0, 7, 34);
        holder.getDetailView().setText(spannable);
        
      }else{
        
        // This branch takes every type not handled above, including negative values; its prefix is
        // also seven characters long.
        text = "为您的相关专题 " + ((MessageRemind)this.messages.get(position)).getRemind().getRemindContent() + " 点赞";
        builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(-7829368), 0, 7,33);
        holder.getDetailView().setText(builder);
      }
    }
    
    // Only status 0 shows the dot. INVISIBLE keeps the dot's space, so the name and time do not
    // shift between rows.
    if (((MessageRemind)this.messages.get(position)).getRemind().getRemindStatus() == 0){
      holder.getStatusView().setVisibility(View.VISIBLE);
      holder.getStatusView().setBackgroundColor(-65536);
    }else{
      holder.getStatusView().setVisibility(View.INVISIBLE);
    }
    // Nothing here hides the strip when there are no titles; because the row is newly inflated, it
    // then keeps the visibility the layout gives it.
    if ((((MessageRemind)this.messages.get(position)).getTitle() != null) && (((MessageRemind)this.messages.get(position)).getTitle().size() > 0)){
      holder.getUsersList().setVisibility(View.VISIBLE);
      UserTitleAdapter2 titleAdapter = new UserTitleAdapter2(this.context, ((MessageRemind)this.messages.get(position)).getTitle());
      holder.getUsersList().setAdapter(titleAdapter);
    }
    // The listener captures position, not the entry, so a click opens the profile of whatever
    // entry sits at that position when the click happens.
    holder.getUserImage().setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(MessageRemindAdapter.this.context, NewUserDetailActivity.class);
        // The user id is turned into a string by concatenation before it is put under the key
        // "superId".
        intent.putExtra("superId", "" + ((MessageRemind)MessageRemindAdapter.this.messages.get(position)).getRemind().getUserId());
        MessageRemindAdapter.this.context.startActivity(intent);
      }
    });
    
    return itemView;
  }

  /**
   * Each getter calls findViewById on its first use and caches the result. A lookup that returns
   * null is not cached, so it is retried on the next call.
   */
  public class ViewHolder
  {
    public HorizontalScrollListView usersList;
    private CircleView statusView;
    private TextView detailView;
    private TextView extraView;
    private View itemView;
    private RoundedImageView userImage;
    private TextView userNameView;
    private TextView timeView;
    private TextView titleView;

    public ViewHolder(View itemView)
    {
      this.itemView = itemView;
    }
    
    public HorizontalScrollListView getUsersList(){
      if(this.usersList ==null)
      {
        this.usersList = (HorizontalScrollListView) this.itemView.findViewById(R.id.users_title);
      }
      return this.usersList;
    }

    public RoundedImageView getUserImage()
    {
      if (this.userImage == null)
      {
        this.userImage = ((RoundedImageView)this.itemView.findViewById(R.id.user_img));
      }
      return this.userImage;
    }

    public TextView getUserNameView()
    {
      if (this.userNameView == null)
      {
        this.userNameView = ((TextView)this.itemView.findViewById(R.id.user_name));
      }
      return this.userNameView;
    }

    public TextView getTimeView()
    {
      if (this.timeView == null)
      {
        this.timeView = ((TextView)this.itemView.findViewById(R.id.letter_time_marks));
      }
      return this.timeView;
    }

    public TextView getTitleView()
    {
      if (this.titleView == null)
      {
        this.titleView = ((TextView)this.itemView.findViewById(R.id.message_title_txt));
      }
      return this.titleView;
    }

    public TextView getDetailView()
    {
      if (this.detailView == null)
      {
        this.detailView = ((TextView)this.itemView.findViewById(R.id.message_detail_txt));
      }
      return this.detailView;
    }

    public CircleView getStatusView()
    {
      if (this.statusView == null)
      {
        this.statusView = ((CircleView)this.itemView.findViewById(R.id.message_status));
      }
      return this.statusView;
    }
  }
}
