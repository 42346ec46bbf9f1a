/*
 * Offers a returning user a way back in: it shows the stored nickname and avatar, one quick-login
 * button styled from the "LoginType" intent extra, and separate phone, WeChat, QQ and Weibo
 * buttons. A third-party login runs in stages: share-SDK authorization, a platform profile fetch,
 * then loginThirdParty, which queries the server with the platform's unique id. From the reply it
 * either opens ValidatephoneActivity with the profile or calls fetchMusicerInfo, whose result
 * saveLoginUser stores before closing. State is shared through the app object's preferences
 * ("login_token", nickname, user type). onActivityResult forwards results to UMShareAPI, which
 * delivers the authorization outcomes to the listeners.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MUSUser;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.fragment.DynamicFragment;
import com.jalsarex.music.fragment.NewMineFragment;
import com.jalsarex.music.widget.MyDialog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as the click listener for all six clickable views; authorization outcomes come back through
 * authListener.
 */
public class WelcomeBackActivity extends BaseActivity implements View.OnClickListener{


    /**
     * 用户的昵称，登录按钮的文字
     */
    private TextView nickText, loginText;


    /**
     * 自动登录的按钮布局和文字
     */
    private String loginType, selectedLoginType;
    /**
     * The quick-login row; updateLoginButton sets its icon, text and background, and its click
     * handler branches on the same loginType code.
     */
    private RelativeLayout loginButtonLayout;
    private ImageView loginIcon;

    /**
     * 用户头像
     */
    private RoundedImageView logoImage;

    /**
     * 各种登录按钮
     */
    private ImageButton wechatButton,qqButton, weiboButton, phoneButton, closeButton;

