/*
 * Shows a banner strip and a paged list of rehearsal rooms, both filled from network GET requests
 * started in initData. Each request is described by a sorted map whose empty key holds the path.
 * Responses arrive in an OkHttp callback, are posted to the UI thread with runOnUiThread and are
 * parsed with fastjson into entity lists. Room pages share pageNo, rehearsalRooms and moreRooms:
 * loadRooms fetches the page named by pageNo, then refreshRoomList merges and rebinds it and
 * advances pageNo, and pulling up repeats the cycle. The booking button opens the booking screen
 * only for a logged-in user.
 */
package com.jalsarex.music.fragment.newfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.RehBespeakActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehearseRoomDetailActivity;
import com.jalsarex.music.adapter2.BannerAdapter;
import com.jalsarex.music.adapter2.RehearseRoomAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.MyHorizontalScrollView;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 *  找排练界面
 */

public class PlayMusicFragment extends BaseFragment implements View.OnClickListener ,PullToRefreshLayout.OnRefreshListener{
     private Button bespeakButton;
     private MyHorizontalScrollView bannerScrollView;
     private ListView recommendList;
     private PullToRefreshLayout refreshLayout;
     private RelativeLayout loadMoreLayout;

     /**
      * Rows bound to the list adapter; the first page replaces this list and later pages are
      * appended to it from moreRooms.
      */
     private List<RehearsalRoom> rehearsalRooms;
     /**
      * Holds only the most recent page when pageNo is above 1, until refreshRoomList copies it
      * into rehearsalRooms.
      */
     private List<RehearsalRoom> moreRooms;
     private RehearseRoomAdapter roomAdapter;

