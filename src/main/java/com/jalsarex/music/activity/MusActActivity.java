/*
 * Shows a paged list of music activities that can be filtered by city, by one of three tabs and by
 * a search keyword, and opens a detail screen when a row is tapped. Start-up either loads without
 * a city or checks location providers and permission first, and may send the user to system
 * settings through dialogs. Every reload goes through loadActivities, which sends one GET request
 * with the tab code, city, keyword and page number. Its reply either replaces the list (page 1) or
 * adds to it (later pages) through updateListView. The fields page and requestCount are shared by
 * all these paths, and every new query resets page to 1 before calling loadActivities.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.adapter.ActiveListAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * @Describe 音乐活动
 */
public class MusActActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * The three tab labels are given their texts in initView, and selectTab colours the chosen
     * one.
     */
    private TextView hotMusicText, centerMusicText, newMusicText;

    private View           hotMusicLine, centerMusicLine, newMusicLine;

    private PullToRefreshLayout refreshLayout;

    private PullableListView activeListView;

    private ActiveListAdapter activeAdapter;

    private AlertDialog permissionDialog;

    /**
     * actives backs the adapter and holds every row shown so far; extraActives holds only the most
     * recent page after the first, and updateListView copies it into actives.
     */
    private List<ActiveList> actives, extraActives;

    /**
     * Next page number to request. It is reset to 1 for each new query and raised by one each time
     * updateListView runs.
     */
    private int page = 1;
    /**
     * Raised by one on each loadActivities call, so a reply can tell whether a newer request has
     * been sent since.
     */
    private int requestCount = 0;
    private ImageView locationIcon;

    private TextView locationText,noDynamicText,noLocationText;

    private EditText searchInput;

    private ImageButton clearSearchBtn;
    private RelativeLayout noDetailLayout;

    private RelativeLayout hotTab, newTab, centerTab;

    private LinearLayout centerTabBar;
    private Button appNameBtn;

    /**
     * Tab code sent as loveType: the first tab uses 2, the centre tab 0 and the third tab 1. It
     * also picks the empty-list message.
     */
    private int loveType = 0;

    /**
     * extraType comes from the launching Intent, and the value "0" means start without a city.
     * keyWord is the current search term with spaces removed, or "" when there is none.
     */
    private String extraType,keyWord = "";

    private ImageButton searchBtn;

    private ImageView noDynamicIcon;

    private Button cancelBtn,resetLocationBtn;

    @Override
    public int getLayoutId() {
        return R.layout.fact_active;
    }

    @Override
    public void initView(View v) {
        searchBtn = (ImageButton) v.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        appNameBtn = (Button) v.findViewById(R.id.app_name);
        hotTab = (RelativeLayout) v.findViewById(R.id.hot_btn);
        newTab = (RelativeLayout) v.findViewById(R.id.new_btn);
        centerTab = (RelativeLayout) v.findViewById(R.id.center_btn);
        centerTabBar = (LinearLayout) v.findViewById(R.id.center_tab_bar);

        appNameBtn.setVisibility(View.GONE);
        centerTabBar.setVisibility(View.VISIBLE);
        centerTab.setVisibility(View.VISIBLE);

        hotMusicText = (TextView) v.findViewById(R.id.hot_music_btn);
        centerMusicText = (TextView) v.findViewById(R.id.center_music_btn);
        newMusicText = (TextView) v.findViewById(R.id.new_music_btn);

        hotMusicLine = v.findViewById(R.id.hot_music_bottom_line);
        newMusicLine = v.findViewById(R.id.new_music_bottom_line);
        centerMusicLine = v.findViewById(R.id.center_music_bottom_line);

        hotMusicText.setText("最新活动");
        centerMusicText.setText("热门活动");
        newMusicText.setText("即将开始");
        hotTab.setOnClickListener(this);
        centerTab.setOnClickListener(this);
        newTab.setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        activeListView = (PullableListView) v.findViewById(R.id.mus_actives_list);

        // Footer row at the end of the list; onItemClick ignores positions past the data, which
        // covers this footer.
        View view = getLayoutInflater().inflate(R.layout.iv_footview, null);
        activeListView.addFooterView(view);

        refreshLayout.setOnRefreshListener(MusActActivity.this);

        locationIcon = (ImageView) v.findViewById(R.id.list_layout_img);
        locationIcon.setOnClickListener(this);
        locationText = (TextView) v.findViewById(R.id.list_layout_txt);
        locationText.setOnClickListener(this);
        searchInput = (EditText) v.findViewById(R.id.round);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnKeyListener(this);
        cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        clearSearchBtn = (ImageButton) v.findViewById(R.id.cancel_ic_btn);
        clearSearchBtn.setOnClickListener(this);
        noDetailLayout = (RelativeLayout) v.findViewById(R.id.no_detail_layout);
        noDynamicText = (TextView) v.findViewById(R.id.no_dynamic_txt);
        noLocationText = (TextView) v.findViewById(R.id.no_location_txt);
        noDynamicIcon = (ImageView) v.findViewById(R.id.icon_no_dynamic);
        resetLocationBtn = (Button) v.findViewById(R.id.reset_location);
        resetLocationBtn.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void initSwipeBack(Context context) {
        // extraType is read before loadInitialActivities runs, because that method calls equals on
        // it, so the ExtraType extra must be present.
        extraType = getIntent().getStringExtra("ExtraType");
        loadInitialActivities();
        super.initSwipeBack(context);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Repeats the first load when state is restored, using the extraType already read in
        // initSwipeBack.
        loadInitialActivities();
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void loadInitialActivities() {
        // Start-up always shows the first tab, so its code 2 is set before any request reads
        // loveType.
        loveType = 2;
        // With extraType "0" the label shows the "choose city" placeholder, which loadActivities
        // turns into an empty city. Any other value goes through the location checks instead.
        if (extraType.equals("0")) {
            locationText.setText("选择城市");
            locationIcon.setImageResource(R.drawable.icon_location_nothing);
            loadActivities("", "");
        }else {
            openLocationList();
        }
        selectTab(0);
        // In airplane mode the failure panel is shown and the list hidden, even though a request
        // may already be running. A later reply that has rows hides the panel again.
        if(JalsarexApplication.isAirplaneModeOn(this)){
            noDetailLayout.setVisibility(View.VISIBLE);
            noDynamicIcon.setImageResource(R.drawable.icon_no_search);
            noDynamicText.setText("定位失败");
            noLocationText.setVisibility(View.VISIBLE);
            resetLocationBtn.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
       page = 1;
    }

    /**
     * Decides how to get a city. If neither the GPS nor the network provider is on, the user is
     * offered the location settings or leaves. If permission is granted, a known city is loaded
     * straight away, or a location update is started. Otherwise the permission dialog is shown.
     */
    private void openLocationList() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // "Go open" starts the system location settings with request code 0, which
        // onActivityResult checks. The neutral button closes this screen.
        if ((!gps && !network)) {
            locationText.setText("定位未开启");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("定位服务未开启");
            builder.setMessage("请在系统设置中开启定位服务");
            builder.setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MusActActivity.this.finish();
                }
            });
            builder.show();
        } else if (app.checkPermission(this, 2) == AppOpsManager.MODE_ALLOWED) {
            // With no city known yet, the failure panel stays up and resetLocation asks the
            // application for an update. It is handed the label and icon views, and no list
            // request is sent from this branch.
            if(app.locationCity.equals("")){
                locationText.setText("定位中...");
                noDetailLayout.setVisibility(View.VISIBLE);
                noDynamicIcon.setImageResource(R.drawable.icon_no_search);
                noDynamicText.setText("定位失败");
                noLocationText.setVisibility(View.VISIBLE);
                resetLocationBtn.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                resetLocation();
            }else {
                locationText.setText(app.locationCity);
                locationIcon.setImageResource(R.drawable.icon_location_islocation);
                loadActivities(app.locationCity, "");
            }
        } else {
            locationText.setText("定位权限未开启");
            openAppSettings();
        }
    }

    private void openAppSettings() {
        // The dialog is not cancelable, so the user must either open the app's settings page or
        // leave this screen.
        permissionDialog =  new AlertDialog.Builder(this)
                .setTitle("位置权限不可用")
                .setMessage("请在-应用设置-权限设置中，允许MUSLOG使用位置权限来获取定位信息")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettingsIntent();
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MusActActivity.this.finish();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * Opens this app's system detail page with request code 123, and the permission is checked
     * again in onActivityResult.
     */
    private void openAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }


    /**
     * 加载热门活动
     * @param pages
     */
    private void loadHotActivities(String pages) {
        // TreeMap sorts its keys, so the empty key holding the endpoint path comes before every
        // parameter key.
        SortedMap<String, String> parameter = new TreeMap<String, String>();
        parameter.put("", "activeAction_getActivityHot.do?");
        parameter.put("page=", pages);
        parameter.put("pageCount=", "8");
        ApiTask apiTask = new ApiTask(MusActActivity.this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    // The field page decides here whether the reply replaces actives or fills
                    // extraActives, and it is read when the reply arrives, not when the request
                    // was sent.
                    if (page > 1) {
                        extraActives = Utils.getResults(MusActActivity.this, result, ActiveList.class);
                    } else {
                        actives = Utils.getResults(MusActActivity.this, result, ActiveList.class);
                    }
                    updateListView();
                }
            }


        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameter);
    }

    /** 加载活动
     * @param pages
     */
    private void loadAllActivities(String pages) {

        // Same request shape as loadHotActivities, with a different endpoint path and page-size
        // key. When no data comes back it shows an error toast.
        SortedMap<String, String> parameter = new TreeMap<String, String>();
        parameter.put("", "activeAction_getActivityAll.do?");
        parameter.put("page=", pages);
        parameter.put("Countpage=", "8");

        ApiTask apiTask = new ApiTask(MusActActivity.this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    if (page > 1) {
                        extraActives = Utils.getResults(MusActActivity.this, result, ActiveList.class);

                    } else {
                        actives = Utils.getResults(MusActActivity.this, result, ActiveList.class);
                    }
                    updateListView();
                } else {
                    Utils.showToast("请求数据异常，请稍后重试", MusActActivity.this);
                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameter);
    }

    /**
     * 加载当前活动
     *
     * @param pages
     */
    private void loadNowActivities(String pages) {
        // Builds a request for the "now" endpoint. For page 1 the reply replaces actives, and the
        // list is rebuilt only when actives is not empty.
        SortedMap<String, String> parameter = new TreeMap<String, String>();
        parameter.put("", "activeAction_getActivityNow.do?");
        parameter.put("page=", pages);
        parameter.put("Countpage=", "8");

        ApiTask apiTask = new ApiTask(MusActActivity.this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    if (page > 1) {
                        extraActives = Utils.getResults(MusActActivity.this, result, ActiveList.class);
                    } else {
                        actives = new ArrayList<ActiveList>();
                        actives = Utils.getResults(MusActActivity.this, result, ActiveList.class);
                    }
                    if (actives.size() > 0 || actives.size() > 0) {
                        updateListView();
                    }
                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameter);
    }

    /**
     * 刷新数据
     */
    private void updateListView() {

        // A later page is added only when it has rows. The load-more footer is closed here as well
        // as by the delayed message in onPullUpToLoadMore.
        if (page > 1 && extraActives != null && extraActives.size() > 0) {
            refreshLayout.loadMoreFinish(0);
            for (int i = 0; i < extraActives.size(); i++) {
                actives.add(extraActives.get(i));
            }
        }

        // A new adapter is built over the whole actives list each time, so the scroll position is
        // restored by hand below.
        activeAdapter = new ActiveListAdapter(this, actives);
        activeListView.setAdapter(activeAdapter);
        if (page > 1) {
            // Example: when the second page arrives page is 2, so the list jumps to row 8*2-11 = 5
            // of 16 rows. For page 3 it jumps to row 13.
            activeListView.setSelection(8 * page - 11);
        }
        activeListView.setOnItemClickListener(this);
        // page is raised even when a later page had no rows, so the next pull-up asks for the page
        // after it.
        page++;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This button only closes the screen.
            case R.id.search_btn:
                finish();
                break;
            // Both clear buttons drop the keyword, hide the empty panel and the keyboard, and
            // reload page 1 for whatever the location label shows.
            case R.id.cancel_btn:
                MusActActivity.this.keyWord = "";
                searchInput.setText("");
                searchInput.clearFocus();
                noDetailLayout.setVisibility(View.GONE);
                Utils.closeInputMethod(this, searchInput);
                page = 1;
                loadActivities(locationText.getText().toString(), "");
                break;
            case R.id.cancel_ic_btn:
                MusActActivity.this.keyWord = "";
                searchInput.setText("");
                searchInput.clearFocus();
                noDetailLayout.setVisibility(View.GONE);
                Utils.closeInputMethod(this, searchInput);
                page = 1;
                loadActivities(locationText.getText().toString(), "");
                break;
            // The icon and the label both open the city picker, whose reply arrives with request
            // code 1.
            case R.id.list_layout_img:
                openLocationListActivity();
                break;
            case R.id.list_layout_txt:
                openLocationListActivity();
                break;
            // Each tab logs an analytics event with its type, highlights itself, resets paging,
            // sets its loveType code and reloads with the current city label and keyword.
            case R.id.hot_btn:
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "near");
                MobclickAgent.onEvent(MusActActivity.this, "activityList_type", map);//统计
                selectTab(0);
                page = 1;
                loveType = 2;
                loadActivities(locationText.getText().toString(), keyWord);
                break;
            // Only asks for a new location. No list request is sent here.
            case R.id.reset_location:
                page = 1;
                resetLocation();
                break;
            case R.id.center_btn:
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("type", "hot");
                MobclickAgent.onEvent(MusActActivity.this, "activityList_type", map1);//统计
                selectTab(1);
                page = 1;
                loveType = 0;
                loadActivities(locationText.getText().toString(), keyWord);
                break;
            case R.id.new_btn:
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("type", "newest");
                MobclickAgent.onEvent(MusActActivity.this, "activityList_type", map2);//统计
                selectTab(2);
                page = 1;
                loveType = 1;
                loadActivities(locationText.getText().toString(), keyWord);
                break;
            default:
                break;
        }
    }

    /**
     * index 0, 1 and 2 are the left, centre and right tabs. Exactly one underline is shown, and
     * only the chosen label is drawn in black.
     */
    public void selectTab(int index) {
        // 获取默认字体颜色
        int grayColor = getResources().getColor(R.color.txt_font_bg);
        // 获取选中颜色
        int nowColor = getResources().getColor(R.color.black);

        hotMusicLine.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        centerMusicLine.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        newMusicLine.setVisibility(index == 2 ? View.VISIBLE : View.GONE);

        hotMusicText.setTextColor(index == 0 ? nowColor : grayColor);
        centerMusicText.setTextColor(index == 1 ? nowColor : grayColor);
        newMusicText.setTextColor(index == 2 ? nowColor : grayColor);
    }

    /**
     * Passes the label and icon views to the application's location update, with the argument 0.
     */
    private void resetLocation() {
        app.startLocationUpdates(locationText, locationIcon, 0);
    }

    /**
     * 打开位置列表
     */
    private void openLocationListActivity() {
        // The picker starts with an empty province and city. Its result carries the chosen city in
        // the "Citis" extra.
        Intent locationIntent = new Intent(this, LocationListActivity.class);
        locationIntent.putExtra("Province", "");
        locationIntent.putExtra("Citis", "");
        startActivityForResult(locationIntent,1);
    }

    /**
     * 打开活动详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detailIntent = new Intent(this, ActDetailsActivity.class);
        // The list position is used as an index into actives. The footer view has no matching
        // entry, so clicks on it are ignored.
        if (actives == null || position >= actives.size()) {
            return;
        }
        // The detail screen receives the activity id as a String extra named "superId".
        detailIntent.putExtra("superId", "" + actives.get(position).getAtiveId());
        startActivity(detailIntent);
    }

    /**
     * 下拉刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onPullDownToRefresh(final PullToRefreshLayout refreshLayout) {
        // Pulling down closes the refresh indicator at once, without sending a request.
        refreshLayout.refreshFinish(0);
    }

    /**
     * 上拉加载更多
     *
     * @param refresh
     */
    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout refresh) {
        //加载更多
        loadActivities(locationText.getText().toString(), keyWord);
        // The Handler is created on the UI thread. It closes the load-more footer after 2000 ms
        // whether or not the request has answered by then.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //刷新界面
                refresh.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * @param location
     * @param keyWord
     * @describe 加载全部活动（热门、最新、即将开始）
     */
    private void loadActivities(String location, final String keyWord) {
        // The placeholder and status labels are sent as an empty city, so the server is not
        // filtered by those labels.
        if (location.equals("选择城市") || location.equals("定位中...")
                || location.equals("定位未开启") || location.equals("定位权限未开启")) {
            location = "";
        }

        // Example of sorted keys: the path, then city=, countPage=, keyWord=, loveType=, page=.
        // Each page asks for 8 rows.
        SortedMap<String, String> parameter = new TreeMap<String, String>();
        parameter.put("", "activeAction_getActivity3.do?");
        parameter.put("loveType=", "" + loveType);
        parameter.put("city=", location);
        parameter.put("keyWord=", keyWord);
        parameter.put("page=", "" + page);
        parameter.put("countPage=", "8");
        // Both values are captured when the request is sent. Example: if a tab is tapped while
        // page 2 is loading, requestCount moves on and page goes back to 1, so the page 2 reply is
        // dropped.
        final int requestPage = page;
        final int requestId = ++requestCount;

        ApiTask apiTask = new ApiTask(MusActActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (requestId != requestCount || requestPage != page) {
                    return;
                }
                if (result != null && result.get("data") != null) {
                    // Only the reply to the latest request is used, and only while page still
                    // matches the page it asked for.
                    if (requestPage > 1) {
                        extraActives = Utils.getResults(MusActActivity.this, result, ActiveList.class);
                    } else {
                        actives = new ArrayList<ActiveList>();
                        actives = Utils.getResults(MusActActivity.this, result, ActiveList.class);
                    }
                    // For a later page actives still holds the earlier rows, so this branch is
                    // taken even when the new page is empty.
                    if(actives != null && actives.size()>0){
                        noDetailLayout.setVisibility(View.GONE);
                        noLocationText.setVisibility(View.GONE);
                        resetLocationBtn.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        updateListView();
                    }else {
                        noDetailLayout.setVisibility(View.VISIBLE);
                        // loveType 0 gives the "no hot activities" text, 1 gives the "none
                        // starting soon" text, and any other value gives the "no latest
                        // activities" text.
                        String defaultText = loveType == 0 ? "还没有热门活动" : (loveType == 1 ? "还没有即将开始的活动" : "还没有最新活动");
                        // When there is a keyword, the message quotes it in place of the tab text.
                        if (("").equals(keyWord) || Utils.isEmpty(keyWord)) {
                            defaultText = defaultText;
                        } else defaultText = "没有“" + keyWord + "”" + "相关的活动";
                        noDynamicText.setText(""+defaultText);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        // No progress indicator is shown, because list loads also happen during pull-up.
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameter);
        apiTask.setCache(true);
    }

    /**
     * The clear button is hidden before each change and shown after it, then hidden again if the
     * field is empty. The result is that it is visible only while the field has text.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            clearSearchBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            clearSearchBtn.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().equals("")) {
                clearSearchBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 搜索键盘监听，实现回车搜索功能
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key-down with non-empty text passes the key to the field, stores the keyword
        // and reloads from page 1. The keyboard is closed on any Enter key-down.
        if (keyCode == KeyEvent.KEYCODE_ENTER && searchInput != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!Utils.isEmpty(searchInput.getText().toString())) {
                    searchInput.onKeyDown(keyCode, event);
                    // Spaces are removed before searching, for example "rock band" becomes
                    // "rockband".
                    keyWord = searchInput.getText().toString().replaceAll(" ", "");
                    page = 1;
                    loadActivities(locationText.getText().toString(), keyWord);
                }
                Utils.closeInputMethod(this, searchInput);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!Utils.isEmpty(searchInput.getText().toString())) {
                searchInput.onKeyDown(keyCode, event);
                return true;
            }
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
            }
        }
        // Other keys fall through to the activity's onKeyDown, including Enter, which was
        // already passed to the field. Back presses also call finish here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city picker's reply, code 1, needs RESULT_OK and a non-null Intent. The chosen city
        // goes into the label and is loaded from page 1 with the current keyword.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String City = data.getStringExtra("Citis");
            locationText.setText(""+City);
            locationIcon.setImageResource(R.drawable.icon_location_islocation);
            page = 1;
            loadActivities(City,keyWord);
        }
        // Back from the app settings page: if permission is now granted, a location update is
        // started and this screen closes. Otherwise the permission dialog is shown again.
        if(requestCode == 123){
            if (app.checkPermission(this, 2) == AppOpsManager.MODE_ALLOWED) {
                resetLocation();
                MusActActivity.this.finish();
            }else {
                openAppSettings();
            }
        }
        // Back from the location settings: the same permission check is made as for code 123, and
        // the providers are not checked again.
        if(requestCode == 0){
            if (app.checkPermission(this, 2) == AppOpsManager.MODE_ALLOWED) {
                resetLocation();
                MusActActivity.this.finish();
            }else {
                openAppSettings();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
