/*
 * Lists the musicians the signed-in user follows. initView binds the list and its empty-state
 * views. loadConcernData then fetches the musicians with a GET through ApiTask. On a reply with
 * data it installs a fresh SubMusicerAdapter and shows either the list or a message saying no
 * musician is followed yet.
 */
package com.jalsarex.music.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.SubMusicerAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 发现页：列出登录用户关注的音乐人
 */
public class FindFragment extends BaseFragment {

    private ListView musicerList;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    @Override
    public int getLayoutId() {
        return R.layout.fact_common_list;
    }

    @Override
    public void initView(View view) {
        ((ImageButton) view.findViewById(R.id.search_btn)).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.user_name)).setText("发现");
        musicerList = (ListView) view.findViewById(R.id.common_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        emptyText = (TextView) view.findViewById(R.id.no_detail_txt);
    }

    /**
     * 加载关注的音乐人
     *
     * @param loginId  登录用户id
     * @param timeData 时间点（毫秒）
     */
    public void loadConcernData(String loginId, String timeData) {
        // Sorted keys put the empty-string key, which holds the endpoint path, ahead of the
        // loginId= and timeData= parameters.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "shareAction_getMusicerLikes.do?");
        params.put("loginId=", loginId);
        params.put("timeData=", timeData);
        ApiTask task = new ApiTask(getActivity()) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // musicerList is null until initView has run, so a reply that arrives before the
                // view exists, or a reply without data, is dropped without touching the screen.
                if (result != null && result.get("data") != null && musicerList != null) {
                    List<RmdSingerList> musicers = Utils.getResults(getActivity(), result, RmdSingerList.class);
                    // A new adapter is built on every load, replacing the previous list entirely
                    // instead of merging into it.
                    musicerList.setAdapter(new SubMusicerAdapter(getActivity(), musicers, 0));
                    if (musicers.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("还没有关注的音乐人");
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }
}