     /**
      * Page number sent with the next room request; it starts at 1 and refreshRoomList raises it
      * after every parsed page, so a pull-up after the first load asks for page 2.
      */
     private int pageNo = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fmt_play_music;
    }

    @Override
    public void initView(View view) {
        bespeakButton =  view.findViewById(R.id.ibtn_bespeak_immediately);
        bespeakButton.setOnClickListener(this);

        recommendList = view.findViewById(R.id.recommend_reh_list);
        recommendList.setFocusable(false);
        refreshLayout = view.findViewById(R.id.refresh_view);
        loadMoreLayout = view.findViewById(R.id.load_more);
        refreshLayout.setOnRefreshListener(this);

        bannerScrollView = view.findViewById(R.id.play_music_banner);
        // View.setOnScrollChangeListener exists only from API 23, so on older devices neither
        // listener below is installed.
        if (Build.VERSION.SDK_INT >= 23){
            if (bannerScrollView != null){
                bannerScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Any horizontal offset in the banner turns off pulling on the refresh
                        // layout, so a sideways swipe on the banner is not taken as a pull.
                        if (scrollX != 0){
                            refreshLayout.setEnabled(false);
                        }
                    }
                });
            }

            if (refreshLayout != null){
                refreshLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // A horizontal offset in the refresh layout turns off smooth scrolling in
                        // the banner.
                        if (scrollX != 0){
                            bannerScrollView.setSmoothScrollingEnabled(false);
                        }
                    }
                });
            }


        }
    }

    @Override
    public void initData(Context context) {
        // Rooms are requested before banners, but each response is handled on its own, so either
        // may appear first.
        loadRooms();
        loadBanners();
        super.initData(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_bespeak_immediately:
                // Logged-in users go straight to the booking screen; others are sent to the login
                // flow of the hosting BaseActivity.
                if (app.isLoggedIn(getActivity())){
                        startActivity(new Intent(getActivity(), RehBespeakActivity.class));
                }else {
                  getBaseActivity().redirectToLogin();
                }
                break;
        }
    }

    private void loadBanners(){
        // The empty key sorts before every other key in the TreeMap, so the path entry comes first
        // and the query entries follow in key order.
        SortedMap<String,String> sortedMap = new TreeMap<>();
        sortedMap.put("","app/v1/banner/list?");
        sortedMap.put("bannerType=","5"); // 音乐——排练广告
        OkHttpManager.getRequest(getActivity(), sortedMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a String on the callback thread, so the UI runnable works
                // on that copy and the body can be closed right after posting.
                final String body = response.body().string();
                MyLog.d("response",body);
                final Activity activity = getActivity();
                // A null activity means the fragment is no longer attached, so the response is
                // dropped.
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that is not a JSON object gives a null jsonObject, which is
                        // skipped.
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject != null && jsonObject.get("data") != null){
                            List<ADInfo> adInfos = Utils.getResults(getActivity(),jsonObject,ADInfo.class);
                            // The banner keeps its layout-defined visibility unless at least one
                            // ad comes back.
                            if (adInfos != null && adInfos.size() > 0){
                                bannerScrollView.setVisibility(View.VISIBLE);
                                showBanners(adInfos);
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

    private void showBanners(final List<ADInfo> list){
        BannerAdapter bannerAdapter = new BannerAdapter(list);
        bannerScrollView.setAdapter(bannerAdapter);
        bannerScrollView.setItemCount(list.size());
        bannerScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                ADInfo info = list.get(postion);
                Intent intent = new Intent(getActivity(),RehearseRoomDetailActivity.class);
                // The tapped ad's objectId is passed as a String extra named superId; the position
                // indexes the same list that was given to the adapter.
                intent.putExtra("superId",""+list.get(postion).getObjectId());
                startActivity(intent);

            }
        });
    }



    private void loadRooms(){
        // Keys sort as "", "pageNo=", "pageSize=", because 'N' sorts before 'S'.
        SortedMap<String,String>  sortedMap = new TreeMap<>();
        sortedMap.put("","app/v1/musicRoom/list?");
        sortedMap.put("pageSize=","10");
        sortedMap.put("pageNo=",""+pageNo);
        OkHttpManager.getRequest(getActivity(), sortedMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String body = response.body().string();
                MyLog.d("response",body);
                final Activity activity = getActivity();
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(body);
                        // getActivity is checked again here because the fragment can detach
                        // between posting the runnable and running it.
                        if (jsonObject != null && jsonObject.get("data") != null && getActivity() != null){
                            // Page 1 replaces rehearsalRooms; any later page goes to moreRooms for
                            // refreshRoomList to append.
                            if (pageNo > 1){
                                 moreRooms = new ArrayList<>();
                                 moreRooms = Utils.getResults(getActivity(),jsonObject,RehearsalRoom.class);
                            }else {
                                rehearsalRooms = Utils.getResults(getActivity(),jsonObject,RehearsalRoom.class);
                            }
                            refreshRoomList();
                        }
                    }
                });

                if (response.body() != null){
                    response.body().close();
                }

            }
        });
    }

    private void refreshRoomList(){
        if (pageNo > 1){
            if (moreRooms != null && moreRooms.size() > 0){
                for (int i=0;i<moreRooms.size();i++){
                    rehearsalRooms.add(moreRooms.get(i));
                }
            }
        }
        // A new adapter is built and set on every page, over the whole merged list.
        roomAdapter = new RehearseRoomAdapter(rehearsalRooms);
        recommendList.setAdapter(roomAdapter);
        // ListScrollUtil gets an extra of 0 on API 19 and above, and 64dp converted to pixels
        // below it.
        if (Build.VERSION.SDK_INT >= 19){
            ListScrollUtil.setListViewHeightBasedOnChildren(recommendList,getActivity(),0);
        }else {
            ListScrollUtil.setListViewHeightBasedOnChildren(recommendList,getActivity(), Utils.dip2px(getActivity(),64));
        }
        if (pageNo > 1){
            // Jumps to the last row of the earlier pages, e.g. pageNo 2 gives (2-1)*10-1 = 9, the
            // tenth row; this matches the page size of 10 sent in loadRooms.
            recommendList.setSelection((pageNo-1)*10-1);
        }
        // Advanced only after a page has been parsed, so a failed response or one without data
        // leaves the same page to be requested again.
        pageNo++;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down only closes the refresh header at once; it does not reload rooms.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // pageNo already names the next page here, since refreshRoomList advanced it.
        loadRooms();

        // The load-more footer is closed two seconds later whether or not the response has
        // arrived; the Handler posts to the looper of the thread that created it.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                refreshLayout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0,2000);
    }
}
