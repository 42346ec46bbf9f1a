/*
 * Lists StudioLive entries with the musician name, the first banner image, the formatted start
 * time and a remind button. The list is supplied through setStudioLives after construction, and
 * must be set before the list view asks for its count. Tapping the image opens
 * StudioLiveDetailsActivity with the live's id and banner URL. Tapping remind opens RemindMeNext
 * with a dialog title and the band id.
 */
package com.jalsarex.music.adapter2;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.StudioLiveDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusBannerDO;
import com.jalsarex.music.entity.StudioLive;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;
import com.jalsarex.music.widget.RemindMeNext;

import java.util.List;

public class StudioLiveAdapter2 extends BaseAdapter {

    /**
     * Used as a plain Context for the loader and intents, and cast to Activity for the
     * shared-element transition, so it must be an Activity.
     */
    private Context context;

    /**
     * Stays null until setStudioLives is called, and getCount dereferences it.
     */
    private List<StudioLive> studioLives;

    private AsyncImageLoader imageLoader;

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setStudioLives(List<StudioLive> studioLives) {
        this.studioLives = studioLives;
    }

    public StudioLiveAdapter2(Context context){
        this.context = context;
        imageLoader = new AsyncImageLoader(context);
    }


    @Override
    public int getCount() {
        return studioLives.size();
    }

    @Override
    public Object getItem(int position) {
        return studioLives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call.
        convertView = View.inflate(parent.getContext(), R.layout.item_studio_live_layout,null);
        // Declared final so the click listener can use this row's image view as the shared
        // element.
        final StudioLiveHolder holder = new StudioLiveHolder(convertView);
        convertView.setTag(holder);

        // Binding happens only for positions inside the list.
        if (position < studioLives.size()){
            final StudioLive studioLive = studioLives.get(position);
            // The title is set only when musician info is present. Otherwise the row keeps its
            // layout text.
            if (studioLive.getMusicianInfoDO() != null)
                holder.getTitleView().setText(studioLive.getMusicianInfoDO().getMusicianName());
            //设置banner封面
            if (studioLive.getBannerDOList()!=null&&studioLive.getBannerDOList().size()>0)//设置的是第一张图
                imageLoader.showImageAsync(context, holder.getBgImageView(), studioLive.getBannerDOList().get(0).getBanner25(), R.drawable.icon_reh_room_no_img);
            else
                //为室内演出设置一张默认图片
                holder.getBgImageView().setImageResource(R.drawable.icon_reh_room_no_img);
            new RelativeLayout.LayoutParams(-1,-1);
            // Formats the start time with year-month-day and a 24-hour hour:minute pattern.
            holder.getDateView().setText(Utils.dateFormat(studioLive.getStartTime(), "yyyy-MM-dd HH:mm"));
            holder.getBgImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StudioLiveDetailsActivity.class);
                    // The id is read from the list by position at tap time and sent as a String.
                    intent.putExtra("studio_id", studioLives.get(position).getId()+"");
                    //传背景图的地址
                    if (studioLive.getBannerDOList()!=null&&studioLive.getBannerDOList().size()>0)
                        intent.putExtra("studio_img",studioLive.getBannerDOList().get(0).getBanner25());
                    else
                        intent.putExtra("studio_img","");
                    // makeSceneTransitionAnimation exists from API 21 (LOLLIPOP). The name
                    // "shareNames" is the transition name the detail screen must use for its
                    // matching view.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        // Casting a Context that is not an Activity throws ClassCastException
                        // here.
                        context.startActivity(intent,ActivityOptions.makeSceneTransitionAnimation((Activity)context,holder.getBgImageView(),"shareNames").toBundle());
                    }
                }
            });
            holder.getRemindButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RemindMeNext.class);
                    // The dialog title reads "set reminder". The band id is sent under the key
                    // "bindId" as a String.
                    intent.putExtra("dialogTitle","设置提醒");
                    intent.putExtra("bindId", studioLive.getBandId()+"");
                    context.startActivity(intent);
                }
            });
            return  convertView;
        }
        return null;
    }

    /**
     * Caches the four views of one freshly inflated row.
     */
    private final  class StudioLiveHolder{

        private View rootView;

        private MyImageView bgImageView;

        private TextView titleView;

        private Button remindButton;

        private TextView dateView;


        public StudioLiveHolder(View rootView){
            this.rootView = rootView;
        }

        private MyImageView getBgImageView(){
            if (bgImageView == null)
                bgImageView = (MyImageView)rootView.findViewById(R.id.studio_live_bg_image);
            return bgImageView;
        }

        private TextView getTitleView(){
            if (titleView == null)
                titleView = (TextView)rootView.findViewById(R.id.studio_live_title);
            return titleView;
        }

        private Button getRemindButton(){
            if (remindButton == null)
                remindButton = (Button)rootView.findViewById(R.id.remind_me_btn);
            return remindButton;
        }

        private TextView getDateView(){
            if (dateView == null)
                dateView = (TextView)rootView.findViewById(R.id.support_day);
            return dateView;
        }

    }
}
