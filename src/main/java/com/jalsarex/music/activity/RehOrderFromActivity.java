/*
 * Shows the user's orders in four tabs, backed by a view pager with one fragment per tab. Tapping
 * a tab calls selectTab, and swiping calls onPageSelected; both end in updateTabColors, which
 * highlights the tab at the same index. A background request for orders with status 300, type 1
 * and not yet evaluated shows a red dot when it returns any orders.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.fragment.order.RehAllOrderFragment;
import com.jalsarex.music.fragment.order.RehCommentOrderFragment;
import com.jalsarex.music.fragment.order.RehCompleteOrderFragment;
import com.jalsarex.music.fragment.order.RehRefundOrderFragment;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 我的订单Activity
 */
public class RehOrderFromActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A public static list, rebuilt on every initView, that setupPagerAdapter reads through the
	 * class name. Its order is the page order.
	 */
	public static ArrayList<BaseFragment> fragments9;
	private ChooseRoomPagerAdapter pagerAdapter;
	private MyViewPager pager;
	private RelativeLayout allOrderTab, albumTab, actTab, subjectTab;
	private TextView allOrderText, albumText, actText, subjectText;
	private TextView musicLine, albumLine, actLine, subjectLine;
	private ArrayList<RelativeLayout> tabLayouts;
	private ImageButton searchButton, commonButton;
	private TextView titleText;
	private Button appNameButton;
	private ImageView redDot;

	@Override
	public int getLayoutId() {
		return R.layout.fact_reh_order_from;
	}

	@Override
	public void initView(View rootView) {
		searchButton = (ImageButton) rootView.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		appNameButton = (Button) rootView.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(R.id.user_name);
		titleText.setText("我的订单");
		commonButton = (ImageButton) rootView.findViewById(R.id.btn_common);

		pager = (MyViewPager) rootView.findViewById(R.id.order_from_Pager);
		pager.setScanScroll(true);
		// One fragment per order tab
		fragments9 = new ArrayList<BaseFragment>();
		fragments9.add(RehAllOrderFragment.newInstance(0));
		fragments9.add(new RehCompleteOrderFragment());
		fragments9.add(new RehCommentOrderFragment());
		fragments9.add(new RehRefundOrderFragment());

		allOrderTab = (RelativeLayout) rootView.findViewById(R.id.all_order);
		albumTab = (RelativeLayout) rootView.findViewById(R.id.album_btn);
		actTab = (RelativeLayout) rootView.findViewById(R.id.act_btn);
		subjectTab = (RelativeLayout) rootView.findViewById(R.id.subject_btn);

		// The list order matches fragments9, so a tab's index is also its page index in the pager.
		tabLayouts = new ArrayList<RelativeLayout>();
		tabLayouts.add(allOrderTab);
		tabLayouts.add(albumTab);
		tabLayouts.add(actTab);
		tabLayouts.add(subjectTab);

		allOrderText = (TextView) rootView.findViewById(R.id.all_order_txt);
		albumText = (TextView) rootView.findViewById(R.id.album_txt);
		actText = (TextView) rootView.findViewById(R.id.act_txt);
		subjectText = (TextView) rootView.findViewById(R.id.subject_txt);

		musicLine = (TextView) rootView.findViewById(R.id.music_line);
		albumLine = (TextView) rootView.findViewById(R.id.album_line);
		actLine = (TextView) rootView.findViewById(R.id.act_line);
		subjectLine = (TextView) rootView.findViewById(R.id.subject_line);

		redDot = (ImageView) rootView.findViewById(R.id.ic_red_dot);
	}

	@Override
	public void initSwipeBack(Context context) {
		// The adapter has to be set before selectTab moves the pager, and the listeners are
		// attached before the first tab is selected.
		setupPagerAdapter();
		setupListeners();
		selectTab(0);
		loadUnreadOrders(app.getLoginUserId(RehOrderFromActivity.this) + "");
		super.initSwipeBack(context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			finish();
			break;
		}
	}

	private void setupListeners() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				updateTabColors(arg0);
			}
		});

		// Each listener captures its own final copy of the loop index, so each tab selects its own
		// page.
		for (int i = 0; i < tabLayouts.size(); i++) {
			final int index = i;
			tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}

	}

	private void setupPagerAdapter() {
		pagerAdapter = new ChooseRoomPagerAdapter(getSupportFragmentManager(), RehOrderFromActivity.fragments9);
		pager.setAdapter(pagerAdapter);
		// A limit of 3 with four pages keeps every fragment alive, because no page is more than
		// three steps from the current one.
		pager.setOffscreenPageLimit(3);
	}

	private void selectTab(int i) {
		// setCurrentItem fires onPageSelected only when the page actually changes. The direct
		// updateTabColors call covers the first selection of page 0, where no event fires.
		pager.setCurrentItem(i);
		updateTabColors(i);
	}

	/**
	 * The selected index gets tab_txt_bg for both its text and its underline. Every other tab gets
	 * foura_txt_bg text and a transparent_background underline.
	 */
	public void updateTabColors(int selected) {
		int white = getResources().getColor(R.color.foura_txt_bg);
		int red = getResources().getColor(R.color.tab_txt_bg);
		int nothing = getResources().getColor(R.color.transparent_background);
		allOrderText.setTextColor(selected == 0 ? red : white);
		albumText.setTextColor(selected == 1 ? red : white);
		actText.setTextColor(selected == 2 ? red : white);
		subjectText.setTextColor(selected == 3 ? red : white);

		musicLine.setBackgroundColor(selected == 0 ? red : nothing);
		albumLine.setBackgroundColor(selected == 1 ? red : nothing);
		actLine.setBackgroundColor(selected == 2 ? red : nothing);
		subjectLine.setBackgroundColor(selected == 3 ? red : nothing);

	}

	/**
	 * 订单数据加载
	 */
	private void loadUnreadOrders(String gMerchantid) {
		// The request is fixed to the first page of ten results, so the red dot only means at
		// least one matching order exists.
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("", "app/v1/order/list?");
		params.put("statusList=", "300");
		params.put("typeList=", "1");
		params.put("isEvaluated=", "false");
		params.put("pageNo=", "1");
		params.put("pageSize=", "10");
		ApiTask roomTask = new ApiTask(RehOrderFromActivity.this) {
			@Override
			protected void onPostExecute(JSONObject jSONObject) {
				super.onPostExecute(jSONObject);
				if (null != jSONObject) {
					if (jSONObject.getBoolean("success")) {
						List<Orderfrom> infos = Utils.getResults(RehOrderFromActivity.this, jSONObject, Orderfrom.class);
						// The red dot is only ever made visible here. An empty result leaves it as
						// the layout set it.
						if (infos.size() > 0) {
							redDot.setVisibility(View.VISIBLE);
						}
					} else {
						// On a failed request the server's "message" field is shown as a toast.
						Utils.showToast(jSONObject.get("message").toString(), RehOrderFromActivity.this);
					}

				}
			}
		};
		roomTask.setHttpMethod("GET");
		roomTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		roomTask.setCache(false);
	}
}
