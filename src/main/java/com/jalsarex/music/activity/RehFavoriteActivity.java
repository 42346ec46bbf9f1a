/*
 * Shows the merchants the logged-in user has favorited. initView reads the user id once, and
 * onResume reloads the list on every return to the screen, so favorites changed elsewhere appear
 * on coming back. loadFavorites posts through an ApiTask, and onPostExecute either binds
 * RehearsalRoomAdapter or shows the empty-state layout. When "code" is not "000000", it shows the
 * server's "msg" as a toast instead.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.RehearsalRoomAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehFavoriteActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton searchButton;
    private TextView titleText;
    private Button appNameButton;
    private ListView roomList;
    private String userId;
    private RehearsalRoomAdapter roomAdapter;
    private List<RehearsalRoom> rooms;
    private RelativeLayout noDetailLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_favorite;
    }

    @Override
    public void initView(View statusBar) {
        searchButton = (ImageButton)statusBar.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button)statusBar.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        titleText = (TextView)statusBar.findViewById(R.id.user_name);
        titleText.setText("收藏的商家");
        roomList = (ListView)statusBar.findViewById(R.id.reh_list);
        // Appending "" turns the id into a string, whatever app.getLoginUserId returns.
        userId = app.getLoginUserId(this) + "";
        noDetailLayout = (RelativeLayout) statusBar.findViewById(R.id.no_detail_layout);
    }

    @Override
    protected void onResume() {
        loadFavorites(userId);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadFavorites(String userId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // Sorted key order puts the empty-key path before "userId=", whose value is the id string
        // built in initView.
        params.put("", "v1/favorite/list?");
        params.put("userId=", userId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                if (json != null) {
                	// Only the code "000000" counts as success here; any other code shows the
                	// "msg" text as a toast.
                	if (json.get("code").equals("000000")) {
                        rooms = Utils.getResults(RehFavoriteActivity.this, json, RehearsalRoom.class);
                        // With results, the placeholder is hidden and a new adapter replaces the
                        // old one. With none, only the placeholder is made visible, and the
                        // ListView keeps whatever adapter it already had.
                        if (rooms.size() > 0) {
                            noDetailLayout.setVisibility(View.GONE);
                            roomAdapter = new RehearsalRoomAdapter(RehFavoriteActivity.this, rooms);
                            roomList.setAdapter(roomAdapter);
                        } else {
                            noDetailLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                    	Utils.showToast(json.get("msg").toString(), RehFavoriteActivity.this);
                    }
                }
            }
        };
        // This screen sends its parameters by POST, while the comment list screen uses GET.
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }
}
