/*
 * Shows a list of nearby users around the device's location, with a keyword search and pull-up
 * paging. On start, resetAndCheckLocation checks that a location provider is on and that
 * checkPermission returns 0; otherwise a dialog sends the user to system settings, and
 * onActivityResult rechecks on return. Once a city is known, loadNearbyUsers fetches pages of 20
 * through ApiTask. Before that, requestLocation starts location updates and, once coordinates
 * exist, reports them to the server, whose reply triggers the list load. The shared field page
 * must be reset to 1 before any fresh load, so that the result replaces the list instead of being
 * appended to it.
 */
package com.jalsarex.music.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.adapter.NearbyUserAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.NearbyUser;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Description:附近的人
 */
public class NearbyActivity extends BaseActivity implements View.OnClickListener, View
        .OnKeyListener, PullToRefreshLayout.OnRefreshListener {


    private RelativeLayout loadMoreLayout;//加载更多的布局
    private PullToRefreshLayout refreshLayout;//下拉刷新和上拉加载的布局
    private PullableListView usersList;//用户列表
    private Button titleButton, cancelButton, resetLocationButton;//顶部按钮
    private ImageButton searchButton;
    private EditText searchInput;//输入框
    private RelativeLayout noDetailLayout;//没有详情
    private TextView noDetailText, noLocationText, locationText, titleText;//顶部标题
    private ImageView locationIcon;//顶部的定位图标

    private ImageButton clearSearchButton;//清除输入框

    private String keyword;//搜索内容

    private AlertDialog permissionDialog;

    /**
     * Page number sent to the server. Page 1 means a fresh list that replaces nearbyUsers; higher
     * pages are appended by showUsers. It is incremented on pull-up and reset to 1 by reset,
     * cancel and screen start.
     */
    private int page = 1;//用于显示列表

    //附近的人列表
    private List<NearbyUser> nearbyUsers, extraUsers;
    //列表适配器
    private NearbyUserAdapter usersAdapter = null;

    @Override
    public int getLayoutId() {
        return R.layout.fact_nearby;
    }

    @Override
    public void initView(View view) {
        searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        titleButton = (Button) view.findViewById(R.id.app_name);
        titleButton.setVisibility(View.GONE);
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("附近的人");
        locationIcon = (ImageView) view.findViewById(R.id.list_layout_img);
        locationText = (TextView) view.findViewById(R.id.list_layout_txt);
        locationText.setOnClickListener(this);
        usersList = (PullableListView) view.findViewById(R.id.nearby_users_list);
        // The footer is added before any adapter is set, which older platform levels require for
        // ListView footers.
        View footView = getLayoutInflater().inflate(R.layout.iv_footview, null);
        usersList.addFooterView(footView);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        loadMoreLayout = (RelativeLayout) view.findViewById(R.id.load_more);
        searchInput = (EditText) view.findViewById(R.id.round);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnKeyListener(this);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        clearSearchButton = (ImageButton) view.findViewById(R.id.cancel_ic_btn);
        clearSearchButton.setOnClickListener(this);
        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);
        noLocationText = (TextView) view.findViewById(R.id.no_location_txt);
        resetLocationButton = (Button) view.findViewById(R.id.reset_location);
        resetLocationButton.setOnClickListener(this);
        app.setPlaying(false);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Runs the location check before the base swipe-back setup, so the first list load or
        // settings dialog starts as the screen is initialised.
        resetAndCheckLocation();
        super.initSwipeBack(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 comes back from the app details settings opened by openAppSettings, and
        // 0 from the location source settings. Both recheck the op mode the same way: 0 starts a
        // location request, which loads the list on this screen; anything else shows the
        // permission dialog again.
        if (requestCode == 123) {
            if (app.checkPermission(NearbyActivity.this, 2) == 0) {
                requestLocation();
            } else {
                showLocationPermissionDialog();
            }
        }

        if (requestCode == 0) {
            if (app.checkPermission(NearbyActivity.this, 2) == 0) {
                requestLocation();
            } else {
                showLocationPermissionDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重置页码并检查定位状态
     */
    private void resetAndCheckLocation()
    {
        // Resetting to 1 first makes the coming load replace any list rather than append to it.
        page = 1;
        checkLocationAndLoadUsers();
        // Airplane mode is checked after the location check, so its failure view overrides
        // whatever that check displayed, though any dialog or request already started keeps going.
        if (JalsarexApplication.isAirplaneModeOn(this)) {
            noDetailLayout.setVisibility(View.VISIBLE);
            noDetailText.setText("定位失败");
            noLocationText.setVisibility(View.VISIBLE);
            resetLocationButton.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 检查定位服务和定位权限，可用时加载附近的人
     */
    private void checkLocationAndLoadUsers()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context
                .LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean networkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither the GPS nor the network provider enabled, no fix is possible. A dialog
        // therefore offers the location settings, whose return arrives in onActivityResult with
        // request code 0, or closes the screen.
        if (!gpsEnabled && !networkEnabled) {
            locationText.setText("定位未开启");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("定位服务未开启");
            builder.setMessage("请在系统设置中开启定位服务");
            builder.setPositiveButton("去打开",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    });

            builder.setNeutralButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.show();
        } else {
            // A result of 0 from checkPermission lets location proceed; any other value shows the
            // permission dialog, which cannot be cancelled.
            if (app.checkPermission(NearbyActivity.this, 2) == 0) {
                // An empty locationCity means no city has been resolved yet. The failure view with
                // the reset button shows while requestLocation starts updates, and the list loads
                // later through the server reply. For example, a first visit with permission
                // granted shows 定位中... and the failure layout until that reply arrives.
                if (app.locationCity.equals("")) {
                    locationText.setText("定位中...");
                    loadMoreLayout.setVisibility(View.GONE);
                    noDetailLayout.setVisibility(View.VISIBLE);
                    noDetailText.setText("定位失败");
                    noLocationText.setVisibility(View.VISIBLE);
                    resetLocationButton.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    requestLocation();
                } else {
                    loadNearbyUsers();
                    locationText.setText(app.locationCity);
                    locationIcon.setImageResource(R.drawable.icon_location_islocation);
                }
            } else {
                locationText.setText("定位权限未开启");
                showLocationPermissionDialog();
            }
        }
    }

    private void showLocationPermissionDialog() {
        // Back presses and outside taps cannot dismiss this dialog, so the user either opens app
        // settings or leaves the screen.
        permissionDialog = new AlertDialog.Builder(this).setTitle("位置权限不可用")
                .setMessage("请在-应用设置-权限设置中，允许MUSLOG使用位置权限来获取定位信息")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));

        // Request code 123 routes the return through onActivityResult, which rechecks the
        // permission.
        startActivityForResult(intent, 123);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only clears the text; the current results stay shown.
            case R.id.cancel_ic_btn:
                searchInput.setText("");
                searchInput.clearFocus();
                break;
            // Cancel leaves search mode. It clears the box, hides the keyboard and reloads the
            // nearby list from page 1, using the same split as checkLocationAndLoadUsers: load at
            // once if the city is known, locate first if it is not.
            case R.id.cancel_btn:
                searchInput.setText("");
                searchInput.clearFocus();
                noDetailLayout.setVisibility(View.GONE);
                Utils.closeInputMethod(NearbyActivity.this, searchInput);
                page = 1;
                if (app.locationCity.equals("")) {
                    locationText.setText("定位中...");
                    loadMoreLayout.setVisibility(View.GONE);
                    noDetailLayout.setVisibility(View.VISIBLE);
                    noDetailText.setText("定位失败");
                    noLocationText.setVisibility(View.VISIBLE);
                    resetLocationButton.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    requestLocation();
                } else {
                    loadNearbyUsers();
                    locationText.setText(app.locationCity);
                    locationIcon.setImageResource(R.drawable.icon_location_islocation);
                }
                break;
            // Re-locating restarts paging at 1 so the reply's list replaces the current one.
            case R.id.reset_location:
                page = 1;
                requestLocation();
                break;
            // The search button in this layout closes the screen.
            case R.id.search_btn:
                finish();
                break;
        }
    }

    /**
     * Keeps the clear button in step with the text. beforeTextChanged hides it, onTextChanged
     * shows it again, and afterTextChanged hides it once the box is empty. Typing "a" leaves it
     * visible; deleting back to empty leaves it invisible.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearSearchButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            clearSearchButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("")) {
                clearSearchButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 加载附近的人
     */
    private void loadNearbyUsers() {
        // A user id of 0 is treated as logged out and sent as an empty loginId.
        String lastUserId = app.getLoginUserId(NearbyActivity.this)
                == 0 ? "" : app.getLoginUserId(this) + "";
        // TreeMap orders entries by key, so the entry under the empty key, which holds the action
        // path, sorts ahead of the query pairs. Each key already ends in "=".
        SortedMap<Object, Object> params = new TreeMap<Object, Object>();
        params.put("", "findAction_getAddDistances.do?");
        params.put("loginId=", lastUserId);
        params.put("userX=", app.latitude + "");
        params.put("userY=", app.longitude + "");
        params.put("page=", page + "");
        // Pages hold 20 users, and showUsers uses the same figure to compute its scroll position.
        params.put("countPage=", "20");
        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A null reply, or one without a data field, changes nothing on screen.
                if (jsonObject != null && jsonObject.get("data") != null) {
                    // For later pages the existing list is kept and the new page goes into
                    // extraUsers, which showUsers appends. Page 1 replaces the list outright.
                    if (page > 1) {
                        if (nearbyUsers == null) {
                            nearbyUsers = new ArrayList<NearbyUser>();
                        }
                        extraUsers = Utils.getResults(NearbyActivity.this, jsonObject, NearbyUser
                                .class);
                    } else {
                        nearbyUsers = new ArrayList<NearbyUser>();
                        nearbyUsers = Utils.getResults(NearbyActivity.this, jsonObject,
                                NearbyUser.class);
                    }
                    // The empty view is chosen from the size of the kept list, so a later page
                    // with no users still leaves earlier users shown.
                    if (nearbyUsers.size() > 0) {
                        usersList.setVisibility(View.VISIBLE);
                        noDetailLayout.setVisibility(View.GONE);
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        showUsers(nearbyUsers);
                    } else {
                        usersList.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        noDetailLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(true);
    }

    private void showUsers(List<NearbyUser> showUserList) {
        // Extra users are appended only on pages after the first. loadMoreFinish(0) ends the
        // pull-up state right away here; otherwise the 2-second handler in onPullUpToLoadMore ends
        // it.
        if (page > 1 && extraUsers != null && extraUsers.size() > 0) {
            refreshLayout.loadMoreFinish(0);
            for (int i = 0; i < extraUsers.size(); i++) {
                showUserList.add(extraUsers.get(i));
            }
        }
        // A new adapter is built on every call, which resets the list's scroll position; the
        // setSelection below restores a position for later pages.
        usersAdapter = new NearbyUserAdapter(NearbyActivity.this, showUserList);
        usersList.setAdapter(usersAdapter);
        if (page > 1) {
            // Scrolls near the start of the just-loaded page. For page 3, (3 - 1) * 20 = 40, so
            // the list lands on row 33, seven rows above the first new user.
            int usersNo = (page - 1) * 20;
            usersList.setSelection(usersNo - 7);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter with non-empty text starts a search with all spaces removed, so "a b" becomes
        // "ab"; a logged-out user sends an empty id. The keyboard closes even when the box is
        // empty.
        if (keyCode == KeyEvent.KEYCODE_ENTER && searchInput != null &&
                event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            if (!Utils.isEmpty(searchInput.getText().toString())) {
                searchInput.onKeyDown(keyCode, event);
                keyword = searchInput.getText().toString().replaceAll(" ", "");
                if (app.getLoginUserId(NearbyActivity.this) == 0) {
                    searchUsers("", keyword);
                } else {
                    searchUsers(app.getLoginUserId(NearbyActivity.this) + "",
                            keyword);
                }
            }
            Utils.closeInputMethod(NearbyActivity.this, searchInput);
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            // Delete is consumed only while there is text to remove, so in an empty box the key
            // falls through.
            if (!Utils.isEmpty(searchInput.getText().toString())) {
                searchInput.onKeyDown(keyCode, event);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            finish();
        }
        // Every other key, handled above or not, is still passed on to the activity's onKeyDown.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Search results are not paged. No page or countPage is sent, the reply replaces nearbyUsers
     * wholesale, and the page field is left as it was.
     */
    private void searchUsers(String userId, final String searchText) {
        SortedMap<Object, Object> params = new TreeMap<>();
        params.put("", "findAction_getAddDistancesSerche.do?");
        params.put("userX=", app.latitude + "");
        params.put("userY=", app.longitude + "");
        params.put("loginId=", userId);
        params.put("keyWord=", searchText);
        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    nearbyUsers = Utils.getResults(NearbyActivity.this, jsonObject, NearbyUser
                            .class);
                    if (nearbyUsers.size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        usersList.setVisibility(View.VISIBLE);
                        noDetailLayout.setVisibility(View.GONE);
                        usersAdapter = new NearbyUserAdapter(NearbyActivity.this,
                                nearbyUsers);
                        usersList.setAdapter(usersAdapter);
                    } else {
                        // On no match, the locate-again button and its hint are hidden and the
                        // message quotes the search text, for example 没有搜索到“ab”的相关结果.
                        refreshLayout.setVisibility(View.GONE);
                        usersList.setVisibility(View.GONE);
                        resetLocationButton.setVisibility(View.GONE);
                        noLocationText.setVisibility(View.GONE);
                        noDetailText.setText("没有搜索到\u201C" + searchText + "\u201D的相关结果");
                        noDetailLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(false);
    }

    /**
     * Location updates start only while no address is known. Once a position is known it is
     * reported to the server: anonymously when logged out, with the user id when logged in.
     * Before the first fix nothing is sent; 重新定位 sends it after the fix has come.
     */
    private void requestLocation() {
        if (app.locationCity.equals("")) {
            app.startLocationUpdates(locationText, locationIcon, 0);
        }
        if (app.latitude == 0 && app.longitude == 0) {
            return;
        }
        if (!app.isLoggedIn(this)) {
            loadLocationUrl();
        } else {
            submitLocation(app.getLoginUserId(NearbyActivity.this) + "");
        }
    }

    /**
     * Reports only the coordinates, without a user id. The reply must carry data and a code equal
     * to 000000; a non-empty url field then becomes the location label and the list is loaded. Any
     * other reply leaves the label as it was and loads nothing.
     */
    private void loadLocationUrl() {
        SortedMap<Object, Object> params = new TreeMap<Object, Object>();
        params.put("", "findAction_getEditeAddInfo.do?");
        params.put("userX=", app.latitude + "");
        params.put("userY=", app.longitude + "");
        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    if (jsonObject.get("code").toString().equals("000000")) {
                        if (!jsonObject.get("url").toString().equals("")) {
                            locationText.setText(jsonObject.get("url").toString());
                            locationIcon.setImageResource(R.drawable.icon_location_islocation);
                            loadNearbyUsers();
                        }
                    }
                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(true);
    }

    /**
     * Handles the reply the same way as loadLocationUrl, but sends the logged-in user id with the
     * coordinates to a different action.
     */
    private void submitLocation(String userId) {
        SortedMap<Object, Object> params = new TreeMap<Object, Object>();
        params.put("", "findAction_doEditeAdd.do?");
        params.put("userId=", userId);
        params.put("userX=", app.latitude + "");
        params.put("userY=", app.longitude + "");
        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    System.out.println("requestUrl");
                    if (jsonObject.get("code").toString().equals("000000")) {
                        if (!jsonObject.get("url").toString().equals("")) {
                            locationText.setText(jsonObject.get("url").toString());
                            locationIcon.setImageResource(R.drawable.icon_location_islocation);
                            loadNearbyUsers();
                        }
                    }
                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down only ends the refresh animation at once; no new data is fetched.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout layout) {
        // The page is advanced before loading so that onPostExecute treats the reply as extra
        // users to append.
        page += 1;
        loadNearbyUsers();
        // Ends the load-more state 2000 ms later whether or not the request has finished, so the
        // pull-up state also clears after a failed or empty page.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                layout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

}
