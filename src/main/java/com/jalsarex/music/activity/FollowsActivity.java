/*
 * Lists the users connected to the user whose id arrives in the "superId" extra, with the "Type"
 * extra choosing both the title and which of two GET endpoints is called. Both requests send the
 * logged-in user's id. A response with a non-empty "data" array is parsed into RmdSingerList rows
 * and bound through SearchUserAdapter. Otherwise the no-fans empty state is shown. Tapping a row
 * opens NewUserDetailActivity for that user, and the request is issued again when saved state is
 * restored.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SearchUserAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as its own click listener for the close button, and as the row listener for the list. The
 * row listener is attached only after a non-empty result arrives.
 */
public class FollowsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Read from the intent in initView or from saved state on restore. It is compared with the
     * logged-in id to choose the wording.
     */
    private String superId;
    /**
     * onItemClick indexes this by list position, so it must be the same list that was handed to
     * SearchUserAdapter.
     */
    private List<RmdSingerList> singerList;
    private ImageButton searchBtn;
    private LinearLayout listLayout,centerTabBar;
    private Button appNameBtn;

    private TextView userName;

    private ListView subMusicerList;
    private RelativeLayout noDetailLayout;
    private TextView noDetailText;
    private ImageView noSearchIcon;

    @Override
    public int getLayoutId() {
        return R.layout.fact_submusicer;
    }

    @Override
    public void initView(View view) {
        searchBtn=(ImageButton) view.findViewById(R.id.search_btn);
        appNameBtn=(Button) view.findViewById(R.id.app_name);
        appNameBtn.setVisibility(View.GONE);

        listLayout=(LinearLayout) view.findViewById(R.id.list_layout);
        listLayout.setVisibility(View.GONE);
        centerTabBar=(LinearLayout) view.findViewById(R.id.center_tab_bar);
        centerTabBar.setVisibility(View.GONE);

        subMusicerList=(ListView) view.findViewById(R.id.sub_musicer_list);
        noDetailLayout=(RelativeLayout) view.findViewById(R.id.no_detail_layout);

        userName=(TextView) view.findViewById(R.id.user_name);

        // The request issued in initSwipeBack is built from this field, so it must be assigned
        // here first.
        superId=getIntent().getStringExtra("superId");

        // Type "1" gets a fixed title. Any other value picks one of two titles by whether the
        // viewed user is the logged-in user. The login id becomes a String by concatenating "",
        // e.g. id 42 becomes "42", so equals compares text.
        if (getIntent().getStringExtra("Type").equals("1")) {
            userName.setText("粉丝");
        }else{
            if (superId.equals(app.getLoginUserId(FollowsActivity.this)+"")) {
                userName.setText("粉丝列表");
            }else{
                userName.setText("关注TA的");
            }
        }

        searchBtn.setOnClickListener(this);

        noDetailText=(TextView) view.findViewById(R.id.no_detail_txt);
        noSearchIcon=(ImageView) view.findViewById(R.id.icon_no_search);

        app.setRefreshFlag(false);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Follows the same Type switch as the title. "1" calls the likes endpoint with type "1";
        // any other value calls the by-fan endpoint with page "7".
        if (getIntent().getStringExtra("Type").equals("1")) {
            // loginId is sent by the request builder as the loginId parameter.
            loadOtherLikes(superId, "1", app.getLoginUserId(FollowsActivity.this) + "");
        }else{
            loadLikeByFen(superId,"7",app.getLoginUserId(FollowsActivity.this)+"");
        }
        super.initSwipeBack(context);
    }

    /**
     * 实现保存信息
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are needed to rebuild the request after recreation; Type is copied from the
        // launching intent.
        outState.putString("superId",superId);
        outState.putString("Type", getIntent().getStringExtra("Type"));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores superId and reissues the same request that initSwipeBack would choose for the
        // saved Type.
        if (savedInstanceState != null) {
            superId = savedInstanceState.getString("superId");
            if (savedInstanceState.getString("Type").equals("1")) {
                loadOtherLikes(superId, "1", app.getLoginUserId(FollowsActivity.this) + "");
            } else {
                loadLikeByFen(superId, "7", app.getLoginUserId(FollowsActivity.this) + "");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //关闭
            case R.id.search_btn:
                finish();
                break;

            default:
                break;
        }
    }

    private void loadOtherLikes(String superId, String type, String loginId){
        // TreeMap orders its keys as Strings, so the empty key holding the endpoint path comes
        // first, followed by "loginId=", "superId=" and "type=". ApiTask receives the entries in
        // that order.
        SortedMap<String, String> params= new TreeMap<>();
        params.put("","iosNew_getOtherLikes.do?");
        params.put("superId=",superId);
        params.put("type=",type);
        params.put("loginId=", loginId);

        ApiTask task = new ApiTask(FollowsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    //更新界面
                    if ( result.get("data") != null && JSONArray.parseArray(result.get("data").toString()).size() > 0 ) {
                        singerList=Utils.getResults(FollowsActivity.this,result, RmdSingerList.class);

                        SearchUserAdapter adapter = new SearchUserAdapter(FollowsActivity.this, singerList);
                        subMusicerList.setAdapter(adapter);
                        subMusicerList.setOnItemClickListener(FollowsActivity.this);

                    } else {
                        noDetailLayout.setVisibility(View.VISIBLE);
                        noSearchIcon.setImageResource(R.drawable.icon_no_fans);
                        // Reads the field, not the parameter of the same name. Both hold the same
                        // id, because each caller passes the field.
                        if (FollowsActivity.this.superId.equals(app.getLoginUserId(FollowsActivity.this)+"")) {
                            noDetailText.setText("还没有用户关注您哦~");
                        }else{
                            noDetailText.setText("还没有用户关注TA哦~");
                        }

                    }
                }
            }
        };

        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    private void loadLikeByFen(String superId, String page, String loginId){
        // Follows the same ordering rule: the endpoint under the empty key, then "loginId=",
        // "page=", "superId=".
        SortedMap<String, String> params= new TreeMap<>();
        params.put("","musicerAction_getLikeByFen.do?");
        params.put("superId=",superId);
        params.put("page=", page);
        params.put("loginId=", loginId);

        ApiTask task = new ApiTask(FollowsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    //更新界面
                    if ( result.get("data") != null && JSONArray.parseArray(result.get("data").toString()).size() > 0 ) {
                        singerList=Utils.getResults(FollowsActivity.this,result, RmdSingerList.class);

                        SearchUserAdapter adapter = new SearchUserAdapter(FollowsActivity.this, singerList);
                        subMusicerList.setAdapter(adapter);
                        subMusicerList.setOnItemClickListener(FollowsActivity.this);
                    } else {
                        noDetailLayout.setVisibility(View.VISIBLE);
                        noSearchIcon.setImageResource(R.drawable.icon_no_fans);
                        if (FollowsActivity.this.superId.equals(app.getLoginUserId(FollowsActivity.this)+"")) {
                            noDetailText.setText("还没有用户关注您哦~");
                        }else{
                            noDetailText.setText("还没有用户关注TA哦~");
                        }

                    }
                }
            }
        };

        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the tapped user's id as a toast, then opens that user's detail screen. The id goes
        // in the "superId" extra, the same key this screen reads.
        Utils.showToast(singerList.get(position).getMusUser().getUserId()+"",FollowsActivity.this);

        //查看歌手
        Intent intent=new Intent(FollowsActivity.this,NewUserDetailActivity.class);

        intent.putExtra("superId",singerList.get(position).getMusUser().getUserId()+"");

        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
