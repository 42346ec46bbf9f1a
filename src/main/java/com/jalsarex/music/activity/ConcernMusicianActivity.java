/*
 * Shows a pull-to-refresh list of shares ("dynamics"). The list comes either from the musicians
 * the user follows or, when the intent carries "musicer_name", from the one musician whose id
 * arrives as "superId". initSwipeBack sends the first "now" request. A pull-down sends "new" with
 * newestShareId and a pull-up sends "old" with oldestShareId, each after a 1000 ms delay. Every
 * response goes to showResult, which replaces, prepends to or appends to the shared dynamics list,
 * then recomputes both cursor ids from its first and last entries and passes the list to the
 * adapter. initSwipeBack reads fromMusician and superId, so it depends on initView having set them
 * first.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.DynamicAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConcernMusicianActivity extends BaseActivity implements View.OnClickListener{
    public ImageButton musicianButton;
    private ListView dynamicList;
    private ImageButton searchButton;
    private Button titleButton;
    private TextView titleView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * The list the adapter shows. A "now" result replaces this object, and "new" and "old" results
     * grow it in place.
     */
    private List<Dynamics> dynamics = null;
    /**
     * newDynamics and oldDynamics hold only the batch from the latest "new" or "old" response.
     */
    private List<Dynamics> newDynamics = null;
    private List<Dynamics> oldDynamics = null;
    private RelativeLayout emptyLayout;
    /**
     * Cursor share ids, sent as the "superId=" parameter for "new" and "old" requests. Both stay
     * null until a non-empty result has arrived.
     */
    private String newestShareId = null;
    private String oldestShareId = null;
    /**
     * Set in initView from the "musicer_name" extra. It picks which of the two fetch methods every
     * request uses.
     */
    private boolean fromMusician = false;
    private String musicianName;
    /**
     * In single-musician mode this holds the musician's id from the intent. It is sent as
     * "musicerId=", while the "superId=" parameter carries a share cursor instead.
     */
    private String superId;
    DynamicAdapter dynamicsAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.fact_concern_musician;
    }

    @Override
    public void initView(View parentView) {
        searchButton = (ImageButton) parentView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        titleButton = (Button) parentView.findViewById(R.id.app_name);
        titleButton.setVisibility(View.GONE);
        titleView = (TextView) parentView.findViewById(R.id.user_name);
        musicianButton = (ImageButton) parentView.findViewById(R.id.btn_common);
        // Clears the button background so only the icon drawable shows.
        musicianButton.setBackgroundResource(0);
        musicianButton.setImageResource(R.drawable.icon_concern_musician);
        musicianButton.setOnClickListener(this);
        Date date = new Date();
        // Records the time this screen was opened, in milliseconds since the epoch, as a string
        // preference under "concern_time".
        app.putPreference("concern_time", date.getTime() + "");

        emptyLayout = (RelativeLayout) parentView.findViewById(R.id.no_detail_layout);
        dynamicList = (ListView) parentView.findViewById(R.id.musician_dynamic_list);
        LayoutInflater mInflater = getLayoutInflater();
        View vfoot = mInflater.inflate(R.layout.iv_footview, null);
        // The footer is added before setAdapter, as older platform versions require. It sits at
        // position dynamics.size(), right after the data rows.
        dynamicList.addFooterView(vfoot);
        dynamics = new ArrayList<Dynamics>();
        dynamicsAdapter = new DynamicAdapter(ConcernMusicianActivity.this, dynamics, 1, dynamicList);
        dynamicList.setAdapter(dynamicsAdapter);
        refreshLayout = (PtrClassicFrameLayout) parentView.findViewById(R.id.refresh_view);
        // Without a "musicer_name" extra, the screen lists shares from followed musicians and
        // superId stays null.
        if(getIntent().getStringExtra("musicer_name") == null){
            titleView.setText("关注的音乐人");
            fromMusician = false;
        }else{
            fromMusician = true;
            musicianName = getIntent().getStringExtra("musicer_name");
            superId = getIntent().getStringExtra("superId");
            titleView.setText(musicianName + "的动态");

        }

        // PtrDefaultHandler2 supports both pull-down refresh (onRefreshBegin) and pull-up
        // load-more (onLoadMoreBegin).
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(fromMusician) {
                            // Asks for entries older than oldestShareId. Before any data has
                            // loaded, that id is still null.
                            fetchUserMusicianShares(app.getLoginUserId(ConcernMusicianActivity.this) + "", "old", oldestShareId, superId);
                        }else{
                            fetchMusicianShares(app.getLoginUserId(ConcernMusicianActivity.this) + "", "old", oldestShareId);
                        }
                        // The header is closed as soon as the request is queued. When the response
                        // arrives, showResult or the no-data branch calls refreshComplete again.
                        frame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(fromMusician){
                            // Asks for entries newer than newestShareId. The results are prepended
                            // in showResult.
                            fetchUserMusicianShares(app.getLoginUserId(ConcernMusicianActivity.this)+ "","new", newestShareId, superId);}else
                            fetchMusicianShares(app.getLoginUserId(ConcernMusicianActivity.this)+ "","new", newestShareId);
                        frame.refreshComplete();
                    }
                }, 1000);

            }

        });

    }

    @Override
    public void initSwipeBack(Context context) {
        if(fromMusician){
            // The first load uses "now" and an empty cursor, so showResult replaces the whole list
            // and scrolls to the top.
            fetchUserMusicianShares(app.getLoginUserId(ConcernMusicianActivity.this)+ "","now", "", superId);
        }else
        fetchMusicianShares(app.getLoginUserId(ConcernMusicianActivity.this)+ "","now", "");
        super.initSwipeBack(context);
    }

    @Override
    protected void onResume() {
        // Redraws the rows on return, so entries changed while another screen was on top show
        // their current state.
        dynamicsAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_btn:
                setResult(RESULT_OK);
                finish();
                break;
            // Opens the followed-musicians screen, passing the logged-in user's id as "superId".
            case R.id.btn_common:
                Intent i = new Intent(this, MineConcernMusicianActivity.class);
                i.putExtra("superId", app.getLoginUserId(ConcernMusicianActivity.this) + "");
                startActivity(i);
                break;
        }
    }
    private void fetchMusicianShares(String loginId, final String operationType, String superId){
        // A TreeMap sorts its keys, so the empty key holding the action path comes first, followed
        // by "loginId=", "operationType=" and "superId=".
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "shareAction_getMusicerShareIosNew.do?");
        params.put("loginId=", loginId);
        params.put("operationType=", operationType);
        params.put("superId=", superId);
        ApiTask task = new ApiTask(this){
            @Override
            protected void onPostExecute(JSONObject jObject) {
                super.onPostExecute(jObject);
                // A response without a "data" field only closes the refresh indicator and leaves
                // the list unchanged.
                if(jObject != null && jObject.get("data") != null) {
                    showResult(operationType, jObject);
                }else{
                    refreshLayout.refreshComplete();
                }

            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    private void fetchUserMusicianShares(String loginId, final String operationType, String superId, String musicianId){

        // Sorted key order here is "", "loginId=", "musicerId=", "operationType=", "superId=".
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "shareAction_getUserShareIosMusicerNew.do?");
        params.put("loginId=", loginId);
        params.put("operationType=", operationType);
        params.put("superId=", superId);
        params.put("musicerId=", musicianId);
        ApiTask task = new ApiTask(this){
            @Override
            protected void onPostExecute(JSONObject jObject) {
                super.onPostExecute(jObject);
                if(jObject != null && jObject.get("data") != null) {
                    showResult(operationType, jObject);
                }else{
                    refreshLayout.refreshComplete();
                }

            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * Merges one response into dynamics according to operationType, then refreshes the cursors,
     * the adapter and the scroll position.
     */
    private void showResult(String operationType, JSONObject jObject){
        if(operationType.equals("now")){
            dynamics = new ArrayList<Dynamics>();
            dynamics = Utils.getResults(this, jObject, Dynamics.class);
            // An empty "now" result shows emptyLayout and hides the refresh layout. The layout
            // stays hidden until a later non-empty result makes it visible again.
            if(dynamics.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
        }else if(operationType.equals("new")) {
            newDynamics = new ArrayList<Dynamics>();
            newDynamics = Utils.getResults(this, jObject, Dynamics.class);
            if(newDynamics.size() > 0){

                // Walks the batch backwards and inserts each item at 0, so the batch keeps its
                // order at the head. For example, with list [C] and batch [A,B], inserting B gives
                // [B,C] and inserting A gives [A,B,C].
                for (int i = newDynamics.size() - 1; i >= 0; i--) {
                    dynamics.add(0, newDynamics.get(i));
                }
            }
        }else if(operationType.equals("old")){
            oldDynamics = new ArrayList<Dynamics>();
            oldDynamics = Utils.getResults(this, jObject, Dynamics.class);
            if(oldDynamics != null && oldDynamics.size() > 0){
                // Older entries are appended at the tail in the order received.
                for(int i = 0; i < oldDynamics.size(); i++) {
                    dynamics.add(oldDynamics.get(i));
                }
            }
        }
        // The cursors come from the list ends. For share ids 50 down to 41, newestShareId becomes
        // "50" and oldestShareId "41".
        if(dynamics != null && dynamics.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            newestShareId = dynamics.get(0).getShareInfo().getShareId() + "";
            oldestShareId = dynamics.get(dynamics.size() - 1).getShareInfo().getShareId() + "";
            dynamicsAdapter.setData(dynamics, 2);
        }
        refreshLayout.refreshComplete();
        if(operationType.equals("old")){
            if(oldDynamics.size() > 0){
                // Leaves the view just above the newly appended rows. With 10 rows plus 5 older
                // ones, 15 - 5 - 2 selects position 8.
                dynamicList.setSelection(dynamics.size() - oldDynamics.size() - 2);
            }else{
                // An empty "old" batch scrolls to position dynamics.size(), which is the footer.
                dynamicList.setSelection(dynamics.size());
            }
        }else if(operationType.equals("now")) {
            // A "new" result keeps the current selection, and only "now" jumps to the top.
            dynamicList.setSelection(0);
        }
    }

    public void onIndexChanged(int index) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 0:
                if(resultCode == RESULT_OK && data != null) {
                    Dynamics dynamic = new Dynamics();
                    dynamic = JSONObject.parseObject(data.getStringExtra("Dynamic_Detail"), Dynamics.class);
                    int position = 0;
                    if(dynamics != null) {
                        for (int i = 0; i < dynamics.size(); i++) {
                            if (dynamics.get(i).getShareInfo().getShareId() == dynamic.getShareInfo().getShareId()) {
                                dynamics.remove(i);
                                dynamics.add(i, dynamic);
                                position = i;
                            }
                        }
                    }
                    if(dynamics != null){
                        dynamicsAdapter.setData(dynamics, 2);
                        dynamicList.setSelection(position);}
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
