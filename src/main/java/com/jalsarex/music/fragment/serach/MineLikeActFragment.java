/*
 * Lists the activities the logged-in user has liked, reusing the musician search layout with its
 * header and play-all rows hidden. The request starts in onAttach with the public loginId and type
 * 8. Its callback either fills the list with an ActiveListAdapter and enables item clicks, or
 * shows the empty-state icon and message. Tapping an item opens that activity's detail screen with
 * its id as the superId extra.
 */
package com.jalsarex.music.fragment.serach;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.ActDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.ActiveListAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.DampingListView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MineLikeActFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private LinearLayout listLayout;

    private RelativeLayout noDetailLayout, playAllLayout;


    private DampingListView listView;

    /**
     * Read when the fragment attaches, so the host must set it before attaching.
     */
    public String loginId;

    private ImageView noSearchIcon;

    private TextView noDetailText;

    /**
     * Filled only by a non-empty response, and onItemClick indexes into it.
     */
    private List<ActiveList> activities;

    @Override
    public int getLayoutId() {
        return R.layout.fmt_search_musicer;
    }

    @Override
    public void initView(View view) {
        listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
        // The list container and play-all row start hidden. The inflated footer goes below the
        // last item.
        listLayout.setVisibility(View.GONE);
        listView = (DampingListView) view.findViewById(R.id.sub_musicer_list);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.iv_footview, null);
        listView.addFooterView(inflate);
        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        playAllLayout = (RelativeLayout) view.findViewById(R.id.play_all_layout);
        playAllLayout.setVisibility(View.GONE);
        noSearchIcon = (ImageView) view.findViewById(R.id.icon_no_search);
        noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);
    }

    @Override
    public void onAttach(Context activity) {
        // Runs before super.onAttach and before initView. The views the callback touches have to
        // exist by the time the response arrives.
        loadLikedActivities(loginId, "8");
        super.onAttach(activity);
    }

    private void loadLikedActivities(String loginId, String type) {
        SortedMap<String, String> parameter = new TreeMap<String, String>();
        parameter.put("", "iosNew_getMyLoves.do?");
        parameter.put("loginId=", loginId);
        parameter.put("type=", type);
        ApiTask apiTask = new ApiTask(getActivity()) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    // A response counts as non-empty only when data is present and parses to a
                    // JSON array with at least one element. A null response does nothing.
                    if (jsonObject.get("data") != null && JSONArray.parseArray(jsonObject.get("data").toString()).size() > 0) {
                        activities = Utils.getResults(getActivity(), jsonObject, ActiveList.class);
                        ActiveListAdapter actAdapter = new ActiveListAdapter(getActivity(), activities);
                        listView.setAdapter(actAdapter);

                        // The click listener is set only here, so an empty result leaves the list
                        // without one.
                        listView.setOnItemClickListener(MineLikeActFragment.this);
                    } else {
                        listView.setVisibility(View.GONE);
                        noDetailLayout.setVisibility(View.VISIBLE);
                        noSearchIcon.setImageResource(R.drawable.icon_no_active);
                        noDetailText.setText("您还没有喜欢的活动");
                    }
                }

            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ActDetailsActivity.class);
        // The position maps straight to the list; the footer added in initView is placed after the
        // last item, so a tap on it is ignored.
        if (position >= activities.size()) {
            return;
        }
        intent.putExtra("superId", activities.get(position).getAtiveId() + "");
        startActivity(intent);
    }
}