    /**
     * Created in initView and used once there, to load the stored head image into logoImage.
     */
    private AsyncImageLoader imageLoader;
    /**
     * Shown from authListener.onStart; the inner completion and every error or cancel callback
     * dismiss it.
     */
    private MyDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fact_welcome_back;
    }

    @Override
    public void initView(View v) {

        logoImage = (RoundedImageView) v.findViewById(R.id.wechat_login_logo);
        nickText = (TextView) v.findViewById(R.id.user_nick);

        imageLoader = new AsyncImageLoader(this);
        // The stored nickname passes through Utils.HexStr2str before display; when it is empty,
        // the layout's own text stays.
        if (!Utils.isEmpty(app.getNickName())) {
            nickText.setText(Utils.HexStr2str(app.getNickName()));
        }
        if (!Utils.isEmpty(app.getHeadImageUrl())) {
            // icon_head_img is the placeholder used for the avatar.
            imageLoader.showImageAsync(logoImage, app.getHeadImageUrl(), R.drawable.icon_head_img);
        }

        loginIcon = (ImageView) v.findViewById(R.id.ic_log_in);
        loginText = (TextView) v.findViewById(R.id.log_in);
        loginButtonLayout = (RelativeLayout) v.findViewById(R.id.wechat_login_in);
        loginButtonLayout.setOnClickListener(this);

        // Codes follow updateLoginButton: "0" phone, "1" WeChat, "2" QQ, "3" Weibo; any other
        // value leaves the layout's default look.
        loginType = getIntent().getStringExtra("LoginType");
        updateLoginButton(loginType);

        closeButton = (ImageButton) v.findViewById(R.id.finish_layout_btn);
        closeButton.setOnClickListener(this);

        phoneButton = (ImageButton) v.findViewById(R.id.phone_btn);
        phoneButton.setOnClickListener(this);

        wechatButton = (ImageButton) v.findViewById(R.id.wechat_btn);
        wechatButton.setOnClickListener(this);

        qqButton = (ImageButton) v.findViewById(R.id.qq_btn);
        qqButton.setOnClickListener(this);

        weiboButton = (ImageButton) v.findViewById(R.id.weibo_btn);
        weiboButton.setOnClickListener(this);
        progressDialog=MyDialog.newInstance(false);
    }

    @Override
    protected void onResume() {

        // When app reports a login on return, for example after LoginActivity or
        // ValidatephoneActivity finishes, this screen closes with the slide-down animation.
        if(app.isLoggedIn(WelcomeBackActivity.this)){

            finish();
            overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);
        }
        super.onResume();
    }


    /**
     * Weibo reuses the red background used for phone login; only WeChat and QQ have their own
     * backgrounds.
     */
    private void updateLoginButton(String loginType) {

        switch (loginType) {
            case "0" :
                loginIcon.setImageResource(R.drawable.icon_phone_login);
                loginText.setText("手机登录");
                loginButtonLayout.setBackgroundResource(R.drawable.bg_login_red_btn);
                break;
            case "1" :
                loginIcon.setImageResource(R.drawable.icon_wechat);
                loginText.setText("微信登录");
                loginButtonLayout.setBackgroundResource(R.drawable.bg_login_wechat_btn);
                break;
            case "2" :
                loginIcon.setImageResource(R.drawable.icon_qq_login);
                loginText.setText("QQ登录");
                loginButtonLayout.setBackgroundResource(R.drawable.bg_login_in_blue_btn);
                break;
            case "3" :
                loginIcon.setImageResource(R.drawable.icon_weibo_login);
                loginText.setText("微博登录");
                loginButtonLayout.setBackgroundResource(R.drawable.bg_login_red_btn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.finish_layout_btn :
                // Closing writes "NOTLOGINED" to the same "login_token" key that saveLoginUser
                // sets to "LOGINED".
                app.putPreference("login_token", "NOTLOGINED");
                finish();
                overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);
                break;
            case R.id.wechat_btn :
                // WeChat alone deletes its stored authorization first, so the user goes through
                // WeChat authorization again; QQ and Weibo verify directly.
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
                // 第三方登录
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                selectedLoginType = "WEIXIN";
                break;
            case R.id.qq_btn :
                selectedLoginType = "QQ";
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.weibo_btn :
                selectedLoginType = "SINA";
                // 第三方登录
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
                break;
            case R.id.wechat_login_in :

                // Any loginType other than "0", "1" or "2" falls into the Weibo branch. The
                // third-party branches call getPlatformInfo with authListener, whose onComplete
                // then requests platform info a second time before logging in.
                if (loginType.equals("0")) { //手机登录
                    Intent intentPhoneLogin = new Intent(WelcomeBackActivity.this, LoginActivity.class);
                    startActivity(intentPhoneLogin);
                } else if (loginType.equals("1")) { //微信登录
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                    selectedLoginType = "WEIXIN";
                } else if (loginType.equals("2")) { //QQ登录
                    selectedLoginType = "QQ";
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                } else { //微博登录

                    selectedLoginType = "SINA";
                    // 第三方登录
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
                }
                break;
            case R.id.phone_btn :

                Intent intentPhoneLogin = new Intent(WelcomeBackActivity.this, LoginActivity.class);
                startActivity(intentPhoneLogin);

                break;

            default :
                break;
        }
    }
    /**
     * Outer stage of the third-party flow: it shows the progress dialog on start, and on success
     * it hands the platform to a nested profile request.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            progressDialog.show(getSupportFragmentManager(), "loading");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only this inner listener's completion reaches the server login; its onStart does
            // nothing because the dialog is already showing.
            UMShareAPI.get(WelcomeBackActivity.this).getPlatformInfo(WelcomeBackActivity.this, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    progressDialog.dismiss();
                    // The numbering matches the LoginType codes 1–3; for any other platform the
                    // type stays 0 and the id stays "". Because of the ""+ concatenation, a
                    // missing key becomes the text "null". Example: WeChat with unionid "abc"
                    // leads to loginThirdParty("abc", 1, data).
                    int loginTypeMyselft=0;
                    String onlyId="";
                    if (platform==SHARE_MEDIA.WEIXIN){

                        loginTypeMyselft=1;
                        onlyId=""+data.get("unionid");
                    }else if (platform==SHARE_MEDIA.QQ){
                        loginTypeMyselft=2;
                        onlyId=""+data.get("unionid");
                    }else if (platform==SHARE_MEDIA.SINA){
                        loginTypeMyselft=3;
                        onlyId=""+data.get("uid");
                    }
                    loginThirdParty(onlyId, loginTypeMyselft,data);

                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    Utils.showToast("授权失败",WelcomeBackActivity.this);
                    progressDialog.dismiss();

                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    Utils.showToast("取消授权",WelcomeBackActivity.this);
                    progressDialog.dismiss();

                }
            });

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Utils.showToast("授权失败",WelcomeBackActivity.this);
            progressDialog.dismiss();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Utils.showToast("取消授权",WelcomeBackActivity.this);
            progressDialog.dismiss();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes authorization results to the share SDK so the listeners above receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /*
* QQ,微信.微博 登录
*/

    private void loginThirdParty(final String onlyId, final int loginType, final Map<String, String> data) {

        // Each key already ends in "="; the TreeMap hands them to ApiTask in sorted key order.
        SortedMap<String, String> maps = new TreeMap<String, String>();
        maps.put("", "iosUser_loginOther.do?");
        maps.put("only=", onlyId);
        maps.put("type=", loginType + "");
        ApiTask newtask = new ApiTask(WelcomeBackActivity.this) {

            @Override
            protected void onPostExecute(JSONObject jsonMap) {
                super.onPostExecute(jsonMap);
                // Only a reply whose "code" equals "000000" leads anywhere. A null reply, a
                // missing code or any other code ends the flow silently, with the dialog already
                // dismissed and the screen still open.
                if (jsonMap!=null) {

                    if (jsonMap.getString("code")!=null){
                        if (jsonMap.get("code").equals("000000")) {

                            // When "url" is "1", the platform profile (id, type code, icon URL,
                            // name, gender) goes to ValidatephoneActivity as "three.*" extras
                            // instead of logging in here.
                            if (jsonMap.getString("url").equals("1")) {
                                Intent intent = new Intent(WelcomeBackActivity.this, ValidatephoneActivity.class);
                                intent.putExtra("three.regOnly", onlyId);
                                intent.putExtra("three.regType", loginType + "");
                                intent.putExtra("three.imgUrl", data.get("iconurl"));
                                intent.putExtra("three.regName", data.get("name"));
                                // "男" maps to regSex "0", any other non-null gender to "1"; with
                                // no gender, no regSex extra is sent.
                                if (data.get("gender")!=null){
                                    if (data.get("gender").equals("男")){
                                        intent.putExtra("three.regSex","0");
                                    }else{
                                        intent.putExtra("three.regSex","1");
                                    }
                                }

                                startActivity(intent);
                            } else {

                                // Otherwise the reply is parsed as MUSUser, and the first entry's
                                // userId becomes the superId for the profile request.
                                List<MUSUser> userList = Utils.getResults(WelcomeBackActivity.this, jsonMap, MUSUser.class);
                                System.out.println("回调Id"+userList.get(0).getUserId());
                                fetchMusicerInfo(userList.get(0).getUserId() + "", loginType, userList.get(0).getUserName());

                            }
                        }

                    }

                }

            }
        };
        newtask.setShowProgress(false);
        newtask.setHttpMethod("GET");
        newtask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
        newtask.setCache(false);

    }

    private void fetchMusicerInfo(final String onlyId, final int loginType, final String musicName) {

        SortedMap<String, String> maps = new TreeMap<String, String>();
        // superId carries the userId obtained in loginThirdParty.
        maps.put("", "iosUser_getMusicerInfo2.do?");
        maps.put("superId=", onlyId);
        ApiTask newtask = new ApiTask(WelcomeBackActivity.this) {
            @Override
            protected void onPostExecute(JSONObject jsonMap) {
                super.onPostExecute(jsonMap);
                // Saves only when the reply has a "data" field; otherwise nothing happens and the
                // screen stays open.
                if (jsonMap != null && jsonMap.get("data") != null) {
                    saveLoginUser(Utils.getResults(WelcomeBackActivity.this, jsonMap, NewUser.class));
                }
            }
        };
        newtask.setShowProgress(false);
        newtask.setHttpMethod("GET");
        newtask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, maps);
        newtask.setCache(false);

    }

    // 保存登录用户的信息
    private void saveLoginUser(List<NewUser> results) {

        // A userType of 3 is stored as "0"; every other value is stored as "1".
        if (results.get(0).getUserType() == 3) {
            app.setUserType("0");
        } else {
            app.setUserType("1");
        }

        app.setNickName(results.get(0).getNickName());
        // From here app treats the user as logged in; the NewUser id, not the MUSUser id, drives
        // the home tab refresh.
        app.putPreference("login_token", "LOGINED");

        refreshHomeTabs(results.get(0).getId() + "");

        Utils.showToast("登录成功", WelcomeBackActivity.this);
        // Closes with the same hold/slide-down animation used by the close button and onResume.
        finish();
        overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);

    }

    /**
     * 当用户登录后，刷新首页的显示信息
     *
     * @param id 刷新的用户id
     */
    public void refreshHomeTabs(String id) {
        // Reaches into MainViewPager's static fragments6 list and casts index 3 to NewMineFragment
        // and index 2 to DynamicFragment, so that list's order must stay fixed. When the list is
        // null, nothing is refreshed.
        if (MainViewPager.fragments6 != null) {
            ((NewMineFragment) MainViewPager.fragments6.get(3)).loadAllNum("7", id + "");
            ((DynamicFragment) MainViewPager.fragments6.get(2)).loadLikes(id, id, "7");
        }
    }
}
