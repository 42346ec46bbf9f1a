/*
 * Lists the user's rehearsal orders from a single request for up to 100 orders, newest start time
 * first, optionally filtered to the status codes in statusCodes. The list is reloaded on every
 * onResume. Once a response with data is shown, an RxJava interval calls notifyDataSetChanged on
 * the current adapter every second until it is replaced or the fragment is destroyed. A failed
 * response that asks for login sends the user to login and closes the hosting activity.
 */
package com.jalsarex.music.fragment.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.OrderFromAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 *  全部订单
 */

public class RehAllOrderFragment extends BaseFragment {
    /**
     * Adapter shown in the list; the periodic refresh notifies whichever instance this field holds
     * at each tick.
     */
    OrderFromAdapter adapter;
    private ListView listView;
    private OrderFromAdapter orderAdapter;
    private List<Integer> statusCodes;
    private Subscription refreshSubscription;

    /**
     * An index of 1 restricts the request to statusCodes; any other value lists every status.
     */
    public static RehAllOrderFragment newInstance(int index){
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        RehAllOrderFragment fragment = new RehAllOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fmt_reh_all_order;
    }

    @Override
    public void initView(View view) {
          listView = view.findViewById(R.id.reh_order_list);
    }
    @Override
    public void initData(Context context) {
        super.initData(context);
    }

    @Override
    public void onResume() {
        // Rebuilding the codes and then loading means every return to the fragment issues a fresh
        // request.
        initStatusCodes();
        super.onResume();
    }

    private void initStatusCodes(){
        statusCodes = new ArrayList<>();
        statusCodes.add(101);
        statusCodes.add(204);
        loadOrders();
    }


    private void loadOrders(){

        SortedMap<String,String> sortedMap = new TreeMap<>();
        sortedMap.put("","app/v1/order/list?");
        sortedMap.put("pageNo=","1");
        if (getArguments().getInt("index") == 1){ // 只查询指定状态的订单
            // fastjson writes [101,204], and removing the brackets leaves 101,204 as the parameter
            // value.
            sortedMap.put("statusList=", JSONArray.toJSONString(statusCodes).replace("[","").replace("]",""));
        }

        sortedMap.put("pageSize=","100");
        // Orders are sorted by start time descending; with pageNo 1 and pageSize 100, at most the
        // 100 newest are shown.
        sortedMap.put("orderByStr=","mo.start_time DESC");
        OkHttpManager.getRequest(getActivity(), sortedMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String body = response.body().string();
                MyLog.d("response:",body);
                final Activity activity = getActivity();
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may detach between posting and
                        // running this runnable.
                        if (getActivity() == null){
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject.getBoolean("success")){
                            if(jsonObject.get("data") != null){
                              List<Orderfrom> orderfroms = Utils.getResults(getActivity(),jsonObject,Orderfrom.class);
                              adapter = new OrderFromAdapter(orderfroms);
                              listView.setAdapter(adapter);
                                // 开始每隔1秒刷新一次列表
                                startPeriodicRefresh();
                            }
                        }else {
                            // Boolean.TRUE.equals treats an absent needLogin as false, so only an
                            // explicit true sends the user to login and finishes the activity.
                            if (Boolean.TRUE.equals(jsonObject.getBoolean("needLogin"))){
                                getBaseActivity().redirectToLogin();
                                getActivity().finish();
                            }
                        }
                    }
                });

                if (response.body() != null){
                    response.body().close();
                }
            }
        });

    }

    // 每隔1秒重新刷新列表
    private void startPeriodicRefresh(){
        // Ticks start at once and repeat every second; any previous subscription is dropped first
        // and the current one ends when the fragment is destroyed.
        if (refreshSubscription != null){
            refreshSubscription.unsubscribe();
        }
        // The subscriber observes on the main thread, so notifyDataSetChanged runs where views may
        // be touched; the tick count passed to onNext is not used.
        refreshSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long times) {
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unsubscribing here stops ticks from touching the adapter after the fragment is gone, and
        // clearing the field marks that no refresh is running.
        if (refreshSubscription != null){
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
        super.onDestroy();
    }
}
