/*
 * Lists the user's orders in a fixed set of status codes, ten per page, in a pull-to-refresh list.
 * onResume resets to page 1 and requests it, and pulling up increments pageNo and requests the
 * next page. The ApiTask callback stores page 1 in orders or a later page in moreOrders.
 * updateOrderList then appends moreOrders to orders, rebuilds the adapter and restores the scroll
 * position kept on app. pageNo is shared between request and callback, so the callback reads
 * whichever page was last requested.
 */
package com.jalsarex.music.fragment.order;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.OrderListAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehRefundOrderFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private PullableListView listView;

    private PullToRefreshLayout refreshLayout;

    private List<Orderfrom> orders, moreOrders;

    private String userId;

    /**
     * 1-based page index. In the callback it also decides whether a response replaces orders or
     * extends them.
     */
    private int pageNo = 1;

    private OrderListAdapter adapter;

    private int total;

    private RelativeLayout noDetailLayout;

    /**
     * Status codes sent with every request, filled once from initView.
     */
    private List<Integer> statusList;


    @Override
    public int getLayoutId() {
        return R.layout.fmt_reh_refund_order;
    }

    @Override
    public void initView(View view) {
        listView = (PullableListView) view.findViewById(R.id.all_order_list);
        userId = app.getLoginUserId(getActivity()) + "";
        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        refreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        refreshLayout.setOnRefreshListener(this);

        initStatusList();

    }

    @Override
    public void onResume() {
        // Reloads the first page on each resume, so coming back after loading more starts the
        // list over from page 1.
        pageNo = 1;
        loadOrders(userId, "" + pageNo);
        super.onResume();
    }


    private void initStatusList() {
        statusList = new ArrayList<>();
        statusList.add(201);
        statusList.add(202);
        statusList.add(204);
        statusList.add(203);
        statusList.add(301);
        statusList.add(302);
        statusList.add(303);
    }


    /**
     * Each key ends with '=' and the path sits under the empty key, which TreeMap sorts before all
     * others. statusList is sent as comma-joined values: toJSONString gives [201,202,...] and
     * stripping the brackets leaves 201,202,204,203,301,302,303.
     */
    private void loadOrders(String id, String number) {
        SortedMap<String, String> parameter = new TreeMap<>();
        parameter.put("", "v1/order/list?");
        parameter.put("bookPerson=", id);
        parameter.put("pageSize=", "10");
        parameter.put("statusList=", JSONArray.toJSONString(statusList).replace("[", "").replace("]", ""));
        parameter.put("pageNo=", number);

        ApiTask task = new ApiTask(getActivity()) {
            @Override
            protected void onPostExecute(JSONObject execute) {
                super.onPostExecute(execute);
                if (execute != null) {
                    // Only the code 000000 counts as success. Any other code shows the server's
                    // message as a toast and leaves the list as it was.
                    if (execute.get("code").equals("000000")) {
                        total = Integer.parseInt(execute.get("total").toString());
                        if (pageNo > 1) {
                            moreOrders = Utils.getResults(getActivity(), execute, Orderfrom.class);
                        } else {
                            orders = Utils.getResults(getActivity(), execute, Orderfrom.class);
                            // The empty-state layout is updated only for page 1. An empty later
                            // page leaves it alone and ends in the no-more-data toast instead.
                            if (orders == null || orders.size() == 0) {
                                noDetailLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDetailLayout.setVisibility(View.GONE);
                            }
                        }
                        updateOrderList();
                    } else {
                        Utils.showToast(execute.get("message").toString(), getActivity());
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameter);
        task.setCache(false);
    }


    private void updateOrderList() {

        // On a later page, moreOrders is appended to orders in order, which relies on page 1
        // having loaded a list. The saved selection is then set, for example (2-1)*10-2 = 8 for
        // page 2 and 18 for page 3.
        if (pageNo > 1) {
            if (moreOrders != null && moreOrders.size() > 0) {
                refreshLayout.loadMoreFinish(0);
                for (int i = 0; i < moreOrders.size(); i++) {
                    this.orders.add(moreOrders.get(i));
                }
            } else {
                Utils.showToast("没有更多的数据了", getActivity());
            }

            // keep the list scrolled near the end of the previous page
            app.setLastSelection((pageNo - 1) * 10 - 2);

        }

        // A null or empty orders list sets no adapter, so the previous adapter stays in place.
        if (this.orders != null && this.orders.size() > 0) {
            adapter = new OrderListAdapter(getActivity(), orders);
            listView.setAdapter(adapter);
            listView.setSelection(app.getLastSelection());
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down only closes the refresh header at once and requests no data. Reloading happens
        // in onResume.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout layout) {
        // The footer is closed after a fixed 2000 ms delay whether or not the response has
        // arrived. A non-empty later page also closes it in updateOrderList.
        pageNo++;
        loadOrders(userId, "" + pageNo);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                layout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }
}
