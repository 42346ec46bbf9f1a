/*
 * Lists rehearsal rooms for one city in pages of 20, with an optional area filter and an optional
 * sort order. Two drop-down buttons share one panel for choosing the area and the sort. initView
 * takes the city from the saved "City" preference or else the located city. loadProvinces then
 * builds a province–city–area tree from the "cities.json" data and fills the area list for that
 * city. initData starts the first loadRooms. Its callbacks pass the response to the UI thread,
 * where page 1 replaces rooms or shows an empty state, and showRooms appends later pages.
 */
package com.jalsarex.music.fragment.chooseroom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.RehearsalRoomAdapter;
import com.jalsarex.music.adapter2.AreaAdapter;
import com.jalsarex.music.adapter2.SortAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.City;
import com.jalsarex.music.entity.Province;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RehNearbyFragment extends BaseFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    public TextView chooseAreaText, isNewText, noDetailsText;
    private ImageView chooseAreaIcon, isNewIcon, emptyIcon;
    /**
     * page, city, area and order are read by loadRooms each time it is called. An empty area or
     * order means that parameter is left out of the request.
     */
    public int page = 1;
    public String city = "", area = "", order = "";
    /**
     * rooms holds every row shown since the last page-1 load. moreRooms holds only the latest
     * later page until showRooms appends it.
     */
    private List<RehearsalRoom> rooms, moreRooms;
    private ListView roomListView, sortListView, areaListView;
    private LinearLayout areaListLayout, isNewButton, chooseAreaButton, dropDownLayout;
    private RehearsalRoomAdapter roomAdapter;
    private List<Province> provinces;
    public PullToRefreshLayout refreshLayout;
    public RelativeLayout noDetailLayout;

    @Override
    public int getLayoutId() {
        // Uses the same layout as the favorites list. The drop-down bar inside it is made visible
        // only here.
        return R.layout.fact_reh_favorite;
    }

    @Override
    public void initView(View parent) {
        roomListView = (ListView) parent.findViewById(R.id.reh_list);
        noDetailLayout = (RelativeLayout) parent.findViewById(R.id.no_detail_layout);
        emptyIcon = (ImageView) parent.findViewById(R.id.icon_no_details);
        noDetailsText = (TextView) parent.findViewById(R.id.no_details_txt);

        refreshLayout = (PullToRefreshLayout) parent.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        dropDownLayout = (LinearLayout) parent.findViewById(R.id.iv_down);
        dropDownLayout.setVisibility(View.VISIBLE);

        areaListLayout = (LinearLayout) parent.findViewById(R.id.area_list_layout);
        chooseAreaButton = (LinearLayout) parent.findViewById(R.id.choose_area);
        // Each button's tag records its drop-down state: "0" closed, "1" open. onClick and the
        // reset methods read and write it.
        chooseAreaButton.setTag("0");
        chooseAreaButton.setOnClickListener(this);

        isNewButton = (LinearLayout) parent.findViewById(R.id.btn_isnew);
        isNewButton.setOnClickListener(this);
        isNewButton.setTag("0");

        areaListView = (ListView) parent.findViewById(R.id.area_list);
        sortListView = (ListView) parent.findViewById(R.id.isnew_list);

        // A saved "City" preference takes priority over the located city.
        if (!Utils.isEmpty(app.getPreference("City"))) {
            city = app.getPreference("City");
        } else {
            city = app.locationCity;
        }

        chooseAreaText = (TextView) parent.findViewById(R.id.choose_area_txt);
        chooseAreaIcon = (ImageView) parent.findViewById(R.id.choose_area_ic);
        isNewText = (TextView) parent.findViewById(R.id.btn_isnew_txt);
        isNewIcon = (ImageView) parent.findViewById(R.id.btn_isnew_ic);

        // Must come after the text and list views above are bound, because loadProvinces ends in
        // updateAreaList, which writes to chooseAreaText and areaListView.
        loadProvinces();
    }

    @Override
    public void initData(Context context) {
        // Loads the first page for the city picked in initView, using the current area and order.
        loadRooms();
        super.initData(context);
    }

    private void loadProvinces() {
        provinces = new ArrayList<>();
        try {
            // The parsed map from fastjson is wrapped in an org.json object so its keys, one per
            // province, can be iterated.
            JSONObject json = new JSONObject(com.alibaba.fastjson.JSONObject.parseObject(Utils.getJson(getActivity(), "cities.json")));
            Iterator<String> proIt = json.keys();
            while (proIt.hasNext()) {
                Province p = new Province();
                String province = proIt.next();
                p.setProvince(province);
                List<City> cities = new ArrayList<>();
                // Each province value is read back as JSON text and parsed again, giving an object
                // keyed by city name.
                JSONObject cityJsonObject = new JSONObject(json.getString(province));
                Iterator<String> cityIt = cityJsonObject.keys();
                while (cityIt.hasNext()) {
                    City c = new City();
                    String city = cityIt.next();
                    c.setCities(city);
                    // The area array's JSON text is stripped of brackets and quotes and then split
                    // on commas. For example, ["A","B"] becomes A,B and then [A, B]. Arrays.asList
                    // returns a fixed-size list.
                    List<String> areas = Arrays.asList(cityJsonObject.getString(city).replace("[", "").replace("\"", "").replace("]", "").split(","));
                    c.setAreas(areas);
                    cities.add(c);
                }
                p.setCities(cities);
                provinces.add(p);
            }

        } catch (JSONException e) {
            // On a JSONException, provinces keeps only the provinces fully built before the
            // failure.
            e.printStackTrace();
        }

        System.out.println("-sj" + JSONArray.toJSONString(provinces));

        // The three sort labels, in the order they appear in the sort drop-down.
        List<String> sorts = new ArrayList<>();
        sorts.add("最新");
        sorts.add("价格最低");
        sorts.add("价格最高");
        sortListView.setAdapter(new SortAdapter(this, sorts));

        updateAreaList();
    }

    /**
     * Resets the area label to "no area" and refills the area list for the current city. The first
     * entry is that same no-area label, followed by the city's areas.
     */
    public void updateAreaList() {
        chooseAreaText.setText("不限区域");
        int pid = 0;
        int cid = 0;
        for (int m = 0; m < provinces.size(); m++) {
            for (int n = 0; n < provinces.get(m).getCities().size(); n++) {
                // If several cities match, the last one wins. If none matches, pid and cid stay 0,
                // so the areas of the first city of the first province are shown.
                if (provinces.get(m).getCities().get(n).getCities().equals(city)) {
                    pid = m;
                    cid = n;
                }
            }
        }

        List<String> areas = new ArrayList<>();
        // The areas are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size, and add(0, …) on it would throw.
        areas.addAll(provinces.get(pid).getCities().get(cid).getAreas());
        areas.add(0, "不限区域");
        areaListView.setAdapter(new AreaAdapter(this, areas));
    }

    /**
     * Sends one page request for the current city, optional area and order, with 20 rows per page.
     * The page number is the current page field.
     */
    public void loadRooms() {

        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "app/v1/musicRoom/list?");
        params.put("city=", city);
        if (!Utils.isEmpty(area)) {
            params.put("area=", area);
        }
        if (!Utils.isEmpty(order)) {
            params.put("orderStr=", order);
            //按最低价格排序时使用升序
            if (order.equals("low_price")) {
                params.put("orderBy=", "ASC");
            }
        }
        params.put("pageSize=", "20");
        params.put("pageNo=", page + "");


        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed later page lowers page again, so the next pull-up retries it. A
                        // failed first page changes nothing on screen.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                        if (jsonObject != null) {
                            if (jsonObject.getBoolean("success")) {
                                if (page > 1) {
                                    moreRooms = new ArrayList<>();
                                    moreRooms = Utils.getResults(getActivity(), jsonObject, RehearsalRoom.class);
                                } else {
                                    rooms = Utils.getResults(getActivity(), jsonObject, RehearsalRoom.class);
                                    if (rooms.size() > 0) {
                                        //显示排练室列表
                                        noDetailLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        refreshLayout.setVisibility(View.GONE);
                                        noDetailLayout.setVisibility(View.VISIBLE);
                                        // The empty-state wording depends on the filter. With an
                                        // area chosen it says that area has no rooms yet;
                                        // otherwise it says the city is not available yet.
                                        if (!Utils.isEmpty(area)) {
                                            noDetailsText.setText("当前区域暂无排练室，敬请期待！");
                                        } else {
                                            noDetailsText.setText("当前城市暂未开通，敬请期待！");
                                        }
                                        emptyIcon.setImageResource(R.drawable.icon_location_no_detail);
                                    }
                                }
                                showRooms();

                            } else {
                                if (jsonObject.get("message") != null) {
                                    Utils.showToast(jsonObject.get("message").toString(), getActivity());
                                }
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }

            }
        });
    }

    /**
     * Same append-then-rebuild steps as a first load. Here rooms is handed to the adapter without
     * a null check, so a first page must have set it.
     */
    private void showRooms() {
        //追加下一页数据
        if (page > 1 && moreRooms != null && moreRooms.size() > 0) {
            refreshLayout.loadMoreFinish(0);
            if (rooms == null) {
                rooms = new ArrayList<>();
            }
            for (int i = 0; i < moreRooms.size(); i++) {
                rooms.add(moreRooms.get(i));
            }
        }

        roomAdapter = new RehearsalRoomAdapter(getActivity(), rooms);
        roomListView.setAdapter(roomAdapter);
        if (page > 1) {
            //滚动到新加载一页的开头附近
            roomListView.setSelection((page - 1) * 20 - 3);
        }

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down only closes the indicator. Reloading happens through loadRooms calls made
        // elsewhere.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        loadRooms();
        // The load-more indicator closes 2000 ms later whether or not the response has come back.
        // showRooms closes it sooner when a later page brings rows.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refreshLayout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);

    }

    /**
     * Both buttons share areaListLayout, and each click shows only its own list inside it. Opening
     * one button marks the other closed, so the panel stays open and just switches content. For
     * example, with the area list open, tapping sort keeps the panel visible, shows the sort list
     * and sets the area tag back to "0". Tapping an open button closes the panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_area:
                sortListView.setVisibility(View.GONE);
                areaListView.setVisibility(View.VISIBLE);
                if (chooseAreaButton.getTag().equals("0")) {
                    areaListLayout.setVisibility(View.VISIBLE);
                    chooseAreaButton.setTag("1");
                    chooseAreaText.setTextColor(Color.parseColor("#F94D4D"));
                    chooseAreaIcon.setImageResource(R.drawable.icon_choose_area_back);

                    isNewButton.setTag("0");
                    isNewText.setTextColor(Color.parseColor("#4A4A4A"));
                    isNewIcon.setImageResource(R.drawable.icon_location_drop);

                } else {
                    areaListLayout.setVisibility(View.GONE);
                    chooseAreaButton.setTag("0");
                    chooseAreaText.setTextColor(Color.parseColor("#4A4A4A"));
                    chooseAreaIcon.setImageResource(R.drawable.icon_location_drop);
                }
                break;
            case R.id.btn_isnew:
                sortListView.setVisibility(View.VISIBLE);
                areaListView.setVisibility(View.GONE);
                if (isNewButton.getTag().equals("0")) {
                    areaListLayout.setVisibility(View.VISIBLE);
                    isNewButton.setTag("1");
                    isNewText.setTextColor(Color.parseColor("#F94D4D"));
                    isNewIcon.setImageResource(R.drawable.icon_choose_area_back);

                    chooseAreaButton.setTag("0");
                    chooseAreaText.setTextColor(Color.parseColor("#4A4A4A"));
                    chooseAreaIcon.setImageResource(R.drawable.icon_location_drop);
                } else {
                    areaListLayout.setVisibility(View.GONE);
                    isNewButton.setTag("0");
                    isNewText.setTextColor(Color.parseColor("#4A4A4A"));
                    isNewIcon.setImageResource(R.drawable.icon_location_drop);
                }

                break;
        }
    }

    /**
     * Closes the shared panel and returns the sort button to its closed look and tag. The area
     * button's state is not touched.
     */
    public void resetIsNewSelection() {
        areaListLayout.setVisibility(View.GONE);
        isNewButton.setTag("0");
        isNewText.setTextColor(Color.parseColor("#4A4A4A"));
        isNewIcon.setImageResource(R.drawable.icon_location_drop);
    }

    /**
     * Closes the shared panel and returns the area button to its closed look and tag. The sort
     * button's state is not touched.
     */
    public void resetAreaSelection() {
        areaListLayout.setVisibility(View.GONE);
        chooseAreaButton.setTag("0");
        chooseAreaText.setTextColor(Color.parseColor("#4A4A4A"));
        chooseAreaIcon.setImageResource(R.drawable.icon_location_drop);
    }

    /**
     * Replaces the list with the empty-state layout and a location-failed message. It leaves rooms
     * and page unchanged.
     */
    public void showLocationFailed() {
        noDetailLayout.setVisibility(View.VISIBLE);
        noDetailsText.setText("定位失败");
        refreshLayout.setVisibility(View.GONE);
    }
}
