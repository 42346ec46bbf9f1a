/*
 * Binds studio rehearsal previews into rows that show a title, cover image, support progress bar,
 * support count and days until start. Tapping the cover opens StudioLiveDetailsActivity with a
 * shared-element transition. Each getView inflates a fresh row and fills it from the StudioLive at
 * that position. The progress bar is drawn by giving a foreground view a left margin derived from
 * supportCount and maxPeople.
 */
package com.jalsarex.music.adapter2;

import android.annotation.TargetApi;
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
import com.jalsarex.music.entity.StudioLive;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class StudioLiveAdapter extends BaseAdapter {

    private Context context;
    private List<StudioLive> lives;
    private AsyncImageLoader imageLoader;

    public StudioLiveAdapter(Context context, List<StudioLive> lives) {
        this.context = context;
        this.lives = lives;
        imageLoader = new AsyncImageLoader(context);
    }

    public void setLives(List<StudioLive> lives) {
        // Only swaps the reference and does not call notifyDataSetChanged. The list view sees the
        // new data on its next bind.
        this.lives = lives;
    }

    @Override
    public int getCount() {
        return lives.size();
    }

    @Override
    public Object getItem(int i) {
        return lives.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflates with the parent's context and a null root. convertView is ignored, so every
        // call builds a new row.
        view = View.inflate(viewGroup.getContext(), R.layout.item_studio_live_hor_layout, null);
        final StudioLiveViewHolder holder = new StudioLiveViewHolder(view);
        view.setTag(holder);
        if (position < lives.size()) {
            final StudioLive live = lives.get(position);
            if (live.getMusicianInfoDO() != null) {
                // The title joins the musician name and the area with fixed text between them. It
                // is left unset when no musician info is attached.
                holder.getTitle().setText(live.getMusicianInfoDO().getMusicianName() + "在" + live.getArea() + "的预演");
            }
            if (live.getBannerDOList() != null && live.getBannerDOList().size() > 0) {
                // Only the first banner's image is loaded. Without banners, the placeholder
                // drawable is set directly.
                imageLoader.showImageAsync(context,holder.getCover(), live.getBannerDOList().get(0).getBanner25(), R.drawable.icon_reh_room_no_img);
            } else {
                holder.getCover().setImageResource(R.drawable.icon_reh_room_no_img);
            }

            // The one-element array lets the posted Runnable store the measured width, since an
            // anonymous class can only capture effectively final locals. The Runnable runs after
            // layout, so it runs later than the code that follows.
            final int[] width = {0};

            //获取最外层进度条布局的宽度
            holder.getBgLine().post(new Runnable() {
                @Override
                public void run() {
                    width[0] = holder.getBgLine().getWidth();
                }
            });

            //计算颜色条的宽度 = 总进度条宽度*支持人数/最大支持人数
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (live.getMaxPeople() != 0) {
                // Integer arithmetic divides first. With maxPeople 30 and supportCount 12, 800 /
                // 30 is 26, and 26 * 12 gives a left margin of 312 pixels, while the count text
                // reads "12/30". When maxPeople is 0 both steps are skipped and the front line
                // keeps zero margins.
                params.setMargins(800 / live.getMaxPeople() * live.getSupportCount(), 0, 0, 0);
                holder.getSupportCount().setText(live.getSupportCount()+ "/" + live.getMaxPeople());            }
            holder.getFrontLine().setLayoutParams(params);

            //计算预演支持剩余天数
            MyLog.d("Today","today="+Utils.getFetureDate(0)+"futureday"+Utils.dateFormat(live.getStartTime(),"yyyy-MM-dd"));
            // The day difference between Utils.getFetureDate(0) and the start date, both in
            // yyyy-MM-dd form, is truncated to int. A result above 0 is shown with a days suffix,
            // and 0 or less shows a fixed text instead.
            int dateDiff = (int)Utils.dateDiff(Utils.getFetureDate(0),Utils.dateFormat(live.getStartTime(),"yyyy-MM-dd"),"yyyy-MM-dd");
            if (dateDiff > 0){
                holder.getSupportDay().setText(dateDiff + "天以后开始");
            }
            else{
                holder.getSupportDay().setText("即将开始");
            }

            holder.getCover().setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StudioLiveDetailsActivity.class);
                    // The id is read again from lives when the cover is clicked, while the banner
                    // comes from the live captured at bind time.
                    intent.putExtra("studio_id", "" + lives.get(position).getId());
                    if (live.getBannerDOList() != null && live.getBannerDOList().size()>0){
                        intent.putExtra("studio_img",live.getBannerDOList().get(0).getBanner25());
                    }
                    // context is cast to Activity, so this adapter must be built with an Activity
                    // context. The cover is the shared element, under the transition name
                    // shareNames.
                    context.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation((Activity) context, holder.getCover(), "shareNames").toBundle());
                }
            });
            // The support button is made non-clickable in this row.
            holder.getSupportButton().setClickable(false);
            return view;
        }
        return null;
    }

    private final class StudioLiveViewHolder {
        private View rootView;
        private TextView title;
        private MyImageView cover;
        private Button supportButton;
        private TextView bgLine;                //进度条背景颜色
        private TextView frontLine;             //前景颜色（代表当前支持进度）
        private TextView supportCount;          //预演现在支持人数
        private TextView supportDay;            //预演剩余天数

        public StudioLiveViewHolder(View rootView) {
            this.rootView = rootView;
        }

        private MyImageView getCover() {
            if (cover == null) {
                cover = (MyImageView) rootView.findViewById(R.id.studio_live_bg_image);
            }
            return cover;
        }

        private TextView getTitle() {
            if (title == null) {
                title = (TextView) rootView.findViewById(R.id.studio_live_title);
            }
            return title;
        }

        private Button getSupportButton() {
            if (supportButton == null) {
                supportButton = (Button) rootView.findViewById(R.id.studio_live_support_btn);
            }
            return supportButton;
        }

        private TextView getBgLine() {
            if (bgLine ==null){
                bgLine = (TextView) rootView.findViewById(R.id.bg_line);
            }
            return bgLine;
        }
        private TextView getFrontLine() {
            if (frontLine ==null){
                frontLine = (TextView) rootView.findViewById(R.id.front_line);
            }
            return frontLine;
        }
        private TextView getSupportCount() {
            if (supportCount ==null){
                supportCount = (TextView) rootView.findViewById(R.id.support_count);
            }
            return supportCount;
        }
        private TextView getSupportDay(){
            if (supportDay ==null){
                supportDay = (TextView) rootView.findViewById(R.id.support_day);
            }
            return supportDay;
        }

    }
}
