/*
 * Shows six city pages in a ViewPager, with six tab TextViews above it in which the tab of the
 * current page is drawn in the larger text size. initView builds the page fragments and collects
 * the tabs in tabViews. initData must run after it to attach the adapter, hook up page and tab
 * listeners, and select the first city. Tab clicks and page swipes both end in updateTextSizes
 * with the same index.
 */
package com.jalsarex.music.fragment.newfragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.FragmentTabAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.fragment.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *  录音棚实况 界面
 */

public class StudioLiveFragment extends BaseFragment {

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * One TabFragment per entry of cityNames, each created with its index 0–5.
     */
    private List<BaseFragment> fragments;
    /**
     * Holds only the first four city names, indexes 0–3, and is passed to the adapter as page
     * titles.
     */
    private List<String> cityTitles;
    /**
     * Tab views in the same order as cityNames, so a tab's list index is its page index.
     */
    private ArrayList<TextView> tabViews;
    private String[] cityNames = new String[]{"成都","北京","上海","广州","深圳","武汉"};

    private TextView chengduView;
    private TextView beijingView;
    private TextView shanghaiView;
    private TextView guangzhouView;
    private TextView shenzhenView;
    private TextView wuhanView;

    @Override
    public int getLayoutId() {
        return R.layout.fmt_studio_live;
    }
    @Override
    public void initView(View view) {
        fragments = new ArrayList<>();
        for (int i=0;i<cityNames.length;i++){
            fragments.add(TabFragment.newInstance(i));
        }

        cityTitles = new ArrayList<>();
        for (int i=0;i<4;i++){
             cityTitles.add(cityNames[i]);
        }

        chengduView = view.findViewById(R.id.sl_chengdu);
        beijingView = view.findViewById(R.id.sl_beijing);
        shanghaiView = view.findViewById(R.id.sl_shanghai);
        guangzhouView = view.findViewById(R.id.sl_guangzhou);
        shenzhenView = view.findViewById(R.id.sl_shenzhen);
        wuhanView = view.findViewById(R.id.sl_wuhan);
        tabViews = new ArrayList<>();
        tabViews.add(chengduView);
        tabViews.add(beijingView);
        tabViews.add(shanghaiView);
        tabViews.add(guangzhouView);
        tabViews.add(shenzhenView);
        tabViews.add(wuhanView);


        viewPager = view.findViewById(R.id.sl_viewpager);

    }

    @Override
    public void initData(Context context) {

        setupPager();
        setupListeners();
        selectCity(0);
        super.initData(context);
    }


    private void setupPager(){
        // The child fragment manager is used here, so the pages it creates are child
        // fragments of this fragment.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(),fragments,cityTitles);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

    }

    private void setupListeners(){
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach here too, so the enlarged tab follows the page without a click.
                updateTextSizes(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        for (int i=0;i<tabViews.size();i++){
               // The loop index is copied into a final local so each listener keeps its own tab
               // index.
               final int index = i;
               tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       selectCity(index);
                   }
               });
         }
    }



    private void selectCity(int index){
        // When index already equals the current page, ViewPager reports no page selection, so the
        // direct call below still sets the sizes, as in the first selectCity(0).
        viewPager.setCurrentItem(index);
        updateTextSizes(index);
    }

    public void updateTextSizes(int selectIndex){
        // These are pixel values passed to setTextSize with the pixel unit.
        int smallTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_7_dip);
        int largeTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_12_dip);
        // Only the tab whose index equals selectIndex gets the large size, e.g. 2 enlarges the
        // Shanghai tab; an index outside 0–5 leaves all six small.
        chengduView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectIndex == 0 ? largeTextSize : smallTextSize);
        beijingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectIndex == 1 ? largeTextSize : smallTextSize);
        shanghaiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectIndex == 2 ? largeTextSize : smallTextSize);
        guangzhouView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectIndex == 3 ? largeTextSize : smallTextSize);
        shenzhenView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectIndex == 4 ? largeTextSize : smallTextSize);
        wuhanView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectIndex == 5 ? largeTextSize : smallTextSize);
    }

}
