/*
 * Shows one user's profile page, the user being the id passed in the "superId" intent extra, and
 * lets the logged-in viewer follow that user, open a private letter or jump to related lists.
 * initView binds the views and reads the id; initSwipeBack starts the profile and follow-state
 * requests, and onResume re-fetches the dynamic, follow and fan counts each time the screen comes
 * back. The profile callback stores its result in users, then fillUserInfo fills the header and
 * buildMenuList draws the menu. The follow button's tag, "0" or "1", is shared state written by
 * initView, checkFollowState, toggleFollow and likeMusician, while pull gestures only close their
 * indicators.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.UserDetailMarkActivity;
import com.jalsarex.music.adapter.CategoryAdapter;
import com.jalsarex.music.adapter.LikeAdapter;
import com.jalsarex.music.adapter.TitleAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.User;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 主页面信息
 */
public class NewUserDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener {
    private ImageButton searchButton,privateLetterButton;
    private Button appNameButton;
    private TextView userNameText,dynamicNumText,concernNumText,concernerNumText;
    /**
     * Profile records from the last successful loadUserInfo, of which only index 0 is read; it
     * starts empty, so click handlers that check its size do nothing until the profile has loaded.
     */
    private List<User> users = new ArrayList<>();
    private RelativeLayout titleLayout,loadMoreLayout;
    /**
     * userId is compared with the logged-in id turned into a string to tell the viewer's own page
     * from someone else's; userNickname keeps the nickname as returned, before HexStr2str, and is
     * passed on to the menu screens.
     */
    private String userId, userNickname;
    private LikeAdapter userAdapter;
    private ListView detailsList, titleList;
    private RoundedImageView headImage;
    private AsyncImageLoader imageLoader;
    private LinearLayout dynamicButton,concernerButton,concernButton;
    private Button followButton;
    private CategoryAdapter menuAdapter;
    private List<Category> categories;
    private List<String> menuTitles;
    private int tabIndex = 0;
    /**
     * Icons handed to CategoryAdapter; entries 1 to 4 pair with the four menu labels and with
     * onItemClick positions 1 to 4, while entry 0 is 0.
     */
    private int[] menuIcons = new int[]{0, R.drawable.icon_music_history, R.drawable.icon_advice, R.drawable.icon_followed_musician, R.drawable.icon_mine_like};

