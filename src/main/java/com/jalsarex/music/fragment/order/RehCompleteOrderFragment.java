/*
 * Lists the logged-in user's orders with status 300, ten per page, through an ApiTask GET request,
 * with no evaluation or type filter. onResume starts again at page 1, and each pull-up raises
 * pageNo before requesting the next page. The callback keeps page 1 in orders and later pages in
 * moreOrders. updateList then appends, stores a scroll position in the shared app object and
 * rebinds a new OrderListAdapter2 over the full list.
 */
package com.jalsarex.music.fragment.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.OrderListAdapter2;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 *  已完成订单
 */

public class RehCompleteOrderFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private PullableListView listView;
    private OrderListAdapter2 adapter;
    private PullToRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    /**
     * Page being requested; a pull-up raises it before loadOrders, so the callback sees the page
     * it asked for.
     */
    private int pageNo = 1;
    /**
     * Captured once in initView from the login state and sent as bookPerson.
     */
    private String userId;

    private int totalCount;
    private List<Orderfrom> orders;
    private List<Orderfrom> moreOrders;

    @Override
    public int getLayoutId() {
        return R.layout.fmt_reh_complete_ord;
    }

    @Override
    public void initView(View view) {
        listView = view.findViewById(R.id.all_order_list);
        userId = ""+app.getLoginUserId(getActivity());
        emptyLayout = view.findViewById(R.id.no_detail_layout);
        refreshLayout = view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData(Context context) {
        super.initData(context);

    }

    @Override
    public void onResume() {

        // pageNo is reset to 1, so this request replaces the list instead of appending to it.
        pageNo = 1;
        loadOrders(userId,pageNo+"");
        super.onResume();
    }

    private void loadOrders(String bookPerson, final String pageNo){
        SortedMap<String,String> sortedMap = new TreeMap<>();
        sortedMap.put("","v1/order/list?");
        sortedMap.put("bookPerson=",bookPerson);
        sortedMap.put("orderStatus=","300");
        sortedMap.put("pageSize=","10");
        // The page arrives as a String parameter that shadows the field of the same name.
        sortedMap.put("pageNo=",pageNo);
        ApiTask apiTask = new ApiTask(getActivity()){
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null){
                    // Only code 000000 counts as success; otherwise the server's message is shown
                    // as a toast.
                    if (jsonObject.get("code").equals("000000")){
                        totalCount = Integer.parseInt(jsonObject.get("total").toString());
                        // The qualified name reads the field, not the parameter, to choose between
                        // replacing and appending.
                        if (RehCompleteOrderFragment.this.pageNo > 1){
                            moreOrders = Utils.getResults(getActivity(),jsonObject, Orderfrom.class);
                        }else {
                            orders = Utils.getResults(getActivity(),jsonObject,Orderfrom.class);
                            // Whether the empty view shows is decided from first-page results
                            // only.
                            if(orders != null && orders.size() != 0){
                                emptyLayout.setVisibility(View.GONE);
                            }else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        updateList();
                    }else {
                        Utils.showToast(jsonObject.get("message").toString(),getActivity());
                    }

                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,sortedMap);
        apiTask.setCache(false);
    }

    private  void updateList(){
        if (pageNo > 1){
            if (moreOrders != null && moreOrders.size() > 0){
                // Closes the load-more footer as soon as rows arrive, instead of waiting for the
                // delayed close.
                refreshLayout.loadMoreFinish(0);
                for (int i=0;i<moreOrders.size();i++){
                    orders.add(moreOrders.get(i));
                }
            } else {
                Utils.showToast("没有更多的数据了",getActivity());
            }
            // With pageNo 3 this stores (3-1)*10-2 = 18, two rows before the first row of the new
            // page; on page 1 the stored value is left as it was and reused by setSelection.
            app.setLastSelection((pageNo-1)*10-2);
        }
        if (orders != null && orders.size() > 0){
            adapter = new OrderListAdapter2(getActivity(),orders);
            listView.setAdapter(adapter);
            listView.setSelection(app.getLastSelection());

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down closes the header at once and does not reload.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        pageNo++;
        loadOrders(userId,pageNo+"");
        // Closes the footer two seconds later whether or not the request has finished.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0,2000);
    }
}
