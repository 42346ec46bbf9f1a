/*
 * Shows the feed of posts in a list backed by DynamicAdapter3, which initView creates once over
 * the dynamics list. loadLikes sends a GET through ApiTask. Its onPostExecute parses the reply
 * into a new Dynamics list, hands it to the adapter, toggles the empty view and records the last
 * item's share id. superType, saved by loadLikes, is sent with every comment opened from
 * onCommentClick, so until loadLikes has run comments go out with the default "7".
 */
package com.jalsarex.music.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SendComentActivity;
import com.jalsarex.music.adapter.DynamicAdapter3;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 动态页：登录用户关注的音乐人发布的动态
 */
public class DynamicFragment extends BaseFragment {

    private ListView dynamicList;
    private RelativeLayout emptyLayout;
    private DynamicAdapter3 adapter;
    /**
     * Replaced as a whole by each successful load; onCommentClick indexes into it, so it must stay
     * the list the adapter is showing.
     */
    private List<Dynamics> dynamics = new ArrayList<Dynamics>();
    /** 列表最后一条动态的id */
    public String lastShareId;
    /** 评论动态时的评论类型，由 loadLikes 传入 */
    private String superType = "7";

    @Override
    public int getLayoutId() {
        return R.layout.fact_new_dynamic;
    }

    @Override
    public void initView(View view) {
        ((ImageButton) view.findViewById(R.id.search_btn)).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.user_name)).setText("动态");
        dynamicList = (ListView) view.findViewById(R.id.dynamic_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        adapter = new DynamicAdapter3(this, dynamics, 1, dynamicList);
        dynamicList.setAdapter(adapter);
    }

    /**
     * 加载 loginId 关注的音乐人的最新动态
     *
     * @param loginId   登录用户id
     * @param superId   用户id
     * @param superType 用户类型
     */
    public void loadLikes(String loginId, String superId, String superType) {
        this.superType = superType;
        // A TreeMap sorts its keys, so the empty-string key holding the endpoint path always comes
        // ahead of every parameter key.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "shareAction_getMusicerShareIosNew.do?");
        params.put("loginId=", loginId);
        params.put("operationType=", "now");
        params.put("superId=", "");
        ApiTask task = new ApiTask(getActivity()) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // Skips the update when the request failed, the reply has no data, or initView has
                // not built the adapter yet; the list and empty view then keep their previous
                // state.
                if (result != null && result.get("data") != null && adapter != null) {
                    dynamics = Utils.getResults(getActivity(), result, Dynamics.class);
                    adapter.update(dynamics, 2);
                    emptyLayout.setVisibility(dynamics.size() > 0 ? View.GONE : View.VISIBLE);
                    if (dynamics.size() > 0) {
                        // Takes the share id of the final item, e.g. index 2 when three came back;
                        // on an empty result the previous value is kept.
                        lastShareId = dynamics.get(dynamics.size() - 1).getShareInfo().getShareId() + "";
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        // Each finished task overwrites the list in onPostExecute, so when loads overlap the one
        // that completes last decides what is shown.
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * 动态数变化后刷新“我的”页的数量
     */
    public void notifyMineFragment(String userId) {
        // fragments6 stays null until MainViewPager fills it, and entry 3 must be a
        // NewMineFragment or the cast throws.
        if (MainViewPager.fragments6 != null) {
            ((NewMineFragment) MainViewPager.fragments6.get(3)).loadAllNum("7", userId);
        }
    }

    /**
     * 评论第 position 条动态
     */
    public void onCommentClick(int position) {
        // A guest only gets the login toast and no comment screen opens.
        if (!app.isLoggedIn(getActivity())) {
            Utils.showToast("您还未登录，请登录后进行操作", getActivity());
            return;
        }
        Intent intent = new Intent(getActivity(), SendComentActivity.class);
        intent.putExtra("Type", "0");
        // position indexes the last loaded list, and that item's share id is sent as the id of the
        // post being commented on.
        intent.putExtra("superId", "" + dynamics.get(position).getShareInfo().getShareId());
        intent.putExtra("superType", superType);
        startActivity(intent);
    }
}
