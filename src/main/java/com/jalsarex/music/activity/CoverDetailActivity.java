/*
 * Shows a set of cover images full screen in a swipeable pager, with an "n/total" counter.
 * initView parses the image list and the start index from the intent extras and fills the counter.
 * setupPager then hands the list to PhotoPagerAdapter and jumps to the start index, and its page
 * listener rewrites the counter while the user swipes. showSaveImageDialog builds a bottom-style
 * menu whose save entry downloads the given image URL in the background.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.adapter2.PhotoPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicianBacks;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.utils.task.DownImageTask;

import java.util.ArrayList;

/**
 * 查看个人封面
 */
public class CoverDetailActivity extends BaseActivity {
    @Bind(R.id.viewpager)
    private ViewPager viewPager;
    @Bind(R.id.back_btn)
    private ImageButton close;
    @Bind(R.id.tv_num)
    private TextView tv_num;

    /**
     * Parsed from the "images" JSON extra; the adapter reads it, and the counter uses its size as
     * the total.
     */
    private ArrayList<MusicianBacks> images;
    /**
     * Zero-based start index; the counter shows it plus one.
     */
    private int position;
    @Override
    public int getLayoutId() {
        return R.layout.fact_cover_picture;
    }

    @Override
    public void initView(View view) {
        ViewBinder.bind(this);
        close.setVisibility(View.GONE);
        images = (ArrayList<MusicianBacks>) JSONArray.parseArray(getIntent().getStringExtra("images"),MusicianBacks.class);
        // The index arrives as a string extra and must hold a decimal integer, or parseInt throws
        // NumberFormatException.
        position = Integer.parseInt(getIntent().getStringExtra("position"));
        // With a single image no counter text is written at start; otherwise, for example,
        // position 2 of 5 images shows "3/5".
        if(images.size()>1){
            tv_num.setText(position+1+"/" + images.size());
        }
        setupPager();
    }

    /**
     * Builds the pager from the parsed image list and opens it on the image at position.
     */
    private void setupPager() {
        //传入activity对象和显示图片的集合
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(),images);
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(position, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Rewrites the counter on each scroll callback from the page index the pager
                // reports, made one-based; with 5 images, index 0 gives "1/5".
                tv_num.setText(String.valueOf(position + 1) + "/"
                        + images.size());
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    private void showSaveImageDialog(final String imageUrl) {
        final Dialog dialog = new Dialog(CoverDetailActivity.this,R.style.dialog);
        // Reuses a two-option selection layout: the top label is hidden, the lower option is
        // relabeled to save the image, and the other option only closes the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sex_select, null);
        LinearLayout look = (LinearLayout) view.findViewById(R.id.ll_sex_man);
        LinearLayout save = (LinearLayout) view.findViewById(R.id.ll_sex_woman);
        TextView top_selector = (TextView) view.findViewById(R.id.top_selector);
        top_selector.setVisibility(View.GONE);
        TextView bottom_selector = (TextView) view.findViewById(R.id.bottom_selector);
        bottom_selector.setText("保存图片到本地");
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        //获取屏幕高度
        int y = getResources().getDisplayMetrics().heightPixels;
        params.y = y;//设置y坐标
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //点击外部可dismiss
        dialog.setCanceledOnTouchOutside(true);
        // Pushes the edited attributes to the dialog window before it is shown.
        dialog.onWindowAttributesChanged(params);
        dialog.show();
        look.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //保存图片到本地
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DownImageTask downImageTask = new DownImageTask(CoverDetailActivity.this, imageUrl);
                // The download goes to the thread-pool executor with the URL as its argument, and
                // the dialog closes at once without waiting for it.
                downImageTask.executeOnExecutor(DownImageTask.THREAD_POOL_EXECUTOR,imageUrl);
                dialog.dismiss();
            }
        });

        // The cancel row, like the first option, only closes the dialog.
        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
