/*
 * Backs the add-friend screen, which has four jobs. It checks that the device contacts can be
 * read, showing a blocking dialog that leads to app settings until they can, and then loads the
 * contacts. It sends those contacts to the server to count matched friends, showing a red dot when
 * any match is flagged new. It runs a user search from the text box when Enter is pressed. It
 * opens the contact, nearby and singer screens or shares a download link to three platforms.
 * handleDynamics merges pages of feed items into one list shared with the recommendation adapter,
 * keeping the first and last share ids of the merged list.
 */
package com.jalsarex.music.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.SearchUserAdapter;
import com.jalsarex.music.adapter.DynamicAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.entity.JalsarexContacts;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.entity.data.TContact;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Handles its own clicks, key presses on the search box and pull gestures on the refresh layout,
 * so each listener is registered with this in initView.
 */
public class FindFriendActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, PullToRefreshLayout.OnRefreshListener {

    private ImageButton searchBtn;  // 返回按钮
    private Button appNameBtn;
    private TextView titleView;  // 标题
    private LinearLayout searchByOtherLayout;
    private ImageView redDot;
    private EditText searchEdit;  // 搜索内容
    private ImageButton clearBtn;
    private ListView searchResultList;  // 搜索结果列表
    private PullToRefreshLayout refreshLayout;  // 列表刷新布局
    private RelativeLayout noDetailLayout;  // 无搜索结果展示布局
    private TextView noDynamicText;  // 无搜索结果内容
    private LinearLayout contactLayout;  // 搜索通讯录开关
    private TextView contactText;  // 通讯录好友数量
    private LinearLayout nearbyPersonLayout;  // 附近的人开关
    private LinearLayout wxLayout;  //微信分享按钮
    private LinearLayout wbLayout;  //微博分享按钮
    private LinearLayout qqLayout;  //QQ分享按钮
    private LinearLayout jalsarexLayout;  // 独立音乐人开关
    private LinearLayout recommendLayout;
    private ListView recommendList;  // 推荐区域列表

    /**
     * Built anew on each failed permission check; it cannot be cancelled, so only its two buttons
     * close it.
     */
    private AlertDialog permissionDialog;

    /**
     * Device contacts as loaded by app; stays an empty list when app returns none.
     */
    private List<TContact> tContacts;
    /**
     * Server matches for the device contacts, filled by requestFriendList; the size of a non-empty
     * result is shown as the friend count.
     */
    private List<JalsarexContacts> jalsarexContacts;

    /**
     * JSON copies handed to the contact screen as intent extras; each stays null until its source
     * is loaded, so the extra can be null.
     */
    private String tContactsJson;
    private String jalsarexContactsJson;

    /**
     * The list shown by adapter; "new" pages are put in front of it and "old" pages are added
     * after it.
     */
    private List<Dynamics> dynamicsList = null;
    private List<Dynamics> newDynamics = null;
    private List<Dynamics> oldDynamics = null;
    /**
     * Share ids of the first and last items of dynamicsList, reset after every non-empty merge.
     */
    private String firstShareId = null;
    private String lastShareId = null;
    private String keyword;
    /**
     * Timestamp sent with the friend request, as a string; set on every resume.
     */
    private String readTime;

