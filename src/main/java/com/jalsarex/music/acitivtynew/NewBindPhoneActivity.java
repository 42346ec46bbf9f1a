/*
 * Completes a third-party login by binding it to a phone number checked with an SMS code. The
 * third-party identity comes in through intent extras, and text watchers enable the code button
 * for an 11-character number that passes Utils.isMobileNO and the login button for a code of six
 * or more characters. Login posts the binding; on success the returned token feeds a user-info
 * request whose first user is saved as the logged-in user. Each callback reads the body on the
 * network thread and parses it inside runOnUiThread. A successful save sets the user type and
 * nickname, returns RESULT_OK and finishes.
 */
package com.jalsarex.music.acitivtynew;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.ui.MyTextView;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.ClearEditText;
import com.jalsarex.music.widget.TimeButton;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 第三登陆绑定手机
 */
public class NewBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    // 返回按钮
    private ImageButton searchButton;
    // 手机号码
    private ClearEditText phoneEdit;
    // 短信验证码
    private ClearEditText codeEdit;
    // 获取验证码按钮
    private TimeButton getCodeButton;
    // 错误信息提示
    private MyTextView loginText;
    // 登陆按钮
    private Button toLoginButton;

    /**
     * regOnly, regType, imgUrl, regName and regSex are read in initView from the "three.*" extras,
     * each null when its extra is absent, and are forwarded unchanged to bindThirdParty.
     */
    private String regOnly, regType, imgUrl, regName, regSex, extra;

    @Override
    public int getLayoutId() {
        return R.layout.act_new_bind_phone;
    }

    @Override
    public void initView(View v) {
        // 返回按钮
        searchButton = (ImageButton) v.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        // 手机号码编辑框
        phoneEdit = (ClearEditText) v.findViewById(R.id.phone_num);
        // The watchers are attached here, so the code and login buttons follow every later edit of
        // their fields.
        phoneEdit.addTextChangedListener(phoneWatcher);
        // 验证码编辑框
        codeEdit = (ClearEditText) v.findViewById(R.id.check_num);
        codeEdit.addTextChangedListener(codeWatcher);
        // 获取验证码
        getCodeButton = (TimeButton) v.findViewById(R.id.get_code_btn);
        getCodeButton.setOnClickListener(this);
        // 提示信息
        loginText = (MyTextView) v.findViewById(R.id.login_txt);
        // 登陆
        toLoginButton = (Button) v.findViewById(R.id.to_login_btn);
        toLoginButton.setOnClickListener(this);
        // Login starts unclickable, and only codeWatcher turns it on.
        toLoginButton.setClickable(false);

        // 接收intent数据
        regOnly = getIntent().getStringExtra("three.regOnly");
        regType = getIntent().getStringExtra("three.regType");
        imgUrl = getIntent().getStringExtra("three.imgUrl");
        regName = getIntent().getStringExtra("three.regName");
        regSex = getIntent().getStringExtra("three.regSex");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn:
                // An empty phone field yields "" here, which makes the request path end in
                // "send/sms/".
                sendSmsCode(phoneEdit.getText() == null ? "" : phoneEdit.getText().toString());
                break;
            case R.id.to_login_btn:
                // Sends whatever the fields hold now, together with the third-party values read
                // from the intent in initView.
                bindThirdParty(phoneEdit.getText().toString(), regOnly, regType, imgUrl, regName, regSex,
                        codeEdit.getText().toString());
                break;
            case R.id.search_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        getCodeButton.saveState();
        super.onDestroy();
    }

    /** 手机输入框监听事件 */
    private TextWatcher phoneWatcher = new TextWatcher() {
        // A reused copy of the phone text, refreshed on every afterTextChanged.
        String textTmp = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit disables the code button first, and afterTextChanged turns it back on only
            // when the new text qualifies.
            getCodeButton.setClickable(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            textTmp = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString();
            // Only exactly 11 characters reach the isMobileNO check; 10 digits, for example, leave
            // the button disabled and its background unchanged.
            if (!Utils.isEmpty(textTmp) && textTmp.length() == 11) {
                if (Utils.isMobileNO(textTmp)) {
                    getCodeButton.setClickable(true);
                    getCodeButton.setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
                }
            }
        }
    };

    /** 验证码输入框监听事件 */
    private TextWatcher codeWatcher = new TextWatcher() {
        String textTmp = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Editing the code field disables login; afterTextChanged enables it again for a code
            // of six or more characters.
            toLoginButton.setClickable(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            textTmp = codeEdit.getText() == null ? "" : codeEdit.getText().toString();
            if (!Utils.isEmpty(textTmp)) {
                // Codes of one to five characters leave login disabled; six or more enable it.
                if (textTmp.length() > 0 && textTmp.length() < 6) {
                } else {
                    toLoginButton.setClickable(true);
                    toLoginButton.setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
                }
            }
        }
    };

    // 发送验证码
    private void sendSmsCode(String phone) {
        // The path is stored under "api_url" and is also passed as the url argument itself.
        SortedMap<String, String> params = new TreeMap<String, String>();
        String url = "app/v1/account/send/sms/" + phone;
        params.put("api_url", url);

        OkHttpManager.postJson(url, params, false, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if (response.body() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject json = JSON.parseObject(body);
                            if (json == null) {
                                return;
                            }

                            // With no data nothing is shown; with data and success false, the
                            // server message goes into the error text.
                            Object data = json.get("data");
                            if (data == null) {

                            } else {
                                boolean isSucess = json.getBoolean("success");
                                if (isSucess) {
                                } else {
                                    // Only the text is set here; bindThirdParty is what toggles
                                    // loginText's visibility.
                                    loginText.setText(json.get("message").toString());
                                }
                            }
                        }
                    });
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 第三方登陆校验注册
     *
     * @param phone 手机号
     *
     * @param regOnly 三方登陆唯一标识
     *
     * @param regType 第三方类型
     *
     * @param imgUrl 头像
     *
     * @param nickName 昵称
     *
     * @param sex 性别
     *
     * @param smsCode 短信验证码
     */
    private void bindThirdParty(final String phone, String regOnly, String regType, String imgUrl, String nickName,
            String sex, String smsCode) {
        // Hides any earlier error before the new attempt; a failed response makes it visible
        // again.
        loginText.setVisibility(View.GONE);

        SortedMap<String, String> params = new TreeMap<String, String>();
        String url = "app/v1/account/threePart/binding/" + phone;
        params.put("api_url", url);

        // The third-party fields go out under server field names: regOnly as appId, regType as
        // appType and imgUrl as headImg.
        params.put("appId", regOnly);
        params.put("appType", regType);
        params.put("headImg", imgUrl);
        params.put("nickName", nickName);
        params.put("sex", sex);
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        // The device id from Utils is sent with each binding attempt.
        params.put("deviceId", Utils.getDeviceId(this));

        OkHttpManager.postJson(url, params, false, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and parsing happens on the main thread.
                final String body = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(body);
                        if (json == null) {
                            return;
                        }

                        // On success the message field carries the login token; it is stored and
                        // passed to loadUserInfo, so user info is requested only after a
                        // successful binding.
                        if (json.getBoolean("success")) {
                            // 将登录成功 之后的token保存
                            app.putPreference("jalsarex_token", json.get("message").toString());
                            loadUserInfo(phone, json.get("message").toString());
                        } else {
                            if (json.get("message") != null) {
                                loginText.setText(json.get("message").toString());
                                loginText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                // Closed after the runnable is queued; the string was already read, so the UI work
                // does not need the open body.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    private void loadUserInfo(final String phone, final String userToken) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // Uses the same empty-key path convention as the other getRequest calls shown.
        String url = "app/v1/userInfo/";
        params.put("", url);

        OkHttpManager.getRequest(this, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                // The raw body is logged before parsing.
                MyLog.d(tag, "response:" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        if (json == null) {
                            return;
                        }

                        Object data = json.get("data");

                        if (data == null) {
                            return;
                        }

                        // users.get(0) needs at least one user; an empty result returns here.
                        List<NewUser> users = Utils.getResults(NewBindPhoneActivity.this, json, NewUser.class);
                        if (users.isEmpty()) {
                            return;
                        }
                        // saveLoginUser receives the phone, the first user's nickname and avatar,
                        // and the token from the binding step; onLoginSuccess runs only when it
                        // returns true.
                        if (app.saveLoginUser(NewBindPhoneActivity.this, users, phone, users.get(0).getNickName(),
                                users.get(0).getHeadImg(), userToken)) {
                            onLoginSuccess(users);
                        }
                    }
                });
            }
        });
    }

    private void onLoginSuccess(List<NewUser> users) {
        // A userType of 3 maps to "0", and any other value, such as 1 or 2, maps to "1".
        if (users.get(0).getUserType() == 3) {
            app.setUserType("0");
        } else {
            app.setUserType("1");
        }

        TextView loginText = new TextView(this);
        ImageView loginImage = new ImageView(this);
        app.setNickName(users.get(0).getNickName());

        Utils.showToast("登录成功", this);
        // RESULT_OK tells the caller that binding and login finished before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

}
