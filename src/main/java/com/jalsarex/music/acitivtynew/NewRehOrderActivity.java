/*
 * Shows rehearsal-plan orders in a two-page ViewPager built from RehAllOrderFragment instances 0
 * and 1, with two tab layouts and two underline views. initView binds the @Bind fields through
 * ViewBinder and builds the fragment and tab lists. initSwipeBack then wires the adapter and
 * listeners and selects page 0, so it relies on initView having run first. Tab clicks and page
 * swipes both end in updateIndicator, which keeps the underline on the current page.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.fragment.order.RehAllOrderFragment;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

import java.util.ArrayList;

public class NewRehOrderActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.search_btn)
    private ImageButton backButton;
    @Bind(R.id.user_name)
    private TextView userNameText;//标题

    /**
     * Created in setupPagerAdapter over fragments4, with the activity's support fragment manager.
     */
    private ChooseRoomPagerAdapter pagerAdapter;

    @Bind(R.id.reh_order_viewpager)
    private ViewPager viewPager;

    /**
     * Page order matches tabLayouts order: the fragment at index k was created with
     * newInstance(k).
     */
    private ArrayList<BaseFragment> fragments4;
    @Bind(R.id.all_plan_layout)
    private LinearLayout allPlanLayout;
    @Bind(R.id.refund_layout)
    private LinearLayout refundLayout;

    /**
     * The layout at position i selects page i, so its order must match fragments4.
     */
    private ArrayList<LinearLayout> tabLayouts;

    @Bind(R.id.all_plan_line)
    private View allPlanLine;
    @Bind(R.id.refund_plan_line)
    private View refundPlanLine;



    @Override
    public int getLayoutId() {
        return R.layout.act_new_reh_order;
    }

    @Override
    public void initView(View rootView) {
        // Must run before any @Bind field is used; until then those fields are null.
        ViewBinder.bind(this);
        fragments4 = new ArrayList<BaseFragment>();
        // Creates exactly two pages, one for each tab layout and underline.
        for (int k = 0; k < 2; k++) {
            fragments4.add(RehAllOrderFragment.newInstance(k));
        }
        tabLayouts = new ArrayList<LinearLayout>();
        tabLayouts.add(allPlanLayout);
        tabLayouts.add(refundLayout);
        userNameText.setText("排练计划");
        backButton.setOnClickListener(this);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Uses the fragments, tabs and bound views prepared in initView, then selects page 0
        // before the base setup runs.
        setupPagerAdapter();
        setupListeners();
        selectPage(0);
        super.initSwipeBack(context);
    }
    private void setupPagerAdapter() {
        pagerAdapter = new ChooseRoomPagerAdapter(getSupportFragmentManager(), fragments4);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, an offscreen limit of 1 keeps both fragments alive.
        viewPager.setOffscreenPageLimit(1);

    }

    private void setupListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                updateIndicator(pageIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        for (int i = 0; i < tabLayouts.size(); i++) {
            // A final copy of i is captured so each tab's listener selects its own page.
            final int index = i;
            tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectPage(index);
                }
            });
        }
    }
    private void selectPage(int page) {
        this.viewPager.setCurrentItem(page);
        // Updates the indicator directly rather than waiting on the page-change listener, so the
        // first selectPage(0) also draws the underline.
        updateIndicator(page);
    }
    public void updateIndicator(int index) {
        // Index 0 shows only the all-plan line and index 1 only the refund line; any other index
        // hides both.
        int allLineVisibility = index == 0 ? View.VISIBLE : View.INVISIBLE;
        allPlanLine.setVisibility(allLineVisibility);
        int refundLineVisibility = index == 1 ? View.VISIBLE : View.INVISIBLE;
        refundPlanLine.setVisibility(refundLineVisibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;

        }
    }

}
