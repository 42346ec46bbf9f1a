/*
 * Shows another user's profile and lets the logged-in viewer follow them or open a private letter.
 * initView binds the views and hides both action buttons when the profile is the viewer's own, and
 * initSwipeBack then starts three GET requests at once: the profile, the follow status and the
 * counts. The follow button's tag holds its state, "0" for not followed and "1" for followed.
 * Tapping the button flips the tag, text and background before the POST answers, and the reply
 * then adjusts only the tag. The requests go through ApiTask on its thread pool and update the
 * views in onPostExecute.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.PrivateLetterActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.User;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 用户资料
 */

public class UserDetailMarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private ImageButton backBtn;
    /**
     * 私信按钮
     */
    private ImageButton letterBtn;
    /**
     * 头部标题
     */
    private TextView titleText;

    /**
     * 关注按钮
     */
    private Button followBtn;
    /**
     * 用户ID
     */
    private String superId;

    /**
     * 异步加载图片
     */
    private AsyncImageLoader imageLoader;
    /**
     * 用户头像
     */
    private RoundedImageView headImg;
    /**
     * 个人介绍
     */
    private TextView introText;
    /**
     * 动态数
     */
    private TextView dynamicNumText;
    /**
     * 关注数
     */
    private TextView concernNumText;
    /**
     * 关注者
     */
    private TextView concernerNumText;

    @Override
    public int getLayoutId() {
        return R.layout.fact_udmark;
    }

    @Override
    public void initView(View view) {
        backBtn = (ImageButton) view.findViewById(R.id.search_btn);
        backBtn.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("个人资料");
        superId = getIntent().getStringExtra("superId");
        imageLoader = new AsyncImageLoader(this);

        headImg = (RoundedImageView) view.findViewById(R.id.main_head_img);
        dynamicNumText = (TextView) view.findViewById(R.id.dynamic_num);
        concernNumText = (TextView) view.findViewById(R.id.concern_num);
        concernerNumText = (TextView) view.findViewById(R.id.concerner_num);
        introText = (TextView) view.findViewById(R.id.personal_introduction_txt);
        letterBtn = (ImageButton) view.findViewById(R.id.private_letter_btn);
        letterBtn.setOnClickListener(this);
        followBtn = (Button) view.findViewById(R.id.edit_personal_page_btn);
        followBtn.setOnClickListener(this);
        // The tag starts at "0", and loadMusicers and followMusicer change it later; toggleFollow
        // reads it to decide which way to switch.
        followBtn.setTag("0");
        ///用户为自己，隐藏关注、私信按钮
        if (superId.equals(app.getLoginUserId(this)+"")) {
            followBtn.setVisibility(View.GONE);
            letterBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void initSwipeBack(Context context) {
        // All three requests run in parallel on the thread pool, so they may finish in any order;
        // each one writes to different views.
        loadUserInfo(superId);
        // The viewer's id goes in countPage and "7" in page, the same pairing followMusicer uses.
        loadMusicers(app.getLoginUserId(this)+"", superId, "7");
        loadCounts("7", superId);
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //私信
            case R.id.private_letter_btn:
                if (app.isLoggedIn(this)) {
                    Intent intent = new Intent(this, PrivateLetterActivity.class);
                    intent.putExtra("sendId", superId);
                    startActivity(intent);
                } else {
                    redirectToLogin();
                }
                break;
            //后退按钮
            case R.id.search_btn:
                finish();
                break;
            //关注、点击关注
            case R.id.edit_personal_page_btn:
                if (app.isLoggedIn(this)) {
                    toggleFollow(followBtn);
                } else {
                    redirectToLogin();
                }

                break;

            default:
                break;
        }
    }

    private void loadMusicers(String countPage, String superId, String page) {

        SortedMap<String, String> map = new TreeMap<String, String>();
        // A TreeMap keeps its keys in String order, and the empty key sorts before every other
        // key, so the endpoint entry always comes first, followed by countPage=, page= and
        // superId=.
        map.put("", "iosUser_getMusicerByLoverFlag.do?");
        map.put("countPage=", countPage);
        map.put("superId=", superId);
        map.put("page=", page);
        ApiTask apLoad = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    if (jsonObject.get("data") != null) {
                        // The button changes to followed only when data is present and the code is
                        // "000000"; otherwise it keeps the not-followed look from initView.
                        if (jsonObject.get("code").equals("000000")) {

                            followBtn.setBackgroundResource(R.drawable.bg_follow_btn_click);
                            followBtn.setText("已关注");
                            followBtn.setTag("1");
                        }
                    }
                }
            }
        };

        apLoad.setHttpMethod("GET");
        apLoad.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        apLoad.setCache(false);
    }

    /**
     * 加载各数量
     *
     * @param superType
     * @param superId
     */
    private void loadCounts(String superType, String superId) {

        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "indexAction_doAllNum.do?");
        map.put("superType=", superType);
        map.put("superId=", superId);
        ApiTask apLoad = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    if (jsonObject.get("data") != null) {
                        // Utils.getResults turns the response into a list of AllNum, and only the
                        // first entry is used; a null or empty list leaves the counts unchanged.
                        List<AllNum> musicers = Utils
                                .getResults(UserDetailMarkActivity.this, jsonObject,
                                        AllNum.class);
                        if (musicers == null || musicers.isEmpty()) {
                            return;
                        }
                        // Adding "" makes each count a String, so setText takes the CharSequence
                        // overload and never treats a number as a resource id.
                        dynamicNumText.setText(musicers.get(0)
                                .getDongtaiNum()
                                + "");
                        concernNumText.setText(musicers.get(0)
                                .getGuanzhuNum()
                                + "");
                        concernerNumText.setText(musicers.get(0)
                                .getLovesNum()
                                + "");
                    }

                }
            }
        };

        apLoad.setShowProgress(false);
        apLoad.setHttpMethod("GET");
        apLoad.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        apLoad.setCache(false);
    }


    /**
     * 加载某音乐人资料
     *
     * @param superId 用户Id
     */
    private void loadUserInfo(String superId) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "iosUser_getMusicerInfo2.do?");
        map.put("superId=", superId);
        ApiTask apLoad = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    if (jsonObject.get("data") != null) {
                        List<User> musicers = Utils
                                .getResults(UserDetailMarkActivity.this, jsonObject,
                                        User.class);
                        // When the list is empty or null, the head image and introduction keep
                        // their layout defaults.
                        if (musicers != null && musicers.size() > 0) {
                            showUserInfo(musicers.get(0));
                        }
                    }
                }
            }
        };

        apLoad.setShowProgress(false);
        apLoad.setHttpMethod("GET");
        apLoad.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        apLoad.setCache(false);
    }

    private void showUserInfo(User musicer) {

        // The image path from the User is added to a fixed host, and icon_head_img is shown until
        // the image loads or if it fails.
        imageLoader.showImageAsync(headImg,
                "https://www.app-host.example/"
                        + musicer.getUdImgurl(),
                R.drawable.icon_head_img);

        // The stored introduction goes through Utils.HexStr2str before it is displayed.
        introText.setText(Utils.HexStr2str(musicer
                .getUdMark()));
    }

    //切换至关注或取消状态
    private void toggleFollow(Button followBtn) {

        // A tag of "0" switches to followed and any other tag switches to not followed; both
        // directions send the same followMusicer request.
        if (followBtn.getTag().equals("0")) {
            followBtn.setText("已关注");
            followBtn.setBackgroundResource(R.drawable.bg_follow_btn_click);
            followBtn.setTag("1");
            // The button has already changed at this point, so the view shows the new state before
            // the server replies.
            followMusicer(app.getLoginUserId(this)+"",
                    superId);
        } else {
            followBtn.setTag("0");
            followBtn.setText("关注");
            followBtn.setBackgroundResource(R.drawable.bg_follow_btn);
            followMusicer(app.getLoginUserId(this)+"",
                    superId);
        }
    }

    private void followMusicer(String countPage, String musicerID) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "iosUser_doMusicerLike.do?");
        map.put("countPage=", countPage);
        map.put("superId=", musicerID);
        map.put("page=", "7");
        ApiTask apLoad = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // The reply sets only the tag, "1" for code "000000" and "0" for "999999"; the
                // text and background keep what toggleFollow set, and any other code leaves the
                // tag alone.
                if (jsonObject != null && jsonObject.get("data") != null) {

                    if (jsonObject.get("code").equals("000000")) {
                        // This writes to the followBtn field and not to toggleFollow's parameter,
                        // though both refer to the same button.
                        followBtn.setTag("1");
                    } else if (jsonObject.get("code").equals(
                            "999999")) {
                        followBtn.setTag("0");
                    }
                }
            }
        };

        apLoad.setShowProgress(false);
        apLoad.setHttpMethod("POST");
        apLoad.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        apLoad.setCache(false);
    }
}