    private PullableScrollView scrollView;
    private PullToRefreshLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fact_new_user_detail;
    }

    @Override
    public void initView(View mView) {
        searchButton = (ImageButton) mView.findViewById(R.id.search_btn);
        appNameButton = (Button) mView.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        userNameText = (TextView) mView.findViewById(R.id.user_name);
        userId = getIntent().getStringExtra("superId");
        detailsList = (ListView) mView.findViewById(R.id.mine_details_list);
        detailsList.setFocusable(false);
        headImage = (RoundedImageView) mView.findViewById(R.id.main_head_img);
        dynamicNumText = (TextView) mView.findViewById(R.id.dynamic_num);
        concernNumText = (TextView) mView.findViewById(R.id.concern_num);
        concernerNumText = (TextView) mView.findViewById(R.id.concerner_num);
        privateLetterButton = (ImageButton) mView.findViewById(R.id.private_letter_btn);
        privateLetterButton.setOnClickListener(this);
        followButton = (Button) mView.findViewById(R.id.edit_personal_page_btn);
        followButton.setOnClickListener(this);
        // Tag "0" means not followed and "1" followed; it starts as "0" and stays so unless
        // checkFollowState reports a follow or the button is pressed.
        followButton.setTag("0");
        // On the viewer's own page there is no one to follow or message, so both buttons are
        // hidden.
        if (userId.equals(app.getLoginUserId(this) + "")) {
            followButton.setVisibility(View.GONE);
            privateLetterButton.setVisibility(View.GONE);
        }
        concernerButton = (LinearLayout) mView.findViewById(R.id.concerner_btn);
        concernerButton.setOnClickListener(this);
        concernButton = (LinearLayout) mView.findViewById(R.id.concern_btn);
        concernButton.setOnClickListener(this);
        dynamicButton = (LinearLayout) mView.findViewById(R.id.dynamic_btn);
        dynamicButton.setOnClickListener(this);
        refreshLayout = ((PullToRefreshLayout) mView.findViewById(R.id.refresh_view));
        refreshLayout.setOnRefreshListener(this);
        scrollView = (PullableScrollView) mView.findViewById(R.id.observable_scrollview);
        searchButton.setOnClickListener(this);

        //标签
        titleLayout = (RelativeLayout) mView.findViewById(R.id.is_flag_layout);
        titleList = (ListView) mView.findViewById(R.id.user_title_list);
        loadMoreLayout = (RelativeLayout) mView.findViewById(R.id.load_more);
        imageLoader = new AsyncImageLoader(this);

        app.setRefreshFlag(true);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Both requests run asynchronously and update views in their callbacks; they read userId,
        // so they rely on initView having run first.
        loadUserInfo(userId);
        // The logged-in id goes in as countPage and the shown user as superId, in the parameter
        // order of checkFollowState.
        checkFollowState(app.getLoginUserId(this) + "", userId,"7");
        super.initSwipeBack(context);
    }

    @Override
    protected void onResume() {
       // Re-fetched on every resume, so counts changed on other screens show up, and any local
       // change made by toggleFollow is replaced by the server value.
       loadUserCounts("7", userId);
        super.onResume();
    }

    /**
     * Called from the profile callback, so each successful load replaces the adapter; one Category
     * holds the four labels, and the list height is then set from its children through
     * ListScrollUtil.
     */
    private void buildMenuList() {
        categories = new ArrayList<>();
        Category category = new Category("", 0);
        category.addItem("播放记录");
        category.addItem("个人资料");
        category.addItem("关注的音乐人主页");
        category.addItem("喜欢的");
        categories.add(category);
        menuAdapter = new CategoryAdapter(NewUserDetailActivity.this, categories, menuIcons);
        detailsList.setAdapter(menuAdapter);
        detailsList.setOnItemClickListener(this);
        ListScrollUtil.setListViewHeightBasedOnChildren(detailsList,this, 0);
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo(String superId) {
        // TreeMap orders its keys as strings, so the empty key holding the endpoint path always
        // sorts first, ahead of "superId=".
        SortedMap<String, String> maps = new TreeMap<>();
        maps.put("", "iosUser_getMusicerInfo2.do?");
        maps.put("superId=", superId);
        ApiTask detailTask = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A failed or data-less response leaves users unchanged and the header and menu
                // unfilled.
                if (result == null || result.get("data") == null) {
                    return;
                }
                users = Utils.getResults(NewUserDetailActivity.this, result, User.class);
                //数据回填
                fillUserInfo();
                //绘制列表
                buildMenuList();

            }
        };
        detailTask.setShowProgress(false);
        detailTask.setHttpMethod("GET");
        detailTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
        detailTask.setCache(false);
    }

    /**
     * Own page gets the decoded nickname alone; other users get the decoded nickname plus a
     * location in brackets.
     */
    private void fillUserInfo() {
            userNickname = users.get(0).getUdNickname();
        if(userId.equals(app.getLoginUserId(this) + "")){
            userNameText.setText( Utils.HexStr2str(users.get(0).getUdNickname()));
        }else {
            // An empty city gives "(未设置)"; for province 其他, 香港, 台湾 or 澳门 only the city is shown;
            // otherwise province and city are joined, so province P and city C give
            // "nickname(PC)".
            if (users.get(0).getUdAddressC().equals("")) {
                userNameText.setText(Utils.HexStr2str(users.get(0).getUdNickname()) + "(未设置)");
            } else {
                if (users.get(0).getUdAddressP().equals("其他") || users.get(0).getUdAddressP().equals("香港") || users.get(0).getUdAddressP().equals("台湾") || users.get(0).getUdAddressP().equals("澳门")) {
                    userNameText.setText(Utils.HexStr2str(users.get(0).getUdNickname()) + "(" + users.get(0).getUdAddressC() + ")");
                }else {
                    userNameText.setText(Utils.HexStr2str(users.get(0).getUdNickname()) + "(" + users.get(0).getUdAddressP() + users.get(0).getUdAddressC() + ")");
                }
            }

        }
        //设置头像
        imageLoader.showImageAsync(headImage, "https://www.musicapp.example/" + users.get(0).getUdImgurl(), R.drawable.icon_head_img);

        if (userId.equals(app.getLoginUserId(this) + "")) {
        }

        // The title block is shown only when the profile has at least one title, and is hidden for
        // a null or empty list.
        if (users.get(0).getTitle() != null && users.get(0).getTitle().size() > 0) {
            titleLayout.setVisibility(View.VISIBLE);
            TitleAdapter titleAdapter = new TitleAdapter(NewUserDetailActivity.this, users.get(0).getTitle());
            titleList.setAdapter(titleAdapter);
            ListScrollUtil.setListViewHeightBasedOnChildren(titleList,NewUserDetailActivity.this, 0);
        }else {
                titleLayout.setVisibility(View.GONE);
            }
        }

    /**
     * 获取动态、关注、粉丝数量
     */
    private void loadUserCounts(String superType, String superId) {
        SortedMap<String, String> maps = new TreeMap<>();
        // Keys sort as "", "superId=", "superType=", since 'I' comes before 'T'.
        maps.put("", "indexAction_doAllNum.do?");
        maps.put("superType=", superType);
        maps.put("superId=", superId);
        ApiTask detailTask = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result == null || result.get("data") == null) {
                    return;
                }
                List<AllNum> allNums = Utils.getResults(NewUserDetailActivity.this, result, AllNum.class);
                if (allNums.isEmpty()) {
                    return;
                }
                // The fan count shown is lovesNum, which toggleFollow adjusts locally.
                dynamicNumText.setText(allNums.get(0).getDongtaiNum() + "");
                concernNumText.setText(allNums.get(0).getGuanzhuNum() + "");
                concernerNumText.setText(allNums.get(0).getLovesNum() + "");
            }
        };
        detailTask.setShowProgress(false);
        detailTask.setHttpMethod("GET");
        detailTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
        detailTask.setCache(false);
    }

    /**
     * Each branch matches a view id bound in initView; search_btn serves as the back button here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.concern_btn:
                // The id sent on comes from the loaded profile's musUser rather than from userId,
                // so this does nothing until loadUserInfo has succeeded.
                if (users.size() > 0) {
                    Intent concerIntent = new Intent(NewUserDetailActivity.this, ConcernActivity.class);
                    concerIntent.putExtra("superId", users.get(0).getMusUser().getUserId() + "");
                    startActivity(concerIntent);
                }
                break;
            case R.id.concerner_btn:
                if (users.size() > 0) {
                    Intent intent = new Intent(NewUserDetailActivity.this, FollowsActivity.class);
                    intent.putExtra("superId", users.get(0).getMusUser().getUserId() + "");
                    intent.putExtra("Type", "0");
                    startActivity(intent);
                }
                break;
            case R.id.edit_personal_page_btn:
                // The button flips at once through toggleFollow, then likeMusician sends the
                // request, and its callback may rewrite the tag afterwards; logged-out viewers are
                // sent to login instead.
                if (app.isLoggedIn(this)) {
                    toggleFollow(followButton);
                    likeMusician(app.getLoginUserId(this) + "", userId);
                } else {
                    redirectToLogin();
                }
                break;
            case R.id.private_letter_btn:
                if (app.isLoggedIn(this)) {
                    Intent broadcastIntent = new Intent(this, PrivateLetterActivity.class);
                    broadcastIntent.putExtra("sendId", userId);
                    startActivity(broadcastIntent);
                } else {
                    redirectToLogin();
                }
                break;
        }
    }

    /**
     * The stored login_token picks the screen: empty or anything other than "LOGINED" opens
     * WeChatLoginActivity, otherwise WelcomeBackActivity gets the stored login type; both open
     * with the activity_down_in animation.
     */
    @Override
    public void redirectToLogin() {
        Utils.showToast("您还未登录，请登录后进行操作", NewUserDetailActivity.this);
        String loginToken = app.getPreference("login_token");
        if (Utils.isEmpty(loginToken) || !loginToken.equals("LOGINED")) {
            Intent loginIntent = new Intent(NewUserDetailActivity.this, WeChatLoginActivity.class);
            this.startActivity(loginIntent);
        } else {
            Intent loginIntent = new Intent(NewUserDetailActivity.this, WelcomeBackActivity.class);
            loginIntent.putExtra("LoginType", app.getLoginType(NewUserDetailActivity.this) + "");
            this.startActivity(loginIntent);
        }
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }

    /**
     * 关注按钮操作
     */
    private void toggleFollow(Button followButton) {
        if (followButton.getTag().equals("0")) {
            followButton.setText("已关注");
            followButton.setBackgroundResource(R.drawable.bg_follow_btn_click);
            concernerNumText.setText((Integer.parseInt(concernerNumText.getText().toString()) + 1) + "");
            followButton.setTag("1");
        } else {
            followButton.setTag("0");
            followButton.setText("关注");
            concernerNumText.setText((Integer.parseInt(concernerNumText.getText().toString()) - 1) + "");
            followButton.setBackgroundResource(R.drawable.bg_follow_btn);
        }
    }

    /**
     * 查询是否关注
     */
    private void checkFollowState(String countPage, String superId, String page) {
        SortedMap<String, String> maps = new TreeMap<>();
        maps.put("", "iosUser_getMusicerByLoverFlag.do?");
        maps.put("countPage=", countPage);
        maps.put("superId=", superId);
        maps.put("page=", page);
        ApiTask detailTask = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result == null || result.get("data") == null) {
                    return;
                }
                if (result.get("code").equals("000000")) {
                    followButton.setBackgroundResource(R.drawable.bg_follow_btn_click);
                    followButton.setText("已关注");
                    followButton.setTag("1");
                }
            }
        };
        detailTask.setHttpMethod("GET");
        detailTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
        detailTask.setCache(false);
    }

    /**
     * 关注乐人API
     */
    private void likeMusician(String countPage, String superId) {
        SortedMap<String, String> maps = new TreeMap<>();
        maps.put("", "iosUser_doMusicerLike.do?");
        maps.put("countPage=", countPage);
        maps.put("superId=", superId);
        maps.put("page=", "7");
        ApiTask detailTask = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result == null || result.get("data") == null) {
                    return;
                }
                if (result.get("code").equals("000000")) {
                    followButton.setTag("1");
                } else if (result.get("code").equals("999999")) {
                    followButton.setTag("0");
                } else if (result.get("code").equals("111111")) {
                    redirectToLogin();
                }
            }
        };
        detailTask.setShowProgress(false);
        detailTask.setHttpMethod("POST");
        detailTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
        detailTask.setCache(false);
    }

    //点击列表中的选项跳转对应页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (position) {
            case 1:
                intent = new Intent(NewUserDetailActivity.this, MusicHistoryActivity.class);
                intent.putExtra("superId", "" + userId);
                break;
            case 2:
                intent = new Intent(NewUserDetailActivity.this, UserDetailMarkActivity.class);
                intent.putExtra("superId", "" + userId);
                break;
            case 3:
                intent = new Intent(NewUserDetailActivity.this, MineConcernMusicianActivity.class);
                intent.putExtra("superId", "" + userId);
                intent.putExtra("userName", "" + userNickname);
                break;
            case 4:
                intent = new Intent(NewUserDetailActivity.this, MineLikeActivity.class);
                intent.putExtra("superId", "" + userId);
                intent.putExtra("userName", "" + userNickname);
                break;
        }
        startActivity(intent);
    }

    /**
     * Neither gesture reloads data; each closes its indicator at once with result 0.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout.loadMoreFinish(0);
    }
}
