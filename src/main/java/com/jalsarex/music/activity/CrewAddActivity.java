/*
 * Edits the member list of a musician's crew and saves it to the server. initView parses the
 * incoming members, inserts the logged-in user as an admin row at index 0 and binds the list. The
 * adapter calls back into startSearchForMember and showUnbindDialog for single rows. A search
 * result fills the row recorded in clickedPosition, and unbinding asks the server and then blanks
 * the row. The save button turns every row except the admin into SendMenberInfo JSON and posts it,
 * closing the screen on success.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.CrewAddAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Menbers;
import com.jalsarex.music.entity.SendMenberInfo;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 管理音乐人的所有成员
 */
public class CrewAddActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private Button sendBtn;
    /**
     * Rows shown in the list; once initView has run, index 0 is the admin row, and every position
     * argument below indexes this list.
     */
    private List<Menbers> members;
    /**
     * Rebuilt from scratch on each save.
     */
    private List<SendMenberInfo> sendMembers;

    private CrewAddAdapter memberAdapter;
    private ListView memberListView;
    private LinearLayout addCrewBtnLayout;
    private Button crewAddBtn;

    /**
     * Row that the latest member search will fill; it is set just before the search screen opens,
     * so only one search can be pending at a time.
     */
    private int clickedPosition;

    private TextView musicianNameText;

    private UseImageView backgroundImg;

    @Override
    public int getLayoutId() {
        return R.layout.fact_musician_crew_add;
    }

    @Override
    public void initView(View view) {
        backBtn = (ImageButton) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        sendBtn = (Button) view.findViewById(R.id.btn_send);
        sendBtn.setVisibility(View.VISIBLE);
        sendBtn.setText("保存");
        sendBtn.setOnClickListener(this);
        memberListView = (ListView) view.findViewById(R.id.menber_list);
        memberListView.setFocusable(false);
        // addAdminMember needs this parsed list before anything else touches members.
        members = JSONArray.parseArray(getIntent().getStringExtra("Menbers"), Menbers.class);
        addAdminMember();
        // Called again after every change to the rows.
        app.setListViewHeight(memberListView, 0);
        addCrewBtnLayout = (LinearLayout) view.findViewById(R.id.add_crew_btn_layout);
        addCrewBtnLayout.setVisibility(View.VISIBLE);
        addCrewBtnLayout.setOnClickListener(this);
        crewAddBtn = (Button) view.findViewById(R.id.crew_add_btn);
        crewAddBtn.setOnClickListener(this);
        musicianNameText = (TextView) view.findViewById(R.id.musician_name);
        musicianNameText.setText("管理" + getIntent().getStringExtra("musician_Name") + "的所有成员");
        backgroundImg = (UseImageView) view.findViewById(R.id.background_img);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Loads the header background from the "nowImg" extra appended to the site base URL, with
        // a default drawable shown meanwhile, before the base swipe-back setup runs.
        AsyncImageLoader imageLoader = new AsyncImageLoader(this);
        imageLoader.showImageAsync(backgroundImg,"https://www.music-site.example/"+getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);
        super.initSwipeBack(context);
    }

    /**
     * Builds the admin row from the logged-in user's name, id and head image, then creates the
     * adapter over the full list. Both Id and MenberId carry the login user id. The remark "管理员"
     * is the marker submitMembers uses to leave this row out of the upload.
     */
    private void addAdminMember() {
        //限死保证管理员自己一定是第一位
        Menbers crewAdmin = new Menbers();
        // Appending "" turns a null user name into the text "null".
        crewAdmin.setMenberName(app.getUserName()+"");
        crewAdmin.setId(app.getLoginUserId(this));
        crewAdmin.setMenberId(app.getLoginUserId(this));
        crewAdmin.setUserImg(app.getHeadImageUrl());
        crewAdmin.setUserRemark("管理员");
        members.add(0, crewAdmin);
        memberAdapter = new CrewAddAdapter(this, members);
        memberListView.setAdapter(memberAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_crew_btn_layout:
                addBlankMember();
                break;
            case R.id.crew_add_btn:
                showAddCrewDialog();
                break;
            case R.id.btn_send:
                submitMembers();
                break;
            default:
                break;
        }
    }

    //在管理员之后插入一个空成员
    private void addBlankMember() {
        Menbers crewMember = new Menbers();
        // Index 1 keeps the new blank member directly under the admin row; this needs the admin
        // row to already be present, which addAdminMember ensures.
        members.add(1, crewMember);
        // A fresh adapter is bound rather than notifying the old one; memberAdapter is replaced,
        // so later notifyDataSetChanged calls reach the adapter on screen.
        memberAdapter = new CrewAddAdapter(this, members);
        memberListView.setAdapter(memberAdapter);
        // Scrolls to the last row of the list.
        memberListView.setSelection(members.size() - 1);
        app.setListViewHeight(memberListView, 0);
    }

    //提交之后的保存修改编辑的所有数据
    private void submitMembers() {
        sendMembers = new ArrayList<>();
        // Skips the admin row so only the real members are sent; the on-screen list keeps the
        // admin.
        int start = 0;
        if (!members.isEmpty() && "管理员".equals(members.get(0).getUserRemark())) {
            start = 1;
        }
        for (int i = start; i < members.size(); i++) {
            SendMenberInfo sendMember = new SendMenberInfo();
            // MenberId is copied whenever it is non-null, including 0. For example, id 57 sends
            // menberId "57" and userId "57", id 0 sends menberId "0" and userId null, and a null
            // id sends neither.
            if (members.get(i).getMenberId() != null) {
                sendMember.setMenberId(String.valueOf(members.get(i).getMenberId()));
            }
            // Every uploaded row carries member type "0".
            sendMember.setMenberType("0");
            // A member id of null or 0 means no linked user, so userId is sent as null, e.g. a
            // blank row added by addBlankMember.
            if (members.get(i).getMenberId() == null || members.get(i).getMenberId() == 0) {
                sendMember.setUserId(null);
            } else {
                sendMember.setUserId(String.valueOf(members.get(i).getMenberId()));
            }

            // Null or empty names and remarks stay unset on the outgoing object rather than being
            // sent as blanks.
            if (members.get(i).getMenberName() != null && !members.get(i).getMenberName().equals("")) {
                sendMember.setMenberName(members.get(i).getMenberName());
            }
            if (members.get(i).getUserRemark() != null && !members.get(i).getUserRemark().equals("")) {
                sendMember.setUserRemark(members.get(i).getUserRemark());
            }
            sendMembers.add(sendMember);
        }
        String jsonInfo = com.alibaba.fastjson.JSONArray.toJSONString(sendMembers).toString();
        submitMemberEdit(jsonInfo);
    }

    //编辑接口提交
    private void submitMemberEdit(String jsonInfo) {
        // The TreeMap orders its keys, and the empty key sorts before "jsonInfo=" and "superId=",
        // so the action path comes first among the entries ApiTask receives.
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "indexAction_doEditeMenbersIos.do?");
        map.put("jsonInfo=", jsonInfo);
        map.put("superId=", app.getLoginUserId(CrewAddActivity.this) + "");
        ApiTask apiTask = new ApiTask(this) {
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // Success needs both a non-null data field and the code "000000"; then the screen
                // shows a toast and closes. Any other reply leaves the screen open with no
                // message.
                if (result != null && result.get("data") != null) {
                    if (result.get("code").toString().equals("000000")) {
                        Utils.showToast("修改成功", CrewAddActivity.this);
                        finish();
                    }
                }
            }
        };
        apiTask.setHttpMethod("POST");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        apiTask.setCache(false);
    }

    public void startSearchForMember(int position) {
        clickedPosition = position;
        // The whole current list, admin row included, goes to the search screen as JSON; request
        // code 1 routes the answer to onActivityResult.
        Intent intent = new Intent(this, SearchCrewActivity.class);
        intent.putExtra("Menbers", com.alibaba.fastjson.JSONArray.toJSONString(members));
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result for request 1 changes data; a cancelled search leaves the row as
        // it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String userImg = data.getStringExtra("UserImg");
            String superId = data.getStringExtra("UserId");
            String userName = data.getStringExtra("UserName");
            // UserId must be a decimal integer string, or parseInt throws. The chosen user's name
            // goes into the nickname, leaving MenberName untouched.
            members.get(clickedPosition).setMenberId(Integer.parseInt(superId));
            members.get(clickedPosition).setUserImg(userImg);
            members.get(clickedPosition).setNickname(userName);
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
                app.setListViewHeight(memberListView, 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for confirmation before unlinking the user from the row at position, using the shared
     * selection layout with only one action shown.
     */
    public void showUnbindDialog(final int position) {
        final Dialog dialog = new Dialog(CrewAddActivity.this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_sex_select, null);
        LinearLayout man = (LinearLayout) view.findViewById(R.id.ll_sex_man);
        man.setVisibility(View.GONE);
        LinearLayout woman = (LinearLayout) view.findViewById(R.id.ll_sex_woman);
        TextView unBind = (TextView) view.findViewById(R.id.bottom_selector);
        String userName = "";
        // The label prefers the member name and falls back to the nickname. For example, a null
        // name with nickname "A" gives "确认解除关联：A", and if both are null the label ends in "null".
        if (members.get(position).getMenberName() != null) {
            userName = userName + members.get(position).getMenberName();
        } else {
            userName = userName + members.get(position).getNickname();
        }
        unBind.setText("确认解除关联：" + userName);
        // ARGB value for fully opaque red.
        unBind.setTextColor(0xffff0000);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        //获取屏幕高度
        params.y = getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //点击外部可dismiss
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(params);
        dialog.show();

        woman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Concatenating with "" yields "null" when the row has no member id.
                unbindMember("" + members.get(position).getMenberId(), position);
                dialog.dismiss();
            }
        });

        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the unlink request for superId. On code "000000" it shows a toast and blanks the row,
     * and on any other code it shows the server's msg and keeps the row. With no result or no data
     * it blanks the row locally without a message.
     */
    public void unbindMember(String superId, final int position) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "indexAction_doDeleteRelatin.do?");
        map.put("loginId=", "" + app.getLoginUserId(CrewAddActivity.this));
        map.put("superId=", superId);
        ApiTask apiTask = new ApiTask(this) {
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    if (result.get("code").toString().equals("000000")) {
                        Utils.showToast("解除关联成功", CrewAddActivity.this);
                        clearMember(position);
                    } else {
                        Utils.showToast(result.get("msg").toString(), CrewAddActivity.this);
                    }
                } else {
                    clearMember(position);
                }
            }
        };
        apiTask.setHttpMethod("POST");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        apiTask.setCache(false);
    }

    /**
     * Drops the linked user id and image but keeps the name and remark, so the next save sends
     * this row with a null user id.
     */
    public void clearMember(int position) {
        members.get(position).setMenberId(null);
        members.get(position).setUserImg("");
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
            app.setListViewHeight(memberListView, 0);
        }
    }

    /**
     * 显示添加成员的全屏对话框
     */
    public void showAddCrewDialog() {
        // Full-screen dialog: the back button and a tap anywhere on its content both close it,
        // while touches outside do not.
        final Dialog dialog = new Dialog(this, R.style.CrewAddDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_crew, null);
        ImageButton back_btn = (ImageButton) view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;//设置y坐标
        dialog.show();
        // After show, the content is set again with layout params sized to the display's full
        // width and height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));

    }
}
