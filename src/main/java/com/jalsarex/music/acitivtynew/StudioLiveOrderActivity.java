/*
 * Lists the studio projects the user has supported and paid for, ten per page. pageNo is shared
 * state: the first load in initSwipeBack fetches page 1 and builds the adapter. Each pull-up
 * raises pageNo and fetches the next page two seconds later, and that page is appended to
 * orderList. A failed request steps pageNo back, so the next pull-up asks for the same page again.
 * Pull-down only ends the refresh animation and fetches nothing.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.StudioLiveOrderAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.StudioLiveOrder;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class StudioLiveOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    @Bind(R.id.studio_live_order_list)
    private PullableListView orderListView;
    @Bind(R.id.user_name)
    private TextView userNameText;
    @Bind(R.id.search_btn)
    private ImageButton searchButton;
    @Bind(R.id.no_detail_layout)
    private RelativeLayout noDetailLayout;
    @Bind(R.id.refresh_view)
    private PullToRefreshLayout refreshView;
    /**
     * 1-based page index, never decremented below 1.
     */
    private int pageNo = 1;
    private List<StudioLiveOrder> orderList;
    /**
     * Holds only the page loaded last after the first one. Its items are copied into orderList.
     */
    private List<StudioLiveOrder> moreOrders;
    private StudioLiveOrderAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_studio_live_order;
    }

    @Override
    public void initView(View mRootView) {
        ViewBinder.bind(this);

        searchButton.setOnClickListener(this);

        // The shared header title view is reused for this screen's title.
        userNameText.setText("已支持项目");
        refreshView.setOnRefreshListener(this);
    }

    @Override
    public void initSwipeBack(Context context) {
        loadSupportedStudios();
        super.initSwipeBack(context);
    }

    private void loadSupportedStudios() {
        SortedMap<String,String> paramsMap = new TreeMap<>();
        // The TreeMap orders the keys with the empty path key first, then pageNo=, pageSize= and
        // paySuccess=. Each key carries its own '=', and the path ends in '?'.
        paramsMap.put("", "app/v1/support/studio/list?");
        paramsMap.put("pageNo=", pageNo + "");
        paramsMap.put("pageSize=", 10 + "");
        paramsMap.put("paySuccess=", true + "");
        OkHttpManager.getRequest(this, paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment from onPullUpToLoadMore so the failed page is
                        // requested again. On page 1 there is nothing to undo.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        Toast.makeText(StudioLiveOrderActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                MyLog.d("response:", json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = JSON.parseObject(json);
                        if (result != null) {
                            if (result.getBoolean("success")) {
                                // Page 1 replaces the list and builds a new adapter. An empty
                                // first page hides the list and shows the empty-state layout
                                // instead.
                                if (pageNo == 1) {
                                    orderList = Utils.getResults(StudioLiveOrderActivity.this, result, StudioLiveOrder.class);
                                    if (orderList != null && orderList.size() > 0) {
                                        adapter = new StudioLiveOrderAdapter(orderList, orderListView);
                                        orderListView.setAdapter(adapter);
                                    } else {
                                        orderListView.setVisibility(View.GONE);
                                        noDetailLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Later pages are appended to orderList, and the adapter is
                                    // handed the grown list. An empty later page changes nothing,
                                    // and pageNo stays at its new value.
                                    moreOrders = Utils.getResults(StudioLiveOrderActivity.this, result, StudioLiveOrder.class);
                                    if (moreOrders != null && moreOrders.size() > 0) {
                                        for (int i = 0; i < moreOrders.size(); i++) {
                                            orderList.add(moreOrders.get(i));
                                        }
                                        adapter.setOrders(orderList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                if (result.getBooleanValue("needLogin")) {
                                    redirectToLogin();
                                }
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The button with id search_btn closes the screen here.
                finish();
                break;
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // No reload happens on pull-down; the refresh is ended at once with result 0.
        refreshView.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Raised before the request so that loadSupportedStudios sends the next page number.
        pageNo++;
        loadNextPageDelayed();
    }

    private void loadNextPageDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSupportedStudios();
                // The load-more indicator ends as soon as the request is sent, not when its
                // response arrives. Appended rows show up later from onResponse.
                refreshView.loadMoreFinish(0);
            }
        }, 2000);
    }
}
