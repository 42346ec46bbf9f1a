/*
 * Lists rehearsal rooms that match an optional keyword. initView binds the title bar and the list
 * view, and initSwipeBack reads the keyword and starts a GET request through ApiTask. The task's
 * callback turns the response's "data" field into RehearsalRoom objects and hands them to a
 * RehearsalRoomAdapter on the list.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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

public class RehRoomListActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private Button btnSend;
    private TextView title_name;

    private List<RehearsalRoom> rooms;
    private ListView roomListView;
    private RehearsalRoomAdapter roomAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fact_rehearsal_list;
    }

    @Override
    public void initView(View viewContent) {
        //返回
        ib_back = (ImageButton) viewContent.findViewById(R.id.search_btn);
        // The back button is the only view registered with onClick, and clicking it closes the
        // screen.
        ib_back.setOnClickListener(this);
        //发送
        btnSend = (Button) viewContent.findViewById(R.id.app_name);
        btnSend.setVisibility(View.GONE);
        //标题
        title_name = (TextView) viewContent.findViewById(R.id.user_name);
        title_name.setText("排练室列表");

        roomListView = (ListView) viewContent.findViewById(R.id.reh_list);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Loading starts here rather than in initView, before the base swipe-back setup, with the
        // keyword passed as "keyCode" (the rehearsal search), or an empty keyword.
        String keyCode = getIntent().getStringExtra("keyCode");
        loadRooms(keyCode == null ? "" : keyCode);
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                finish();
                break;
        }
    }
    /**
     * The request is built as sorted key/value pairs; the empty key sorts first in a TreeMap, so
     * the endpoint path comes ahead of the keyword pair when the map is iterated.
     */
    private void loadRooms(String keywords) {
        SortedMap<String, String> pairs = new TreeMap<>();
        pairs.put("", "roomAction_getRoomIosDatas.do?");
        pairs.put("keyword=", keywords);
        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                // A null response or a missing "data" field leaves the list untouched.
                if (json != null && json.get("data") != null) {
                    rooms = Utils.getResults(RehRoomListActivity.this, json, RehearsalRoom.class);
                    // An empty result never installs an adapter, so the list keeps whatever it
                    // showed before, or stays blank.
                    if (rooms.size() > 0){
                        roomAdapter = new RehearsalRoomAdapter(RehRoomListActivity.this, rooms);
                        roomListView.setAdapter(roomAdapter);
                    }
                }
            }
        };
        apiTask.setHttpMethod("GET");
        // The map of pairs is the task's only argument and carries both the path and the keyword.
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, pairs);

    }

}
