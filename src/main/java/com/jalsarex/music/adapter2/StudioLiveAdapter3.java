/*
 * Binds studio live shows to RecyclerView cards. Each card shows a title built from the musician
 * and area, a banner image, a support progress line, a supporter count and the days until the
 * start. onCreateViewHolder and onBindViewHolder only delegate to the public inflateViewHolder and
 * bindViewHolder. Tapping the support button opens the show's detail screen, with a shared-element
 * transition on the banner where the platform supports it. One image loader, made in the
 * constructor, serves every bind, and the most recently inflated card is kept for getCurrentView.
 */
package com.jalsarex.music.adapter2;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.StudioLiveDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.StudioLive;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

/**
 * 演出Adapter
 */
public class StudioLiveAdapter3 extends RecyclerView.Adapter {

    private List<StudioLive> studioLives;
    private Context context;
    private View currentView;
    /**
     * Created once in the constructor and shared by every bind.
     */
    private AsyncImageLoader imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's own ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public StudioLiveAdapter3(Context context, List<StudioLive> studioLives) {
        this.context = context;
        this.studioLives = studioLives;
        imageLoader = new AsyncImageLoader(context);
    }


    /**
     * Inflates the card against the parent without attaching it, so the RecyclerView can add it
     * itself; the new card also becomes currentView.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        currentView = null;
        if (currentView != null) {
        }
        // load layout
        currentView = LayoutInflater.from(context)
                .inflate(R.layout.item_studio_live_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(currentView);
        currentView.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Returns the card inflated most recently, or null before any card has been made.
     */
    public View getCurrentView() {
        return currentView;
    }


    public void bindViewHolder(final ViewHolder holder, final int position) {
        // A position past the end of the list leaves the card untouched.
        if (position < studioLives.size()) {
            final StudioLive studioLive = studioLives.get(position);
            // The title joins the musician name, 在, the area and 的预演; getMusicianInfoDO must be
            // non-null.
            holder.title.setText(studioLive.getMusicianInfoDO().getMusicianName() + "在" + studioLive.getArea() + "的预演");
            if (studioLive.getBannerDOList() != null && studioLive.getBannerDOList().size() > 0) {
                // Only the first banner's URL is loaded.
                imageLoader.showImageAsync(holder.pic, studioLive.getBannerDOList().get(0).getBannerUrl(), R.drawable.icon_reh_room_no_img);
            }
            final int[] widths = {0};
            // Posted so that it runs after layout, when getWidth returns the measured width.
            holder.bgLine.post(new Runnable() {
                @Override
                public void run() {
                    //获取控件宽度
                    widths[0] = holder.bgLine.getWidth();
                }
            });
            //动态更改前面的line
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            MyLog.d("line_margin", (studioLive.getMaxPeople() == 0 ? 0 : widths[0] / studioLive.getMaxPeople() * 17) + "");
            // The front line is offset by a share of a fixed 800px track; with 800 and max 30,
            // 800/30 is 26, so 10 supporters give 260. Integer division truncates, and maxPeople
            // of 0 gives no offset.
            layoutParams1.setMargins(studioLive.getMaxPeople() == 0 ? 0 : 800 / studioLive.getMaxPeople() * studioLive.getSupportCount(), 0, 0, 0);

            // The front line's params are replaced on every bind, so an earlier show's margin does
            // not stay on a recycled card.
            holder.frontLine.setLayoutParams(layoutParams1);

            // Shows supporters over capacity, so 10 supporters of 30 reads 10/30.
            holder.supportCount.setText(studioLive.getSupportCount() + "/" + studioLive.getMaxPeople());

            MyLog.d("Today", "today=" + Utils.getFetureDate(0) + "futureday" + Utils.dateFormat(studioLive.getStartTime(), "yyyy-MM-dd"));
            // dateDiff compares today with the start day, both in yyyy-MM-dd form. A positive
            // result is shown as days to go, so 3 gives 3天以后开始; zero or less shows the ended text.
            int feture = (int) Utils.dateDiff(Utils.getFetureDate(0), Utils.dateFormat(studioLive.getStartTime(), "yyyy-MM-dd"), "yyyy-MM-dd");
            if (feture > 0) {
                holder.supportDay.setText(feture + "天以后开始");

            } else {
                holder.supportDay.setText("已经结束");
            }

            holder.supportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StudioLiveDetailsActivity.class);
                    // The id is read from the list at click time by the bound position, not from
                    // the studioLive captured above.
                    intent.putExtra("studio_id", studioLives.get(position).getId() + "");
                    // Shared-element transitions need API 21 or later. The cast requires context
                    // to be an Activity, and holder.pic is shared under the name shareNames.
                    if (Build.VERSION.SDK_INT >= 21) {
                        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) context, holder.pic, "shareNames").toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return studioLives.size();
    }

    /**
     * Finds all child views once in the constructor, unlike the lazy holders in the list adapters.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private Button supportBtn;//支持演出Btn
        private MyImageView pic;//演出背景图
        private TextView title;//演出标题
        private TextView bgLine, frontLine;
        private TextView supportCount, supportDay;

        public ViewHolder(View view) {
            //获取所需控件
            super(view);
            pic = (MyImageView) view.findViewById(R.id.studio_live_bg_image);
            title = (TextView) view.findViewById(R.id.studio_live_title);
            supportBtn = (Button) view.findViewById(R.id.studio_live_support_btn);
            bgLine = (TextView) view.findViewById(R.id.bg_line);
            frontLine = (TextView) view.findViewById(R.id.front_line);
            supportCount = (TextView) view.findViewById(R.id.support_count);
            supportDay = (TextView) view.findViewById(R.id.support_day);
        }
    }

}
