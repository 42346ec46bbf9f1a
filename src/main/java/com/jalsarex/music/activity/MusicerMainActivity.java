/*
 * Shows one musician's profile page, identified by the "superId" intent extra, and hands the
 * viewer off to that musician's sub-pages. loadMusicerInfo runs once from initSwipeBack and fills
 * the header, style tags, listen count, location and member grid from element 0 of the GET reply.
 * loadStatistics and loadFollowState run on every onResume to refresh the like and comment counts
 * and the follow state. Most click cases log an analytics event and then open a sub-page with the
 * first result's user id, doing nothing until musicerList has data. The follow state lives in
 * followButton's tag ("0" or "1"), which is flipped locally and then reconciled from the server
 * reply.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MemberAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyGridView;
import com.jalsarex.music.widget.PullScrollView;
import com.jalsarex.music.widget.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicerMainActivity extends BaseActivity implements View.OnClickListener, PullScrollView.OnPullListener {

    private Intent intent;
    /**
     * Musician id read from the "superId" extra; saved and restored across recreation, and sent to
     * the info, statistics, follow-state and follow requests.
     */
    private String superId;
    private TextView userNameText;
    private TextView listenText;
    private TextView collectText;
    private TextView nameText;
    private TextView locationText;
    private ImageButton backButton;
    private ImageButton shareButton;
    /**
     * Starts empty, so click handlers that check its size do nothing until loadMusicerInfo
     * replaces it; only element 0 is ever read.
     */
    private List<RmdSingerList> musicerList = new ArrayList<>();
    private TextView styleLabelText;
    private MyGridView memberGrid;
    private RoundedImageView avatarImage;
    private UseImageView backgroundImage;
    private LinearLayout musicLayout;
    private LinearLayout dynamicLayout;
    private LinearLayout actLayout;
    private LinearLayout topicLayout;
    private Button followButton, privateButton, commentButton;
    private RelativeLayout commentButtonLayout, privateButtonLayout, showDetailsLayout;
    private MemberAdapter memberAdapter;
    private AsyncImageLoader imageLoader;

    @Override
    public int getLayoutId() {
        return R.layout.fact_musicer_main;
    }

    @Override
    public void initView(View view) {
        imageLoader = new AsyncImageLoader(this);
        shareButton = view.findViewById(R.id.share_btn);
        backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        userNameText = view.findViewById(R.id.userName);
        styleLabelText = view.findViewById(R.id.style_labley_txt);
        memberGrid = view.findViewById(R.id.musicer_layout);
        memberGrid.setFocusable(false);
        avatarImage = view.findViewById(R.id.user_avatar);
        backgroundImage = view.findViewById(R.id.background_img);
        musicLayout = view.findViewById(R.id.music_layout);
        dynamicLayout = view.findViewById(R.id.dynamic_layout);
        actLayout = view.findViewById(R.id.act_layout);
        topicLayout = view.findViewById(R.id.topic_layout);
        listenText = view.findViewById(R.id.listen_txt);
        collectText = view.findViewById(R.id.collect_txt);
        nameText = view.findViewById(R.id.user_name);
        followButton = view.findViewById(R.id.follow_up_btn);
        commentButtonLayout = view.findViewById(R.id.comment_btn_layout);
        commentButton = view.findViewById(R.id.comment_btn);
        locationText = view.findViewById(R.id.location_txt);
        showDetailsLayout = findViewById(R.id.musicer_show_details);
        privateButtonLayout = view.findViewById(R.id.private_btn_layout);
        privateButton = view.findViewById(R.id.private_btn);
        intent = getIntent();
        superId = intent.getStringExtra("superId");
        musicLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        actLayout.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // Tag "0" means not followed and "1" means followed; toggleFollowButton, loadFollowState
        // and followMusicer read or write this tag rather than the label.
        followButton.setTag("0");
        commentButtonLayout.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        showDetailsLayout.setOnClickListener(this);
        privateButtonLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        privateButton.setOnClickListener(this);

    }

    public void initData() {

    }

    @Override
    public void initSwipeBack(Context context) {
        // The profile is fetched here, while statistics and follow state are fetched in onResume.
        loadMusicerInfo();
        super.initSwipeBack(context);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeping superId lets a recreated activity reload the same musician in
        // onRestoreInstanceState.
        outState.putString("superId", superId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            superId = savedInstanceState.getString("superId");
        }
        // Android calls onResume right after this, so statistics and follow state are requested a
        // second time there.
        loadMusicerInfo();
        loadStatistics("1", superId);
        loadFollowState(""+app.getLoginUserId(this),superId,"1");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        loadStatistics("1", superId);
        loadFollowState(""+app.getLoginUserId(this),superId,"1");
        super.onResume();
    }

    /**
     * Callers pass the logged-in user id as countPage and "1" as page.
     */
    private void loadFollowState(String countPage, String superId, String page){
        // The empty key sorts before every other key in the TreeMap, so the endpoint entry comes
        // first in iteration, followed by the parameters in key order: countPage=, page=,
        // superId=.
        SortedMap<String, String> uriContainer = new TreeMap<>();
        uriContainer.put("", "iosUser_getMusicerByLoverFlag.do?");
        uriContainer.put("countPage=", countPage);
        uriContainer.put("superId=", superId);
        uriContainer.put("page=", page);

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    // Only code "000000" changes anything, marking the button followed; any other
                    // reply leaves both label and tag as they were, so this request never switches
                    // the button back to unfollowed.
                    if (jsonObject.get("code").equals("000000")){
                        followButton.setText("已关注");
                        followButton.setTag("1");
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, uriContainer);
        task.setCache(false);
    }

    private void loadMusicerInfo() {
        SortedMap<String, String> uriContainer = new TreeMap<>();
        uriContainer.put("", "iosUser_getMusicerInfo.do?");
        uriContainer.put("superId=", superId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    // The whole list is replaced with the parsed results, and every line below
                    // reads element 0.
                    musicerList = Utils.getResults(MusicerMainActivity.this, jsonObject, RmdSingerList.class);
                    // Image paths are relative, so a fixed host is prefixed; the drawables show
                    // until the download finishes.
                    imageLoader.showImageAsync(backgroundImage, "https://www.musicapp.example/" + musicerList.get(0).getUdCode1(), R.drawable.icon_topic_img);
                    imageLoader.showImageAsync(avatarImage, "https://www.musicapp.example/" + musicerList.get(0).getUdImgurl(), R.drawable.icon_head_img);
                    userNameText.setText(musicerList.get(0).getUdNickname());
                    nameText.setText(musicerList.get(0).getUdNickname());
                    // Builds the tag line in three passes: styles marked "one" first, then the
                    // other styles, then the labels, joined with a full-width comma. Example:
                    // styles [A "one", B "two"] and labels [C] give "A，B，C"; with no "one" style,
                    // styles [B] alone give "，B", starting with the separator.
                    String musicianStyle = "";
                    for (int m = 0; m < musicerList.get(0).getMusUser().getMusUserStyles().size(); m++) {
                        if (musicerList.get(0).getMusUser().getMusUserStyles().get(m).getUsMark().equals("one")) {
                            musicianStyle += musicerList.get(0).getMusUser().getMusUserStyles().get(m).getUsName();//获取第一标签
                        }
                    }
                    for (int n = 0; n < musicerList.get(0).getMusUser().getMusUserStyles().size(); n++) {
                        if (!musicerList.get(0).getMusUser().getMusUserStyles().get(n).getUsMark().equals("one")) {//取出非第一标签
                            musicianStyle = musicianStyle + "，" + musicerList.get(0).getMusUser().getMusUserStyles().get(n).getUsName();
                        }
                    }
                    for (int l = 0; l < musicerList.get(0).getMusUser().getMusUserLables().size(); l++) {
                        musicianStyle = musicianStyle + "，" + musicerList.get(0).getMusUser().getMusUserLables().get(l).getUlName();
                    }
                    // An empty result keeps whatever text the layout already shows.
                    if (!musicianStyle.equals("")) {
                        styleLabelText.setText(musicianStyle);
                    }
                    String lineup = musicerList.get(0).getUdMenber();
                    String[] content = lineup.split("/");
                    List<String> lineuplist = new ArrayList<>();
                    for (int i = 0; i < content.length; i++) {
                        if (!content[i].equals(":")) {
                            lineuplist.add(content[i]);
                        }
                    }
                    listenText.setText("" + musicerList.get(0).getMyListen());
                    // Concatenates the two address parts with no separator.
                    locationText.setText(musicerList.get(0).getUdAddressP() + musicerList.get(0).getUdAddressC());
                    // A new adapter is built on each load from the members of element 0.
                    memberAdapter = new MemberAdapter(MusicerMainActivity.this, musicerList.get(0).getMenbers());
                    memberGrid.setAdapter(memberAdapter);
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, uriContainer);
        task.setCache(false);
    }

    @Override
    public void onClick(View view) {
        // Analytics index per button: music 0, dynamic 1, topic 2, activities 3, comment 4,
        // private letter 5, share 6; sub-pages receive the user id from musicerList, not the
        // superId field.
        switch (view.getId()) {
            case R.id.back_btn: //返回
                finish();
                break;
            case R.id.music_layout: //音乐
                HashMap<String, String> mp = new HashMap<>();
                mp.put("index", "0");
                MobclickAgent.onEvent(this, "musicianPage_button_click", mp);
                // Clicks that arrive before the profile reply are ignored, since element 0 does
                // not exist yet.
                if (musicerList.size() > 0) {
                    Intent intent = new Intent(this, MusicerMusicActivity.class);
                    intent.putExtra("superId", "" + musicerList.get(0).getMusUser().getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.dynamic_layout://动态
                HashMap<String, String> dp = new HashMap<>();
                dp.put("index", "1");
                MobclickAgent.onEvent(this, "musicianPage_button_click", dp);
                if (musicerList.size() > 0) {
                    Intent intent = new Intent(this, ConcernMusicianActivity.class);
                    intent.putExtra("superId", "" + musicerList.get(0).getMusUser().getUserId());
                    intent.putExtra("musicer_name", musicerList.get(0).getUdNickname());
                    startActivity(intent);
                }
                break;
            // The comment layout and the comment button inside it both lead to openCommentPage
            // under the same non-empty check.
            case R.id.comment_btn_layout:
                if (musicerList.size() > 0) {
                    openCommentPage();
                }
                break;
            case R.id.comment_btn:
                if (musicerList.size() > 0) {
                    openCommentPage();
                }

                break;
            case R.id.share_btn:
                HashMap<String, String> sp = new HashMap<>();
                sp.put("index", "6");
                MobclickAgent.onEvent(this, "musicianPage_button_click", sp);
                if (musicerList.size() > 0) {
                    shareMusicer();
                }
                break;
            case R.id.topic_layout:
                HashMap<String, String> tp = new HashMap<>();
                tp.put("index", "2");
                MobclickAgent.onEvent(this, "musicianPage_button_click", tp);
                if (musicerList.size() > 0) {
                    Intent intent = new Intent(this, MusicerTopicActivity.class);
                    intent.putExtra("superId", "" + musicerList.get(0).getMusUser().getUserId());
                    intent.putExtra("musicer_name", musicerList.get(0).getUdNickname());
                    startActivity(intent);
                }

                break;
            case R.id.act_layout:
                HashMap<String, String> ap = new HashMap<>();
                ap.put("index", "3");
                MobclickAgent.onEvent(this, "musicianPage_button_click", ap);
                if (musicerList.size() > 0) {
                    Intent intent = new Intent(this, MusicerActiveActivity.class);
                    intent.putExtra("superId", "" + musicerList.get(0).getMusUser().getUserId());
                    intent.putExtra("musicer_name", musicerList.get(0).getUdNickname());
                    startActivity(intent);
                }
                break;
            case R.id.private_btn:
                HashMap<String, String> pp = new HashMap<>();
                pp.put("index", "5");
                MobclickAgent.onEvent(this, "musicianPage_button_click", pp);
                // The login check comes first, so a logged-out user is redirected even before the
                // profile has loaded.
                if (!app.isLoggedIn(this)) {
                    redirectToLogin(); //跳转到登录
                } else {
                    if (musicerList.size() > 0) {
                        Intent intent = new Intent(this, PrivateLetterSendActivity.class);
                        intent.putExtra("superId", "" + musicerList.get(0).getMusUser().getUserId());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.follow_up_btn://关注
                if (!app.isLoggedIn(this)) {
                    redirectToLogin(); //跳转到登录
                } else {
                    // The label and tag flip at once; followMusicer's reply then sets the tag to
                    // the server's state. Unlike the other cases, this does not depend on
                    // musicerList and sends the superId field.
                    toggleFollowButton(followButton);
                    followMusicer("" + app.getLoginUserId(this),superId);
                }
                break;
            case R.id.musicer_show_details://音乐人详情
                if (musicerList.size() > 0) {
                    Intent intent = new Intent(this, MusicerDetailsActivity.class);
                    intent.putExtra("superId", "" + musicerList.get(0).getMusUser().getUserId());
                    intent.putExtra("musicer_name", musicerList.get(0).getUdNickname());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs the comment click and opens the comment page with the like count
     * and superType "3". It requires musicerList to be non-empty.
     */
    private void openCommentPage() {
        HashMap<String, String> cp = new HashMap<>();
        cp.put("index", "4");
        MobclickAgent.onEvent(this, "musicianPage_button_click", cp);
        Intent intent = new Intent(this, MusicerCommentActivity.class);
        intent.putExtra("superId", "" + musicerList.get(0).getMusUser().getUserId());
        intent.putExtra("musicer_name", musicerList.get(0).getUdNickname());
        // The like count passed on comes from the profile reply, not from the loadStatistics
        // counts shown on screen.
        intent.putExtra("likeNum", "" + musicerList.get(0).getLoveNum());
        intent.putExtra("superType", "3");
        startActivity(intent);
    }

    /**
     * Both callers pass "1" as superType, while openCommentPage sends "3" for the comment page.
     */
    private void loadStatistics(String superType, String superId) {
        SortedMap<String, String> uriContainer2 = new TreeMap<>();
        uriContainer2.put("", "indexAction_doAllNum.do?");
        uriContainer2.put("superType=", superType);
        uriContainer2.put("superId=", superId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null && jsonObject.get("data") != null) {
                    List<AllNum> allNums = Utils.getResults(MusicerMainActivity.this, jsonObject, AllNum.class);
                    // An empty result leaves the counts from the previous load in place.
                    if (allNums.isEmpty()) {
                        return;
                    }
                    collectText.setText("" + allNums.get(0).getLovesNum());//赞数
                    // With a comment count of 5 the button reads " 留 言(5)".
                    commentButton.setText(" 留 言(" + allNums.get(0).getCommentsNum() + ")");//评论数
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, uriContainer2);
        task.setCache(false);
    }

    /**
     * Any tag other than "0" counts as followed and is flipped back to "0" with the unfollowed
     * label.
     */
    private void toggleFollowButton(Button textView) {
        if (textView.getTag().equals("0")) {
            textView.setText("已关注");
            textView.setTag("1");
        } else {
            textView.setTag("0");
            textView.setText("关注");
        }
    }

    /**
     * countPage carries the logged-in user id, and page is fixed at "1".
     */
    private void followMusicer(String countPage, String superId) {
        SortedMap<String, String> uriContainer = new TreeMap<>();
        uriContainer.put("", "iosUser_doMusicerLike.do?");
        uriContainer.put("countPage=", countPage);
        uriContainer.put("superId=", superId);
        uriContainer.put("page=", "1");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    // Reply codes: "000000" sets the tag to followed, "999999" to unfollowed,
                    // "111111" sends the user to login; only the tag is set here, so the label
                    // keeps what toggleFollowButton wrote.
                    if (jsonObject.get("code").equals("000000")){
                        followButton.setTag("1");
                    }else if (jsonObject.get("code").equals("999999")){
                        followButton.setTag("0");
                    }else if (jsonObject.get("code").equals("111111")){
                        redirectToLogin();
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, uriContainer);
        task.setCache(false);
    }

    private void shareMusicer() {
        String des;
        // A mark longer than 144 characters is cut to its first 134 characters plus "..."; a
        // 200-character mark yields 137 characters. A mark of 144 characters or fewer, including
        // an empty one, gives the generic "分享音乐人".
        if (!musicerList.get(0).getUdMark().equals("") && musicerList.get(0).getUdMark().length() > 144) {
            CharSequence subSequence = musicerList.get(0).getUdMark().subSequence(0, 134);
            des = subSequence.toString() + "...";
        } else {
            des = "分享音乐人";
        }
        StringBuilder builder0 = new StringBuilder();
        try {
            // The avatar path goes through Utils.str2PlayerStr, is URL-encoded as UTF-8, and then
            // ":", "/" and "%" are turned back. So "img/a b.png" becomes "img/a+b.png", and an
            // escape already in the path such as "%E4" survives instead of becoming "%25E4".
            builder0.append("https://www.musicapp.example/")
                    .append(URLEncoder.encode(Utils.str2PlayerStr(musicerList.get(0).getUdImgurl()), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------"+builder0.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The card links to whatever Utils.str2HexStr returns for getUdYyUrl; the Weibo text below
        // embeds the same value.
        UMWeb web = new UMWeb(Utils.str2HexStr(musicerList.get(0).getUdYyUrl()));
        web.setTitle("音乐人名片-" + musicerList.get(0).getUdNickname());
        web.setThumb(new UMImage(this, builder0.toString()));
        web.setDescription("" + des);
        String finalDes = "" + des;
        // The board offers WeChat chat, WeChat Moments, WeChat Favorites and Sina Weibo; the
        // chosen platform is handled in the callback.
        new ShareAction(MusicerMainActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Weibo gets a plain-text post with the nickname, link and app mention;
                        // the other platforms get the web card with the description as text.
                        if (share_media == SHARE_MEDIA.SINA) {
                            new ShareAction(MusicerMainActivity.this).setPlatform(share_media)
                                    .withText("分享音乐人" + musicerList.get(0).getUdNickname() + ":" + Utils.str2HexStr(musicerList.get(0).getUdYyUrl()) + "（来自@MUSICAPP）")
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            new ShareAction(MusicerMainActivity.this).setPlatform(share_media).withText("" + finalDes)
                                    .withMedia(web)
                                    .setCallback(shareListener)
                                    .share();
                        }
                    }
                }).open();
    }

    /**
     * Created with the activity and shared by both share paths to report the outcome with a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);
            // A WeChat Favorites result is reported as saved rather than shared.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(MusicerMainActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MusicerMainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicerMainActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
            // A null throwable still shows the failure toast but logs nothing.
            if (t != null) {
                MyLog.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MusicerMainActivity.this, "已取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void redirectToLogin() {
        Utils.showToast("您还未登录，请登录后进行操作", this);
        String loginToken = app.getPreference("login_token");
        // A stored "LOGINED" token opens the welcome-back screen with the saved login type; a
        // missing or other value opens the WeChat login screen.
        if (!Utils.isEmpty(loginToken) && loginToken.equals("LOGINED")) {
            Intent loginIntent = new Intent(this, WelcomeBackActivity.class);
            loginIntent.putExtra("LoginType", "" + app.getLoginType(this));
            startActivity(loginIntent);
        } else {
            Intent weiXinLoginIntent = new Intent(this, WeChatLoginActivity.class);
            startActivity(weiXinLoginIntent);
        }
        // The login screen slides in from above while this page holds still.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }
}
