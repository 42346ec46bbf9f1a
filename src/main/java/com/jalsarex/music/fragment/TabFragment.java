/*
 * Shows one city's tab: a horizontal strip of studios and a paged vertical list of live rooms.
 * Both come from the same list endpoint, with status "1" for studios and "3" for live rooms.
 * newInstance stores the city in the arguments and initView binds the views and reads it back.
 * onAttach, pull-down and pull-up each schedule network loads 2000 ms later on a Handler bound to
 * the calling thread's looper. OkHttp callbacks read the body on their own thread and pass parsing
 * and view updates to the UI thread through runOnUiThread. The page field is shared: refreshData
 * sets it to 1, pull-up raises it, and loadLiveRooms checks it when the response arrives to decide
 * between replacing and appending.
 */
package com.jalsarex.music.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.StudioLiveAdapter;
import com.jalsarex.music.adapter2.StudioLiveAdapter2;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.StudioLive;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.MyHorizontalScrollView;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TabFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private MyHorizontalScrollView horizontalScrollView;

    /**
     * newInstance indexes this array directly, so only indexes 0 to 5 are valid. Any other index
     * throws ArrayIndexOutOfBoundsException before the fragment is created.
     */
    private static String[] cities = {"成都", "北京", "上海", "广州", "深圳", "武汉"};
    private String cityName;
    private StudioLiveAdapter studioAdapter;

    private ListView studioListView;
    private TextView bottomListText;

    /**
     * 1-based page of live rooms sent as pageNo. Nothing here lowers it after a pull-up, even when
     * that page comes back empty.
     */
    private int page = 1;

    /**
     * studioList feeds the horizontal strip. liveRoomList accumulates every live-room page since
     * the last page-1 load. nextLiveRoomList holds only the most recently fetched page before it
     * is appended.
     */
    List<StudioLive> studioList;
    List<StudioLive> liveRoomList;
    List<StudioLive> nextLiveRoomList;

    private StudioLiveAdapter2 liveRoomAdapter;
    private PullToRefreshLayout refreshLayout;
    private RelativeLayout noDetailLayout;

    /**
     * Stores the chosen city under "city" so initView can read it back. A TabFragment built
     * without this factory has null arguments, and initView would throw.
     */
    public static TabFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putString("city", cities[index]);
        TabFragment fragment = new TabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fmt_mini_live_tabs;
    }

    @Override
    public void initView(View parent) {
        studioListView = (ListView) parent.findViewById(R.id.bottom_studio_live_list);
        studioListView.setFocusable(false);
        refreshLayout = (PullToRefreshLayout) parent.findViewById(R.id.refresh_view);
        noDetailLayout = (RelativeLayout) parent.findViewById(R.id.no_detail_layout);
        horizontalScrollView = (MyHorizontalScrollView) parent.findViewById(R.id.studio_live_hor_list);
        bottomListText = (TextView) parent.findViewById(R.id.bottom_studio_live_list_txt);

        cityName = getArguments().getString("city");

        // On API 23 and above, smooth scrolling of the refresh layout is turned off while a
        // horizontal drag is moving and back on when the finger lifts. This keeps the two scroll
        // directions from fighting over the same gesture.
        if (Build.VERSION.SDK_INT >= 23) {
            //Android 6.0及以上在水平滚动视图上设置触摸监听
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //水平滑动时关闭刷新布局的平滑滚动
                            refreshLayout.setSmoothScrollingEnabled(false);
                            break;
                        case MotionEvent.ACTION_UP:
                            //滑动结束后重新打开刷新布局的平滑滚动
                            refreshLayout.setSmoothScrollingEnabled(true);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the horizontal scroll view
                    // still scrolls normally.
                    return false;
                }
            });
        }

        refreshLayout.setOnRefreshListener(this);

        horizontalScrollView.smoothScrollTo(0, 0);
    }


    @Override
    public void onAttach(Context context) {
        // refreshData only posts a delayed runnable, so it is called here before the views exist.
        // The runnable touches views bound in initView, which must have run within the 2000 ms
        // delay.
        refreshData();
        super.onAttach(context);
    }

    /**
     * After 2000 ms, resets paging to page 1, shows the list caption, hides the empty-state layout
     * and requests both studios and live rooms for cityName.
     */
    private void refreshData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                bottomListText.setVisibility(View.VISIBLE);
                noDetailLayout.setVisibility(View.GONE);
                //更新工作室信息以及直播间
                loadStudioList(cityName);
                loadLiveRooms(cityName);
                // Runs right after the two requests are sent, not when they return, so the
                // pull-down indicator closes before any data arrives.
                refreshLayout.refreshFinish(0);
            }
        }, 2000);
    }

    /**
     * Fetches the page already raised by onPullUpToLoadMore, 2000 ms later. It closes the
     * load-more indicator right away instead of waiting for the response.
     */
    private void loadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLiveRooms(cityName);
                refreshLayout.loadMoreFinish(0);
            }
        }, 2000);
    }

    private void loadStudioList(String cityName) {

        // A TreeMap orders its keys, so the empty key holding the path comes first. The others
        // follow in string order, for example "city=", then "status=". Each key already ends in
        // "=" and the path already ends in "?".
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "app/v1/studio/list?");
        // Appends a suffix character to the tab's city name before sending it as the city filter.
        params.put("city=", cityName + "市");
        params.put("status=", "1");

        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on OkHttp's callback thread. Only the finished string
                    // is handed to the UI thread for parsing.
                    final String json = response.body().string();
                    if (response.body() != null) {
                        // getActivity() returns null once the fragment is detached, and then the
                        // response is dropped without touching any views.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObject = JSON.parseObject(json);
                                    if (jsonObject.get("data") != null) {
                                        studioList = Utils.getResults(getActivity(), jsonObject, StudioLive.class);
                                        // An empty or null result leaves any earlier adapter and
                                        // item count on the strip unchanged.
                                        if (studioList != null && studioList.size() > 0) {
                                            studioAdapter = new StudioLiveAdapter(getActivity(), studioList);
                                            horizontalScrollView.setAdapter(studioAdapter);
                                            horizontalScrollView.setItemCount(studioList.size());
                                        }
                                    }
                                }
                            });
                        }
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Called after every live-room response that contains "data". It first pushes the current
     * studioList into the strip's adapter. A page-1 result was already bound inside loadLiveRooms,
     * so only pages above 1 rebind the list here.
     */
    private void updateLiveList(List<StudioLive> liveRoomList) {
        if (studioAdapter != null) {
            studioAdapter.setLives(studioList);
            studioAdapter.notifyDataSetChanged();
        }
        if (liveRoomList != null && liveRoomList.size() > 0) {
            if (page > 1) {
                // On later pages the adapter exists only if page 1 brought rows. Otherwise it is
                // created on first use, so appended rows can still be shown.
                if (liveRoomAdapter == null) {
                    liveRoomAdapter = new StudioLiveAdapter2(getActivity());
                    studioListView.setAdapter(liveRoomAdapter);
                }
                liveRoomAdapter.setStudioLives(liveRoomList);
                liveRoomAdapter.notifyDataSetChanged();
                // Recomputes the list's height from its children with the given offset of 0, so it
                // fits inside the scrolling parent.
                ListScrollUtil.setListViewHeightBasedOnChildren(studioListView, getActivity(), 0);
            }
        } else {
            // With no rows at all, the caption and the whole refresh layout are hidden and the
            // empty-state layout is shown instead.
            bottomListText.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            noDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one page of live rooms: status "3", 10 rows per page, pageNo from page. The
     * response branch reads page when it runs on the UI thread, not when the request was sent.
     */
    private void loadLiveRooms(String cityName) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "app/v1/studio/list?");
        params.put("city=", cityName + "市");
        params.put("status=", "3");
        params.put("pageNo=", page + "");
        params.put("pageSize=", "10");

        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String json = response.body().string();
                    if (response.body() != null) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObject = JSON.parseObject(json);
                                    if (jsonObject != null) {
                                        if (jsonObject.get("data") != null) {
                                            // Page 1 replaces the list and creates a fresh
                                            // adapter. Later pages append to liveRoomList, which
                                            // is created here when page 1 brought none.
                                            if (page == 1) {
                                                liveRoomList = Utils.getResults(getActivity(), jsonObject, StudioLive.class);
                                                if (liveRoomList != null && liveRoomList.size() > 0) {
                                                    liveRoomAdapter = new StudioLiveAdapter2(getActivity());
                                                    liveRoomAdapter.setStudioLives(liveRoomList);
                                                    studioListView.setAdapter(liveRoomAdapter);
                                                    liveRoomAdapter.notifyDataSetChanged();
                                                    ListScrollUtil.setListViewHeightBasedOnChildren(studioListView, getActivity(), 0);
                                                }

                                            } else {
                                                //追加下一页数据
                                                nextLiveRoomList = Utils.getResults(getActivity(), jsonObject, StudioLive.class);
                                                if (nextLiveRoomList != null && nextLiveRoomList.size() > 0) {
                                                    if (liveRoomList == null) {
                                                        liveRoomList = new ArrayList<>();
                                                    }
                                                    // Adds the new page's rows to the end of the
                                                    // accumulated list, in order. The same list
                                                    // reference stays bound to the adapter.
                                                    for (int i = 0; i < nextLiveRoomList.size(); i++) {
                                                        liveRoomList.add(nextLiveRoomList.get(i));
                                                    }
                                                }
                                            }
                                            updateLiveList(liveRoomList);

                                        } else {
                                            // A response without "data" only closes the load-more
                                            // indicator. The list stays as it was.
                                            refreshLayout.loadMoreFinish(0);
                                        }
                                    }
                                }
                            });
                        }
                        response.body().close();
                    }
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down reloads from page 1 through the same delayed path used on attach.
        refreshData();

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is raised before the delayed request, so loadLiveRooms sends the next pageNo and
        // then takes the append branch.
        page++;
        loadMore();

    }
}
