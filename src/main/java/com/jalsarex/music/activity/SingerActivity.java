/*
 * Lists musician users, ranked by distance or by heat and fetched 20 per page, and lets the user
 * search them by keyword. loadRankedSingers requests one page, and its callback drops responses
 * that no longer match pageNumber and orderType, then hands matching ones to showSingers, which
 * merges the rows and advances pageNumber. Pull-up calls loadRankedSingers for the next page,
 * while tapping a sort button or cancelling a search resets pageNumber to 1 and reloads.
 * searchSingers shows a single unpaged result list, and isSearching stops pull-up paging while
 * that list is shown. initSwipeBack issues the first load and needs the buttons that initView
 * assigns.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.RecommendSingerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SingerActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener,PullToRefreshLayout.OnRefreshListener{
    private Button appNameButton;
    private TextView titleText;
    /**
     * Each sort button has a highlighted and a normal icon; the selected ordering gets the
     * highlighted one, and onClick and initSwipeBack swap them together with the red or grey text
     * colour.
     */
    private Drawable heatIcon,distanceIcon,heatIconNormal,distanceIconNormal;
    private ListView singerList;
    private Button heatButton,distanceButton;
    private ImageButton searchButton,cancelButton;
    private EditText searchEdit;
    private RelativeLayout loadMoreLayout,emptyLayout;
    /**
     * pageNumber is the next page to request and only moves forward in showSingers; orderType 0
     * means distance and 1 means heat, matching the analytics labels in onClick.
     */
    private int pageNumber=1,orderType=0;
    private TextView searchHintText,emptyText;
    private PullToRefreshLayout refreshLayout;
    private String searchKeyword;
    /**
     * True while keyword results are shown; onPullUpToLoadMore checks it to skip paging.
     */
    private boolean isSearching=false;
    @Override
    public int getLayoutId() {
        return R.layout.activity_singer;
    }

    @Override
    public void initView(View v){
        searchButton=(ImageButton)v.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton=(Button)v.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        titleText=(TextView)v.findViewById(R.id.user_name);
        titleText.setText("乐手用户");
        singerList=(ListView)v.findViewById(R.id.singer_list);
        // The footer view is added before any adapter is set on the list.
        View footView = getLayoutInflater().inflate(R.layout.iv_footview, null);
        singerList.addFooterView(footView);
        searchEdit = (EditText) v.findViewById(R.id.search_friend_edit);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnKeyListener(this);
        searchEdit.clearFocus();

        Resources res = getResources();
        heatIcon = res.getDrawable(R.drawable.icon_heat);
        // setCompoundDrawables draws a drawable using the bounds it already has, so each icon is
        // given its natural size here before the buttons use it.
        heatIcon.setBounds(0, 0, heatIcon.getMinimumWidth(), heatIcon.getMinimumHeight());
        heatIconNormal = res.getDrawable(R.drawable.icon_heat_normal);
        heatIconNormal.setBounds(0, 0, heatIconNormal.getMinimumWidth(), heatIconNormal.getMinimumHeight());
        distanceIcon = res.getDrawable(R.drawable.icon_distance);
        distanceIcon.setBounds(0, 0, distanceIcon.getMinimumWidth(), distanceIcon.getMinimumHeight());
        distanceIconNormal = res.getDrawable(R.drawable.icon_distance_normal);
        distanceIconNormal.setBounds(0, 0, distanceIconNormal.getMinimumWidth(), distanceIconNormal.getMinimumHeight());

        heatButton = (Button) v.findViewById(R.id.btn_heat);
        heatButton.setOnClickListener(this);
        distanceButton = (Button) v.findViewById(R.id.btn_distance);
        distanceButton.setOnClickListener(this);
        cancelButton =(ImageButton) v.findViewById(R.id.cancel_ic_btn);
        cancelButton.setOnClickListener(this);

        emptyLayout = (RelativeLayout) v.findViewById(R.id.no_detail_layout);
        emptyText = (TextView) v.findViewById(R.id.no_dynamic_txt);
        loadMoreLayout=(RelativeLayout)v.findViewById(R.id.load_more);
        refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        searchHintText=(TextView)v.findViewById(R.id.txt_search);
    }

    @Override
    public void initSwipeBack(Context v){

        distanceButton.setTextColor(Color.RED);
        heatButton.setTextColor(Color.parseColor("#9B9B9B"));
        distanceButton.setCompoundDrawables(distanceIcon, null, null, null);
        heatButton.setCompoundDrawables(heatIconNormal, null, null, null);
        orderType=0;
        // Both coordinates at 0.0 are taken to mean no position yet; location updates start with
        // throwaway views, and the load below uses whatever coordinates app holds at that moment.
        if (app.latitude==0.0&&app.longitude==0.0){
            TextView textView = new TextView(this);  ImageView img1 = new ImageView(this);
            app.startLocationUpdates(textView,img1,0);
        }
        loadRankedSingers(app.getLoginUserId(this)+"",0,pageNumber,app.latitude+"",app.longitude+"");
        super.initSwipeBack(v);
    }

    /**
     * 键盘事件监听
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Enter with non-empty text starts a keyword search; the keyboard is closed on every Enter
        // key-down, even when the box is empty.
        if (keyCode == KeyEvent.KEYCODE_ENTER && searchEdit!=null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!Utils.isEmpty(searchEdit.getText().toString())){
                searchEdit.onKeyDown(keyCode, event);
                // All spaces are stripped, so "li  ming" is searched as "liming".
                searchKeyword=searchEdit.getText().toString().replaceAll(" ", "");
                // The sort buttons are hidden during a search and come back only through the
                // cancel button.
                heatButton.setVisibility(View.GONE);distanceButton.setVisibility(View.GONE);
                searchHintText.setVisibility(View.VISIBLE);
                searchHintText.setText("搜索“" + searchKeyword + "”的相关内容");
                searchSingers(searchKeyword, app.getLoginUserId(this)+"", app.latitude+"", app.longitude+"");
                isSearching=true;
            }
            Utils.closeInputMethod(this, searchEdit);
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!Utils.isEmpty(searchEdit.getText().toString())) {
                searchEdit.onKeyDown(keyCode, event);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }

        // Keys not returned above, including Enter and Back, also reach the activity's default key
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按钮事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:finish();break;
            // Switching to heat order starts again from page 1, so the first response replaces the
            // list instead of being appended to it.
            case R.id.btn_heat:
                distanceButton.setTextColor(Color.parseColor("#9B9B9B"));
                heatButton.setTextColor(Color.RED);
                distanceButton.setCompoundDrawables(distanceIconNormal, null, null, null);
                heatButton.setCompoundDrawables(heatIcon, null, null, null);
                pageNumber = 1;
                orderType = 1;

                // An analytics event is logged for each sort choice, labelled "hot" here and
                // "distance" below.
                HashMap<String, String> map=new HashMap<String, String>();
                map.put("type","hot");
                MobclickAgent.onEvent(this, "bansmanPage_orderType", map);
                loadRankedSingers(app.getLoginUserId(this)+"", orderType, pageNumber, app.latitude+"", app.longitude+"");
                break;
            case R.id.btn_distance:
                distanceButton.setTextColor(Color.RED);
                heatButton.setTextColor(Color.parseColor("#9B9B9B"));
                distanceButton.setCompoundDrawables(distanceIcon, null, null, null);
                heatButton.setCompoundDrawables(heatIconNormal, null, null, null);

                pageNumber = 1;
                orderType = 0;
                HashMap<String, String> map1=new HashMap<String, String>();
                map1.put("type","distance");
                MobclickAgent.onEvent(this, "bansmanPage_orderType", map1);

                loadRankedSingers(app.getLoginUserId(this)+"", orderType, pageNumber, app.latitude+"", app.longitude+"");
                break;
            // Cancelling a search restores the ranked view: it clears the box, shows the sort
            // buttons again, re-highlights whichever ordering was last chosen and reloads page 1
            // in that order.
            case R.id.cancel_ic_btn:searchEdit.setText("");searchEdit.clearFocus();
                heatButton.setVisibility(View.VISIBLE);distanceButton.setVisibility(View.VISIBLE);
                searchHintText.setVisibility(View.GONE);pageNumber = 1;isSearching=false;
                // The load-more layout is shown again because a successful search hides it.
                loadMoreLayout.setVisibility(View.VISIBLE);
                if (orderType==0){
                    distanceButton.setTextColor(Color.RED);
                    heatButton.setTextColor(Color.parseColor("#9B9B9B"));
                    distanceButton.setCompoundDrawables(distanceIcon, null, null, null);
                    heatButton.setCompoundDrawables(heatIconNormal, null, null, null);
                }else {
                    distanceButton.setTextColor(Color.parseColor("#9B9B9B"));
                    heatButton.setTextColor(Color.RED);
                    distanceButton.setCompoundDrawables(distanceIconNormal, null, null, null);
                    heatButton.setCompoundDrawables(heatIcon, null, null, null);
                }
                loadRankedSingers(app.getLoginUserId(this)+"",orderType, pageNumber, app.latitude+"", app.longitude+"");
                break;
            default:
                break;
        }
    }

    /**
     * 搜索内容后输入框内容改变的监听
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals(""))
                cancelButton.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * singers holds every row shown so far in ranked mode; newSingers holds only the rows of the
     * latest page after page 1.
     */
    List<RmdSingerList> singers=null;
    List<RmdSingerList> newSingers=null;

    /**
     * 根据距离或者口碑进行乐手排序的结果界面
     */
    private void loadRankedSingers(String supId,int sourceType, int page,String userX, String userY){
        SortedMap<String,String> parameters = new TreeMap<String,String>();
        parameters.put("", "iosNew_getSearchs444.do?");
        parameters.put("superId=", supId);
        parameters.put("type=", sourceType+"");
        parameters.put("page=", page+"");
        parameters.put("countPage=", 20+"");
        parameters.put("userX=", userX);
        parameters.put("userY=", userY);
        ApiTask requestSinger=new ApiTask(this){
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Example: if distance page 2 is pending when the user taps heat, orderType
                // becomes 1, so the late distance response only ends the load-more indicator.
                if (page!=pageNumber||sourceType!=orderType){
                    refreshLayout.loadMoreFinish(0);
                    return;
                }
                if (jsonObject!=null&&jsonObject.get("data")!=null){

                    // Page 1 replaces the list. Later pages are kept aside and merged in
                    // showSingers. A response whose page or order no longer matches the
                    // current state is ignored.
                    if (page==1){
                        refreshLayout.setVisibility(View.VISIBLE);
                        singers=new ArrayList<RmdSingerList>();
                        singers=Utils.getResults(SingerActivity.this, jsonObject, RmdSingerList.class);
                    }else {
                        newSingers=new ArrayList<RmdSingerList>();
                        newSingers=Utils.getResults(SingerActivity.this, jsonObject, RmdSingerList.class);
                        refreshLayout.loadMoreFinish(0);
                    }

                    showSingers();
                }else {
                    // On failure the load-more indicator is ended with 1 instead of 0; a later
                    // page leaves the current list as it is, while page 1 swaps the list for the
                    // no-network message.
                    refreshLayout.loadMoreFinish(1);
                    if (page>1) return;
                    refreshLayout.setVisibility(View.GONE);
                    singerList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("没有网络，请检查网络连接后重试！");
                }
            }

        };
        requestSinger.setHttpMethod("GET");
        requestSinger.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
        requestSinger.setCache(true);
    }

    /**
     * 根据关键字搜索乐手用户
     */
    private void searchSingers(String keyWord,String supId,String userX, String userY){
        SortedMap<String,String> parameters = new TreeMap<String,String>();
        parameters.put("", "iosNew_getSearchs444.do?");
        parameters.put("keyName=", keyWord);
        parameters.put("superId=", supId);
        parameters.put("type=", "0");
        parameters.put("userX=", userX);
        parameters.put("userY=", userY);
        ApiTask requestSinger=new ApiTask(this){
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject!=null&&jsonObject.get("data")!=null){
                    List<RmdSingerList> searchResult=Utils.getResults(SingerActivity.this, jsonObject, RmdSingerList.class);
                    // An empty result replaces the list with a message that quotes the keyword.
                    if(searchResult.size()==0){
                        singerList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("没有搜索到“"+keyWord+"”相关的用户");
                        refreshLayout.setVisibility(View.GONE);
                    }else {
                        // The adapter is built with order type 0 no matter which ordering was
                        // selected before the search.
                        RecommendSingerAdapter adapter=new RecommendSingerAdapter(SingerActivity.this,searchResult, 0);
                        singerList.setAdapter(adapter);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // The load-more layout is hidden because pull-up does no paging while
                        // isSearching is true.
                        loadMoreLayout.setVisibility(View.GONE);
                        app.setListViewHeight(singerList, 10);
                        emptyLayout.setVisibility(View.GONE);
                        singerList.setVisibility(View.VISIBLE);
                    }
                }else {
                    refreshLayout.setVisibility(View.GONE);
                    singerList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("没有网络，请检查网络连接后重试！");
                }
            }

        };
        requestSinger.setHttpMethod("GET");
        requestSinger.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
        requestSinger.setCache(true);
    }

    /**
     * Rebuilds the adapter over the whole accumulated list after every successful ranked load,
     * then positions the list and advances the page counter.
     */
    private void showSingers() {
        // New rows are appended in the order they arrive: a page arriving as [A, B, C] is added
        // as A, B, C.
        if (pageNumber>1&&newSingers.size()>0){
            for (int i = 0; i < newSingers.size(); i++) {
                singers.add(newSingers.get(i));
            }
        }
        // A new adapter is created every time, so the list is always redrawn from the full singers
        // list.
        RecommendSingerAdapter adapter=new RecommendSingerAdapter(SingerActivity.this,singers, orderType);
        singerList.setAdapter(adapter);
        app.setListViewHeight(singerList, 10);
        emptyLayout.setVisibility(View.GONE);
        singerList.setVisibility(View.VISIBLE);
        if (pageNumber>1){
            // Example: 20 rows plus a new page of 20 gives 40 rows, so the selection goes to 40 -
            // 20 - 5 = 15, five rows above the first new one.
            if (newSingers.size()>0)
            singerList.setSelection(singers.size()-newSingers.size()-5);
            else {
                // A later page with no rows moves to the end of the list.
                singerList.setSelection(singers.size());
            }
        }else {
            singerList.setSelection(0);
        }
        // Incremented even when a later page brought no rows, so the next pull-up asks for the
        // page after it; after page 1 loads, pull-up requests page 2.
        pageNumber++;
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Paging runs only in ranked mode; during a search the pull-up just ends immediately.
        if (!isSearching)
            loadRankedSingers(app.getLoginUserId(this)+"",orderType,pageNumber, app.latitude+"", app.longitude+"");
        else {
            pullToRefreshLayout.loadMoreFinish(0);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down does not reload anything and only ends the refresh animation.
        pullToRefreshLayout.refreshFinish(0);
    }
}
