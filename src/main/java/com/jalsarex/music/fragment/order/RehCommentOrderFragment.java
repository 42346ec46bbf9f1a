/*
 * Lists the logged-in user's orders with status 300 and type 1 that are not yet evaluated, ten per
 * page, through an ApiTask GET request. onResume resets to page 1 and replaces the list. Each
 * pull-up raises pageNo before requesting, so the callback reads the field to tell a first page
 * from a later one. updateList merges later pages into orders, stores a scroll position in the
 * shared app object and rebinds a new adapter over the whole list.
 */
package com.jalsarex.music.fragment.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.RehOrderAdapter;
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
 *  待评价订单
 */

public class RehCommentOrderFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private PullableListView listView;
    private RehOrderAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    /**
     * Page being requested; it is raised before each pull-up request, so it already names the page
     * the callback receives.
     */
    private int pageNo = 1;
    private int totalCount;
    /**
     * Taken once in initView from the app login state and sent as bookPerson.
     */
    private String userId;
    private List<Orderfrom> orders;
    private List<Orderfrom> moreOrders;

    @Override
    public int getLayoutId() {
        return R.layout.fmt_reh_comment_order;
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

        pageNo = 1;
        loadOrders(userId,pageNo+"");
        super.onResume();
    }

    private void loadOrders(String bookPerson, final String pageNo){
        SortedMap<String,String> sortedMap = new TreeMap<>();
        sortedMap.put("","v1/order/list?");
        sortedMap.put("bookPerson=",bookPerson);
        sortedMap.put("pageSize=","10");
        sortedMap.put("orderStatus=","300");
        sortedMap.put("orderType=","1");
        sortedMap.put("isEvaluated=","false");

        sortedMap.put("pageNo=",pageNo);
        ApiTask apiTask = new ApiTask(getActivity()){
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null){
                    // Only code 000000 is handled as success; any other code shows the server's
                    // message as a toast.
                    if (jsonObject.get("code").equals("000000")){
                        totalCount = Integer.parseInt(jsonObject.get("total").toString());
                        // Reads the field rather than the pageNo String parameter, which shadows
                        // it in this method.
                        if (RehCommentOrderFragment.this.pageNo > 1){
                            moreOrders = Utils.getResults(getActivity(),jsonObject,Orderfrom.class);
                        }else {
                            orders = Utils.getResults(getActivity(),jsonObject,Orderfrom.class);
                            // The empty view is set only from first-page results.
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

    private void updateList(){
        if (pageNo > 1){
            if (moreOrders != null && moreOrders.size() > 0){
                refreshLayout.loadMoreFinish(0);
                for (int i=0;i<moreOrders.size();i++){
                     orders.add(moreOrders.get(i));
                }
            } else {
                // An empty later page shows a no-more-data toast and leaves the list as it was.
                Utils.showToast("没有更多的数据了",getActivity());
            }
            // Aims at a row just before the new page, e.g. pageNo 2 stores (2-1)*10-2 = 8; on page
            // 1 the stored value is left untouched and reused below.
            app.setLastSelection((pageNo-1)*10-2);
        }
        if (orders != null && orders.size() > 0){
            adapter = new RehOrderAdapter(getActivity(),orders);
            listView.setAdapter(adapter);
            listView.setSelection(app.getLastSelection());

        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down just closes the header without reloading.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        pageNo++;
        loadOrders(userId,pageNo+"");
        // The footer is closed after two seconds in any case; updateList also closes it sooner
        // when a later page has rows.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0,2000);
    }
}