    private DynamicAdapter2 adapter = null;
    /**
     * True after a keyword search is submitted and false again after the clear button; no other
     * code shown reads it.
     */
    private boolean searching = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_friend;
    }

    @Override
    public void initView(View view) {
        searchBtn = (ImageButton) view.findViewById(R.id.search_btn);  // 返回按钮
        searchBtn.setOnClickListener(this);

        appNameBtn = (Button) view.findViewById(R.id.app_name);
        appNameBtn.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.user_name);  // 标题
        titleView.setText("添加好友");

        searchByOtherLayout = (LinearLayout) view.findViewById(R.id.search_frient_by_onther);
        redDot = (ImageView) view.findViewById(R.id.ic_red_dot);  // 小红点

        searchEdit = (EditText) view.findViewById(R.id.search_friend_edit);  // 搜索内容
        searchEdit.addTextChangedListener(searchWatcher);  // 文本监听器
        searchEdit.setOnKeyListener(this);
        searchEdit.clearFocus();

        clearBtn = (ImageButton) view.findViewById(R.id.cancel_ic_btn);  // 取消按钮
        clearBtn.setOnClickListener(this);

        searchResultList = (ListView) view.findViewById(R.id.recommend_dynamic_list);  // 搜索结果列表
        searchResultList.setVisibility(View.GONE);

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);  // 列表刷新布局
        refreshLayout.setOnRefreshListener(this);

        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);  // 无搜索结果展示布局
        noDynamicText = (TextView) view.findViewById(R.id.no_dynamic_txt);  // 无搜索结果内容

        contactLayout = (LinearLayout) view.findViewById(R.id.contact_layout);  // 搜索通讯录按钮
        contactLayout.setOnClickListener(this);
        contactText = (TextView) view.findViewById(R.id.txt_contact);  // 通讯录好友数量

        nearbyPersonLayout = (LinearLayout) view.findViewById(R.id.neaily_person_layout);  // 附近的人按钮
        nearbyPersonLayout.setOnClickListener(this);

        wxLayout = (LinearLayout) view.findViewById(R.id.wx_layout);  // 微信好友按钮
        wxLayout.setOnClickListener(this);

        wbLayout = (LinearLayout) view.findViewById(R.id.wb_layout);  // 微博好友按钮
        wbLayout.setOnClickListener(this);

        qqLayout = (LinearLayout) view.findViewById(R.id.qq_layout);  // Qq好友按钮
        qqLayout.setOnClickListener(this);

        jalsarexLayout = (LinearLayout) view.findViewById(R.id.jalsarex_layout);  // 独立音乐人按钮
        jalsarexLayout.setOnClickListener(this);

        recommendLayout = (LinearLayout) view.findViewById(R.id.recommend_layout);
        recommendLayout.setVisibility(View.GONE);
        recommendList = (ListView) view.findViewById(R.id.recommend_list);  // 列表
        dynamicsList = new ArrayList<>();
        // The adapter gets the same list object that dynamicsList holds here; later pages swap the
        // field and pass the new list in through adapter.update.
        adapter = new DynamicAdapter2(this, dynamicsList, 2, recommendList);
        recommendList.setAdapter(adapter);
        app.setRefreshFlag(false);
    }

    @Override
    public void initSwipeBack(Context context) {

        // Runs the permission check before the base setup, so a denied permission shows the dialog
        // at once and the contacts are loaded only once access is confirmed.
        if (!hasContactsPermission()) {
            showContactsPermissionDialog();
        } else {
            loadContactList();
        }
        super.initSwipeBack(context);
    }

    @Override
    protected void onResume() {

        // Uses the stored read_time preference when it has one, or else the fixed default date
        // turned to a long by Utils.dateToLong.
        String localReadTime = app.getPreference("read_time");

        if (Utils.isEmpty(localReadTime)) {
            readTime = Utils.dateToLong("2017-04-01 01:01:01") + "";
        } else {
            readTime = localReadTime;
        }
        // Asks for the friend list only when the getContents preference is non-empty; the contacts
        // are serialized fresh from app here rather than taken from tContactsJson.
        if (!Utils.isEmpty(app.getPreference("getContents"))) {
            requestFriendList(JSONArray.toJSONString(app.getTContacts()), app.getLoginUserId(this) + "", readTime);
        }

        super.onResume();
    }

    private void loadContactList() {
        // Devices below API level 25 use the legacy loader and newer ones the loader that takes
        // this activity; both fill app's contact list, which is read right after.
        if (Build.VERSION.SDK_INT < 25) {
            app.loadContactsLegacy();
        } else {
            app.loadContacts(FindFriendActivity.this);
        }
        tContacts = new ArrayList<TContact>();
        if (app.getTContacts() != null) {
            tContacts = app.getTContacts();
            tContactsJson = JSONArray.toJSONString(tContacts);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean hasContactsPermission() {

        Cursor cur = null;

        try {
            cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null, null);

            // This cast assumes the resolver returns a CrossProcessCursorWrapper; if the cast
            // throws, or the query returns null, the catch block treats access as granted and
            // returns true. A query refused for want of the permission counts as no access.
            CrossProcessCursorWrapper cross = (CrossProcessCursorWrapper) cur;
            CursorWindow win = cross.getWindow();
            Log.e("ts", "CursorWindow:" + win);
            if (win == null) return false;
            while (cur.moveToNext()) // 访问所有联系人
            {
                String number = cur.getString(cur.getColumnIndex("data1"));
                Log.i("ts", "number:" + number);
            }

            return true;
        } catch (SecurityException e) {
            Log.e("ts", "queryContacts", e);
            return false;
        } catch (Exception e) {
            Log.e("ts", "queryContacts", e);
            return true;
        } finally {
            // Closes the cursor on every path, including the early false return and both catch
            // branches.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    private void showContactsPermissionDialog() {
        // The positive button opens app settings, whose return re-runs the check in
        // onActivityResult. The negative button closes this screen, so the user cannot stay here
        // without access.
        permissionDialog = new AlertDialog.Builder(FindFriendActivity.this).setTitle("通讯录权限不可用")
                .setMessage("请在-应用设置-权限设置中，允许TUNEHUB使用读取联系人权限来获取通讯录信息")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FindFriendActivity.this.finish();
                    }
                }).setCancelable(false).show();
    }

    private void openAppSettings() {
        // Opens this package's details page in system settings with request code 123, which
        // onActivityResult matches to re-check access.
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri localUri = Uri.fromParts("package", getPackageName(), null);
        localIntent.setData(localUri);
        startActivityForResult(localIntent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-checks after returning from settings; if access is still missing the dialog appears
        // again, so the loop goes on until access is granted or the user cancels.
        if (requestCode == 123) {
            if (!hasContactsPermission()) {
                showContactsPermissionDialog();
            } else {
                loadContactList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestFriendList(String list, String loginId, String readTime) {
        // Hides the red dot before the request; it shows again only if the reply holds a contact
        // with a non-zero new flag.
        redDot.setVisibility(View.GONE);
        // A TreeMap orders keys by String order, so the empty key holding the action path comes
        // first, followed by jsonInfo=, superId= and timeData=.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "loginAction_getConInfo.do?");
        params.put("jsonInfo=", list);
        params.put("superId=", loginId);
        params.put("timeData=", readTime);
        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // Ignores the reply unless it has data and code "000000"; a failed call leaves the
                // count, dot and JSON as they were.
                if (jsonObject == null || jsonObject.get("data") == null || !jsonObject.get("code").equals("000000")) {
                    return;
                }
                jalsarexContacts = Utils.getResults(FindFriendActivity.this, jsonObject, JalsarexContacts.class);

                // An empty result leaves the earlier count text and jalsarexContactsJson untouched.
                if (jalsarexContacts.size() > 0) {
                    contactText.setText(jalsarexContacts.size() + "位好友");

                    jalsarexContactsJson = JSONArray.toJSONString(jalsarexContacts);
                        // Stops at the first contact flagged new, because one is enough to show
                        // the dot.
                        for (int i = 0; i < jalsarexContacts.size(); i++) {
                            if (jalsarexContacts.get(i).getNewFlag() != 0) {
                                redDot.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                }
            }
        };
        // Runs without a progress indicator, since this request fires on every resume.
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(false);
    }

    /**
     * Passes operationType through to handleDynamics, which uses it to choose between replacing
     * the list, adding to the front and adding to the end.
     */
    private void loadForwardUsers(String superId, final String operationType, String getSuperId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "shareAction_getForwardUserShareIos.do?");
        params.put("loginId=", superId);
        params.put("operationType=", operationType);
        params.put("superId=", getSuperId);

        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A missing reply or missing data ends the pull-down refresh with code 1 and
                // changes no list.
                if (jsonObject == null || jsonObject.get("data") == null) {
                    if (refreshLayout != null)
                        refreshLayout.refreshFinish(1);
                    return;
                }
                handleDynamics(operationType, jsonObject);
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(true);
    }

    private void handleDynamics(String operationType, JSONObject json) {

        // "now" replaces the whole list. When it comes back empty, both the recommendation block
        // and the no-result layout are hidden.
        if (operationType.equals("now")) {
            dynamicsList = new ArrayList<Dynamics>();
            dynamicsList = Utils.getResults(this, json, Dynamics.class);
            if (dynamicsList.size() == 0) {
                noDetailLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.GONE);
            } else {
                recommendLayout.setVisibility(View.VISIBLE);
            }
        } else if (operationType.equals("new")) {
            newDynamics = new ArrayList<Dynamics>();
            newDynamics = Utils.getResults(this, json, Dynamics.class);
            if (newDynamics.size() > 0) {
                refreshLayout.refreshFinish(0);
                // Walks the new page backwards, putting each item at index 0, which keeps its
                // order. New [a, b] before [c] gives b, c and then a, b, c.
                for (int i = newDynamics.size() - 1; i >= 0; i--)
                    dynamicsList.add(0, newDynamics.get(i));
            } else {
                refreshLayout.refreshFinish(1);
            }
        } else if (operationType.equals("old")) {
            // Ends the load-more first with code 0 and, for an empty page, again with code 1.
            refreshLayout.loadMoreFinish(0);
            oldDynamics = new ArrayList<Dynamics>();
            oldDynamics = Utils.getResults(this, json, Dynamics.class);
            if (oldDynamics.size() > 0) {
                for (int i = 0; i < oldDynamics.size(); i++)
                    dynamicsList.add(oldDynamics.get(i));
            } else {
                refreshLayout.loadMoreFinish(1);
            }
        }
        // When the merged list is empty, the adapter and the share ids keep their earlier state.
        if (dynamicsList != null && dynamicsList.size() > 0) {
            noDetailLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            firstShareId = dynamicsList.get(0).getShareInfo().getShareId() + "";
            lastShareId = dynamicsList.get(dynamicsList.size() - 1).getShareInfo().getShareId() + "";
            adapter.update(dynamicsList, 2);
        }
        // Sets the list height from the heights of its children with no extra padding, so every
        // row takes its full height instead of the list scrolling inside itself.
        ListScrollUtil.setListViewHeightBasedOnChildren(recommendList, this, Utils.dip2px(this, 0));
        if (operationType.equals("old")) {
            // Moves to two rows above the first added row. A list of 10 that gets 5 old items has
            // 15 entries, so the selection is 15 - 5 - 2 = 8. An empty old page moves to the end.
            if (oldDynamics.size() > 0)
                recommendList.setSelection(dynamicsList.size() - oldDynamics.size() - 2);
            else
                recommendList.setSelection(dynamicsList.size());
        } else if (operationType.equals("now")) {
            recommendList.setSelection(0);
        }

    }

    @Override
    public void onClick(View v) {
        // Each entry button logs the addFriend_button_click analytics event with an index from 0
        // to 5 before acting, so the indices tell the buttons apart in the reports.
        switch (v.getId()) {
            case R.id.search_btn:  //返回按钮
                finish();
                break;

            case R.id.contact_layout:  // 搜索通讯录开关
                HashMap<String, String> map = new HashMap<>();
                map.put("index", "0");
                MobclickAgent.onEvent(this, "addFriend_button_click", map);

                Intent intent = new Intent(FindFriendActivity.this, ContactActivity.class);
                // Hands over both JSON strings as they are now; before the contacts or the friend
                // reply load, the matching extra is null.
                intent.putExtra("jalsarexContactses", jalsarexContactsJson);
                intent.putExtra("tContacts", tContactsJson);
                startActivity(intent);
                break;

            case R.id.neaily_person_layout:  // 附近的人开关
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("index", "1");
                MobclickAgent.onEvent(this, "addFriend_button_click", map1);
                intent = new Intent(FindFriendActivity.this, NearbyActivity.class);
                startActivity(intent);
                break;

            // The three share buttons map to platform ids 0, 1 and 2 in shareToPlatform.
            case R.id.wx_layout:  //微信分享
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("index", "2");
                MobclickAgent.onEvent(this, "addFriend_button_click", map2);
                shareToPlatform(0);
                break;

            case R.id.wb_layout:  //微博分享
                HashMap<String, String> map3 = new HashMap<>();
                map3.put("index", "3");
                MobclickAgent.onEvent(this, "addFriend_button_click", map3);

                shareToPlatform(1);
                break;

            case R.id.qq_layout:  //QQ分享
                HashMap<String, String> map4 = new HashMap<>();
                map4.put("index", "4");
                MobclickAgent.onEvent(this, "addFriend_button_click", map4);

                shareToPlatform(2);
                break;

            case R.id.jalsarex_layout:  // 独立音乐人开关
                HashMap<String, String> map5 = new HashMap<>();
                map5.put("index", "5");
                MobclickAgent.onEvent(this, "addFriend_button_click", map5);

                intent = new Intent(FindFriendActivity.this, SingerActivity.class);
                startActivity(intent);
                break;

            // Empties the box and brings back the default view: the other-ways block and the
            // recommendations show, and the search results and no-result message hide.
            case R.id.cancel_ic_btn:  // 清除按钮
                searchEdit.setText("");
                searchEdit.clearFocus();
                searchByOtherLayout.setVisibility(View.VISIBLE);
                noDetailLayout.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                recommendList.setVisibility(View.VISIBLE);
                searching = false;
                break;

            default:
                break;
        }
    }

    private void shareToPlatform(int platId) {

        SHARE_MEDIA share_media = null;
        // Ids 0, 1 and 2 choose WEIXIN, SINA and QQ; any other id leaves the platform null.
        switch (platId) {
            case 0:
                share_media = SHARE_MEDIA.WEIXIN;
                break;

            case 1:
                share_media = SHARE_MEDIA.SINA;
                break;

            case 2:
                share_media = SHARE_MEDIA.QQ;
                break;

            default:
                break;
        }
        String shareUrl = new StringBuilder().toString();
        String url = "http://link.example/download";
        // Shares a web card holding the download URL, the app logo as thumbnail, a fixed title and
        // a fixed description, with shareListener reporting the outcome.
        UMWeb web = new UMWeb(url);
        web.setTitle("我在TUNEHUB音乐人APP找到了最优质的独立音乐人，你也来试试吧！");
        web.setThumb(new UMImage(this, R.drawable.icon_logo)); //缩略图
        web.setDescription("欢迎加入tunehub" + shareUrl);
        new ShareAction(this).setPlatform(share_media)
                .withText("欢迎加入tunehub")
                .withMedia(web)
                .setCallback(shareListener).share();
    }

    /**
     * Reports each share outcome with a toast; the errors toast shows the throwable's message, and
     * a null throwable shows nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Only warns when offline; the share still goes on.
            if (!app.isNetworkConnected()) {
                Toast.makeText(FindFriendActivity.this, "网络不给力,请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);

            // Tells a WeChat favorite apart from a send by its enum name, so favorites get the
            // saved message and every other platform gets the sent message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(FindFriendActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FindFriendActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Toast.makeText(FindFriendActivity.this, t.getMessage() + "", Toast.LENGTH_SHORT).show();
                System.out.println("throw:" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(FindFriendActivity.this, "已取消发送", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Acts on key-down only. Enter with text forwards the key to the box, then removes every
        // space to build the keyword, so "a b c" becomes "abc". It then hides the recommendations
        // and searches with the login user id. The keyboard is closed even when the box is empty.
        if (keyCode == KeyEvent.KEYCODE_ENTER && searchEdit != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!Utils.isEmpty(searchEdit.getText().toString())) {
                searchEdit.onKeyDown(keyCode, event);

                keyword = searchEdit.getText().toString().replaceAll(" ", "");

                if (app.getLoginUserId(this) == 0) {
                }
                searching = true;

                recommendList.setVisibility(View.GONE);
                searchUsers(keyword, app.getLoginUserId(this) + "");
            }
            //关闭软键盘
            Utils.closeInputMethod(this, searchEdit);
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && !Utils.isEmpty(searchEdit.getText().toString())) {
            searchEdit.onKeyDown(keyCode, event);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        // Enter, Back and every other key end up in the activity's onKeyDown, whose result is
        // returned.
        return super.onKeyDown(keyCode, event);

    }

    // 用户搜索
    private void searchUsers(final String keyword, String superId) {
        // Builds the search query the same way as the friend request: the action path is under the
        // empty key, followed by keyName= and superId=.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosNew_getSearchs333.do?");
        params.put("keyName=", keyword);
        params.put("superId=", superId);

        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                // A missing reply or missing data is shown as the no-network message, and every
                // list is hidden.
                if (json == null || json.get("data") == null) {
                    recommendLayout.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                    searchByOtherLayout.setVisibility(View.GONE);
                    noDetailLayout.setVisibility(View.VISIBLE);
                    noDynamicText.setText("没有网络，请检查网络连接后重试！");
                } else {
                    List<RmdSingerList> rmdSingerLists = Utils.getResults(FindFriendActivity.this, json, RmdSingerList.class);
                    if (rmdSingerLists.size() == 0) {
                        recommendLayout.setVisibility(View.GONE);
                        searchByOtherLayout.setVisibility(View.GONE);
                        searchResultList.setVisibility(View.GONE);
                        noDetailLayout.setVisibility(View.VISIBLE);
                        // An empty result shows a not-found message that quotes the space-stripped
                        // keyword.
                        noDynamicText.setText("没有搜索到“" + keyword + "”相关的用户");
                    } else {
                        // Makes a new adapter for each search, so earlier results are replaced and
                        // not merged.
                        SearchUserAdapter adapter = new SearchUserAdapter(FindFriendActivity.this, rmdSingerLists);
                        searchResultList.setAdapter(adapter);
                        app.setListViewHeight(searchResultList, 10);

                        noDetailLayout.setVisibility(View.GONE);
                        recommendLayout.setVisibility(View.GONE);
                        searchByOtherLayout.setVisibility(View.GONE);
                        searchResultList.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(false);
    }

    /**
     * Both pull gestures end at once with code 0 and send no request.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        if (!searching) {
        }
        pullToRefreshLayout.loadMoreFinish(0);
    }

    /**
     * Keeps the clear button in step with the text. Before a change it hides, during the change it
     * shows, and afterwards it hides again if the box is empty. Deleting the last character
     * therefore ends with the button invisible.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            clearBtn.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            if (content.equals("")) {
                clearBtn.setVisibility(View.INVISIBLE);
            }
        }
    };
}
