/*
 * Lists the topic articles a user has liked. The fetch starts in onAttach through an ApiTask GET
 * keyed by userId. onPostExecute either fills the list with a TopicAdapter2 or shows an empty
 * state. Tapping a row opens TopicDetailsActivity and stores the chosen topic's id in the "commId"
 * preference.
 */
package com.jalsarex.music.fragment.serach;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.adapter.TopicAdapter2;
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.DampingListView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MineLikeSubjectFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private DampingListView subjectList;
    private List<BroadCastSubject> subjects;
    private LinearLayout listLayout;
    /**
     * Read in onAttach, so it must be set before the fragment is attached.
     */
    public String userId;
    private RelativeLayout noDetailLayout,playAllLayout;
    private ImageView noSearchIcon;
    private TextView noDetailText;
    @Override
    public int getLayoutId() {
        return R.layout.fmt_search_musicer;
    }

    @Override
    public void initView(View view) {
        listLayout=(LinearLayout)view.findViewById(R.id.list_layout);
        // This layout is shared with the liked-songs screen, so the list layout and the play-all
        // row are hidden here.
        listLayout.setVisibility(View.GONE);
        subjectList=(DampingListView)view.findViewById(R.id.sub_musicer_list);

        View footView = getActivity().getLayoutInflater().inflate(R.layout.iv_footview,null);
        subjectList.addFooterView(footView);


        noDetailLayout=(RelativeLayout)view.findViewById(R.id.no_detail_layout);
        playAllLayout=(RelativeLayout)view.findViewById(R.id.play_all_layout);
        playAllLayout.setVisibility(View.GONE);
        noSearchIcon=(ImageView)view.findViewById(R.id.icon_no_search);
        noDetailText=(TextView)view.findViewById(R.id.no_detail_txt);
    }


    @Override
    public void onAttach(Context context) {
        // Loading starts at attach time, before initView; the result reaches the views only later,
        // in onPostExecute.
        loadSubjects(userId,"11");
        super.onAttach(context);
    }

    private void loadSubjects(String userId, String label){
        SortedMap<String,String> parms =  new TreeMap<>();
        parms.put("","iosNew_getMyLoves.do?");
        // Each key carries its own "=" and the empty key holds the path; the TreeMap orders them
        // as empty key, loginId=, type=.
        parms.put("loginId=",userId);
        parms.put("type=",label);
        ApiTask task = new ApiTask(this.getActivity()){
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A null result leaves the view unchanged; a missing or empty "data" array shows
                // the empty state instead.
                if(result!=null){
                    if (result.get("data")!=null && JSONArray.parseArray(result.get("data").toString()).size()>0){
                        subjects= Utils.getResults(getActivity(),result,BroadCastSubject.class);
                        TopicAdapter2 adapter = new TopicAdapter2(getActivity(), subjects, "");
                        subjectList.setAdapter(adapter);
                        // The click listener is attached only once data has loaded, so taps before
                        // then do nothing.
                        subjectList.setOnItemClickListener(MineLikeSubjectFragment.this);
                    }else{
                        subjectList.setVisibility(View.GONE);
                        noDetailLayout.setVisibility(View.VISIBLE);
                        noSearchIcon.setImageResource(R.drawable.icon_no_topic);
                        noDetailText.setText("您还没有喜欢的专题文章");
                    }
                }

            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parms);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 底部的footer不对应任何专题
        if (subjects == null || position >= subjects.size()) {
            return;
        }
        getBaseActivity().getHelper().openActivity(TopicDetailsActivity.class);
        // The topic id goes through the "commId" preference rather than the intent.
        app.putPreference("commId", "" + subjects.get(position).getId());
    }
}
