/*
 * Lists the user's favorite rehearsal rooms in pages of 20 and reloads from page 1 every time the
 * fragment resumes. loadFavorites sends the request, and its callbacks switch to the UI thread.
 * There, page 1 replaces rooms and switches between the list and the empty-state layout, while
 * later pages go into moreRooms. showRooms then appends moreRooms to rooms, rebuilds the adapter
 * and scrolls near the new page. Pull-up raises page before requesting, and a failed request
 * lowers it again.
 */
package com.jalsarex.music.fragment.chooseroom;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.RehearsalRoomAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehFravoriteFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private String userId;
    private RelativeLayout noDetailLayout;
    private List<RehearsalRoom> rooms;
    private List<RehearsalRoom> moreRooms;
    private RehearsalRoomAdapter roomAdapter;
    private PullToRefreshLayout refreshLayout;
    private ListView roomListView;
    private TextView noDetailsText;
    /**
     * 1-based page sent as pageNo. onResume sets it to 1, pull-up adds one, and a failed request
     * on a later page subtracts one.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_favorite;
    }

    @Override
    public void initView(View parent) {
        roomListView = (ListView) parent.findViewById(R.id.reh_list);
        userId = app.getLoginUserId(getActivity()) + "";
        noDetailLayout = (RelativeLayout) parent.findViewById(R.id.no_detail_layout);
        refreshLayout = (PullToRefreshLayout) parent.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        noDetailsText = (TextView) parent.findViewById(R.id.no_details_txt);
    }

    @Override
    public void onResume() {
        // Going back to page 1 on every resume means the next response replaces rooms, so
        // returning to this screen shows a fresh first page.
        page = 1;
        loadFavorites(userId);
        super.onResume();
    }

    private void loadFavorites(String userId) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "app/v1/favorite/list?");
        params.put("pageSize=", "20");
        params.put("pageNo=", page + "");

        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed later page lowers page again, so the next pull-up asks for the
                        // same page. A failed first load with nothing shown yet falls back to the
                        // empty-state layout.
                        if (page > 1) {
                            page--;
                        } else if (rooms == null) {
                            refreshLayout.setVisibility(View.GONE);
                            noDetailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(json);
                        if (jsonObject != null) {
                            // The JSON must carry "success" true before any rows are read.
                            // Otherwise the server's "message", if present, is shown as a toast
                            // and the list stays untouched.
                            if (jsonObject.getBoolean("success")) {
                                if (page > 1) {
                                    // moreRooms holds only the page just fetched. showRooms
                                    // appends it to rooms, so rows already shown are kept.
                                    moreRooms = new ArrayList<>();
                                    moreRooms = Utils.getResults(getActivity(), jsonObject, RehearsalRoom.class);
                                } else {
                                    rooms = Utils.getResults(getActivity(), jsonObject, RehearsalRoom.class);
                                    if (rooms.size() > 0) {
                                        //显示排练室列表
                                        noDetailLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        refreshLayout.setVisibility(View.GONE);
                                        noDetailLayout.setVisibility(View.VISIBLE);
                                        noDetailsText.setText("您还没有收藏排练室");
                                    }
                                }
                                showRooms();
                            } else {
                                if (jsonObject.get("message") != null) {
                                    Utils.showToast(jsonObject.get("message").toString(), getActivity());
                                }
                            }
                        }
                    }
                });
                // The body was already read into json, so it can be closed here while the UI
                // runnable is still pending.
                if (response.body() != null) {
                    response.body().close();
                }

            }
        });
    }

    /**
     * Builds the displayed list from rooms. New rows are appended first only for later pages that
     * brought data. The adapter is then rebuilt over the whole list, which resets the scroll
     * position.
     */
    private void showRooms() {
        //追加下一页数据
        if (page > 1 && moreRooms != null && moreRooms.size() > 0) {
            refreshLayout.loadMoreFinish(0);
            if (rooms == null) {
                rooms = new ArrayList<>();
            }
            for (int i = 0; i < moreRooms.size(); i++) {
                rooms.add(moreRooms.get(i));
            }
        }

        if (rooms != null) {
            roomAdapter = new RehearsalRoomAdapter(getActivity(), rooms);
            roomListView.setAdapter(roomAdapter);
        }
        if (page > 1) {
            //滚动到新加载一页的开头附近
            roomListView.setSelection((page - 1) * 20 - 3);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down only closes the indicator and does not request anything. Fresh data comes from
        // onResume.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        loadFavorites(userId);
        // This Handler closes the load-more indicator 2000 ms later, whether or not the response
        // has arrived. showRooms closes it sooner when a later page brings rows.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refreshLayout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);

    }
}
