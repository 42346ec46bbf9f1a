/*
 * Searches users by keyword and shows the matches in the home page's list. search sends a paged
 * GET through ApiTask. On a reply with data it switches the title to the keyword and installs a
 * new SearchUserAdapter. An empty result shows a "no results for the keyword" message instead.
 * Each call replaces the shown page rather than appending to it.
 */
package com.jalsarex.music.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.SearchUserAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 主页：按关键字搜索用户并列出结果
 */
public class MainFragment extends BaseFragment {

    private TextView titleText;
    private ListView resultList;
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
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("主页");
        resultList = (ListView) view.findViewById(R.id.common_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        emptyText = (TextView) view.findViewById(R.id.no_detail_txt);
    }

    /**
     * 搜索用户，每页20条
     *
     * @param context 发起搜索的界面
     * @param keyCode 关键字
     * @param loginId 登录用户id
     * @param page    页码
     */
    public void search(final Context context, final String keyCode, String loginId, int page) {
        // Sorted keys put the empty-string key, which holds the endpoint path, before every
        // parameter key.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosNew_getSearchs.do?");
        params.put("loginId=", loginId);
        params.put("keyName=", keyCode);
        params.put("type=", "7");
        params.put("pageSize=", "20");
        // The page number goes out as text, e.g. 2 becomes "2"; the page size stays 20 whatever
        // page is asked for.
        params.put("pageNo=", "" + page);
        // The task, the parsing and the adapter all use the caller's context rather than this
        // fragment's activity.
        ApiTask task = new ApiTask(context) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // resultList is null until initView has run, so a reply arriving earlier, or one
                // without data, changes nothing.
                if (result != null && result.get("data") != null && resultList != null) {
                    List<RmdSingerList> users = Utils.getResults(context, result, RmdSingerList.class);
                    // The title changes only once a reply with data arrives, so a failed search
                    // leaves the previous title.
                    titleText.setText(keyCode);
                    resultList.setAdapter(new SearchUserAdapter(context, users));
                    if (users.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("抱歉，未找到“" + keyCode + "”的相关结果。");
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }
}
