/*
 * Runs a two-stage phone registration screen, and one click handler routes the back, next,
 * get-code and register buttons. The next button checks the phone number and reveals the hidden
 * code/password layout, while back collapses that layout before it closes the screen. Registration
 * checks the code, both passwords, the nickname and the protocol box locally, then posts to the
 * register endpoint. On success the response message is stored as the token and used to load the
 * user profile, which is saved before the screen finishes with RESULT_OK. OkHttp callbacks arrive
 * off the UI thread, so each view update is posted through runOnUiThread.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its visibility is the screen's stage flag: VISIBLE means the second stage is showing, and
     * onClick reads it to decide what back does.
     */
    private LinearLayout checkNumLayout;

    private ImageButton backButton;
    private ClearEditText phoneNumEdit;
    private Button toNextButton;
    private Button registerButton;
    private CheckBox protocolCheck;
    private TimeButton getCodeButton;
    private ClearEditText checkNumEdit;
    private ClearEditText passwordEdit;
    private ClearEditText repeatPasswordEdit;
    private ClearEditText nickNameEdit;
    /**
     * Message line for the phone stage; checkPhoneNumber makes it visible before choosing a
     * message.
     */
    private MyTextView loginText;

    /**
     * Message line for the second stage, used both by local validation and by server replies from
     * the sms and register requests.
     */
    private MyTextView registerText;

    @Override
    public int getLayoutId() {
        return R.layout.act_new_register;
    }

    /**
     * Resolves every view from the inflated root; only the four buttons get listeners, and the
     * edit fields are read at click time.
     */
    @Override
    public void initView(View rootView) {
        // The back arrow uses the search_btn id, which is the id onClick switches on for going
        // back.
        backButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        phoneNumEdit = (ClearEditText) rootView.findViewById(R.id.phone_num);
        toNextButton = (Button) rootView.findViewById(R.id.to_next_btn);
        toNextButton.setOnClickListener(this);
        registerButton = (Button) rootView.findViewById(R.id.to_register_btn);
        registerButton.setOnClickListener(this);
        checkNumLayout = (LinearLayout)rootView.findViewById(R.id.check_num_layout);
        protocolCheck = (CheckBox)rootView.findViewById(R.id.check_user_protocol);
        getCodeButton = (TimeButton)rootView.findViewById(R.id.get_code_btn);
        getCodeButton.setOnClickListener(this);
        checkNumEdit = (ClearEditText)rootView.findViewById(R.id.check_num);
        passwordEdit = (ClearEditText)rootView.findViewById(R.id.password);
        repeatPasswordEdit = (ClearEditText)rootView.findViewById(R.id.repeat_password);
        nickNameEdit = (ClearEditText)rootView.findViewById(R.id.register_nick_name);
        loginText = (MyTextView)rootView.findViewById(R.id.login_txt);
        registerText = (MyTextView)rootView.findViewById(R.id.register_txt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
               // Back first closes the code/password stage if it is open, so one press returns to
               // the phone step and a second press finishes the activity.
               if (checkNumLayout.getVisibility() == View.VISIBLE){
                   checkNumLayout.setVisibility(View.GONE);
               }else{
                   finish();
               }
                break;
            case R.id.to_next_btn:
                checkPhoneNumber();
                break;
            case R.id.to_register_btn:
                validateAndRegister();
                break;
            case R.id.get_code_btn:
                // Reads the phone field at click time and passes its text unchanged to the sms
                // request.
                sendSmsCode(phoneNumEdit.getText().toString());
                break;
        }
    }

    private void checkPhoneNumber() {
        // Starts as "" so a null Editable is handled as empty input.
        String phoneNum = "";

        if (phoneNumEdit.getText() != null){
            phoneNum = phoneNumEdit.getText().toString();
        }
        // Shown before any branch; the valid-number branch sets no text, so the label keeps
        // whatever it last held.
        loginText.setVisibility(View.VISIBLE);
        if (Utils.isEmpty(phoneNum)) {//输入的不能为空
            loginText.setText("请输入手机号");
        } else {
            // Both tests must pass: a 10-digit string fails on length before Utils.isMobileNO
            // runs, and an 11-digit string is then checked by Utils.isMobileNO.
            if ((phoneNum.length() == 11) && Utils.isMobileNO(phoneNum)) {
               checkNumLayout.setVisibility(View.VISIBLE);
            } else {
                loginText.setText("请输入有效的手机号码");
            }
        }
    }
    private void sendSmsCode(String phone){
        // The phone is appended to the path, and the same path is also sent under the api_url key;
        // a TreeMap keeps the keys in sorted order.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("api_url","app/v1/account/send/sms/"+phone);
        OkHttpManager.postJson("app/v1/account/send/sms/"+phone, map, false, new Callback() {
            // Network failures are ignored here, so nothing appears on screen.
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the OkHttp thread, and the runnable uses that
                // copy rather than the response.
                final String responseBody = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObject = JSON.parseObject(responseBody);
                        if (responseObject != null) {
                            // The UI changes only when success is false; a successful send leaves
                            // the screen as it was.
                            if (!responseObject.getBoolean("success")){
                                registerText.setText(responseObject.get("success").toString());
                            }
                        }
                    }
                });
                // Closes the body after the UI work is posted, which is fine because its content
                // has already been read into responseBody.
                if (response.body() != null) {
                    response.body().close();
                }

            }
        });
    }

    /**
     * Checks run in a fixed order and the first failure sets the message: code, password, repeat
     * password, match, nickname, protocol box. For example, with code "1234", password "abc123"
     * and repeat "abc124", the lengths pass and the mismatch message is shown.
     */
    private void validateAndRegister(){

        registerText.setVisibility(View.VISIBLE);
        String checkNum = "";
        String password = "";
        String repeatPassword = "";
        String nickName = "";

        if (checkNumEdit.getText() != null){
            checkNum = checkNumEdit.getText().toString();
        }
        if (passwordEdit.getText() != null){
            password = passwordEdit.getText().toString();
        }
        if (repeatPasswordEdit.getText() != null){
            repeatPassword = repeatPasswordEdit.getText().toString();
        }
        if (nickNameEdit.getText() != null){
            nickName = nickNameEdit.getText().toString();
        }
        if (Utils.isEmpty(checkNum)){//输入的不能为空
            registerText.setText("请输入验证码");
        } else {
            // After the empty check this accepts codes of 1 to 6 characters; a 7-character code
            // shows the code-error message.
            if (checkNum.length() >= 0 && checkNum.length() <= 6){
                if (Utils.isEmpty(password)){
                    registerText.setText("请输入密码");
                }else{
                    // The length limits are inclusive: "12345" (5) is rejected, and "123456" (6)
                    // and a 12-character password are accepted.
                    if (password.length() >= 6 && password.length() <= 12){
                        if (Utils.isEmpty(repeatPassword)){
                            registerText.setText("请确认您的密码");
                        }else{
                            if (repeatPassword.length() >= 6 && repeatPassword.length() <= 12){
                                if (!repeatPassword.equals(password)){
                                    registerText.setText("两次输入的密码不一致");
                                }else{
                                    if (Utils.isEmpty(nickName)){
                                        registerText.setText("请输入昵称");
                                    }else if (!protocolCheck.isChecked()){
                                        registerText.setText("请阅读并同意用户协议");
                                    }else{
                                        // Re-reads all four fields, including the phone field, and
                                        // passes them in the order loginName, password, nickName,
                                        // smsCode.
                                        registerAccount(phoneNumEdit.getText().toString(),passwordEdit.getText().toString(),nickNameEdit.getText().toString(),checkNumEdit.getText().toString());
                                    }

                                }
                            }else{
                                registerText.setText("请输入6-12位的密码");
                            }


                        }
                    }else{
                        registerText.setText("请输入6-12位的密码");
                    }
                }
            }else{
                registerText.setText("验证码错误，请重新输入");
            }

        }
    }
    private void registerAccount(final String loginName, final String password,final String nickName,final String smsCode){
        // The request carries api_url plus the account fields and this device's id.
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("api_url", "app/v1/account/register");
        map.put("loginName",loginName);
        map.put("password",password);
        map.put("nickName",nickName);
        map.put("smsCode",smsCode);
        map.put("deviceId", Utils.getDeviceId(this));
        OkHttpManager.postJson("app/v1/account/register",map, false, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObject = JSON.parseObject(responseBody);
                        if (responseObject != null) {
                            // On success the message field carries the token; it is written to the
                            // "jalsarex_token" preference and also passed to loadUserInfo.
                            if(responseObject.getBoolean("success")==true){
                                app.putPreference("jalsarex_token",responseObject.get("message").toString());
                                loadUserInfo(loginName,responseObject.get("message").toString());
                                Utils.showToast("注册成功",NewRegisterActivity.this);
                            }else{
                                registerText.setVisibility(View.VISIBLE);
                                // A blank server message falls back to a generic failure text.
                                if (Utils.isEmpty(responseObject.get("message").toString())){
                                    registerText.setText("注册失败");
                                }else{
                                    // The server's "user name exists" text is replaced with a
                                    // phone-already-registered message; any other message is shown
                                    // as it is.
                                    if (responseObject.get("message").toString().equals("用户名已存在")){
                                        registerText.setText("该手机号码已经注册");
                                    }else{
                                        registerText.setText(responseObject.get("message").toString());
                                    }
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
    /*
    获取用户登录信息
     */
    private void loadUserInfo(final String loginName,final String token) {


        // The profile request is built from this single map entry and sent through getRequest with
        // this activity as context.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("", "app/v1/userInfo/");
        OkHttpManager.getRequest(this, map, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                // Logs the raw profile response under the activity's tag before parsing.
                MyLog.d(tag, "response:" + responseBody);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObject = JSON.parseObject(responseBody);
                        if (responseObject != null) {
                            if(responseObject.getBoolean("success")==true){
                                // The profile list is parsed only when a data field is present.
                                if(responseObject.get("data")!=null){
                                    List<NewUser> users = Utils.getResults(NewRegisterActivity.this, responseObject, NewUser.class);
                                    // onLoginSuccess runs only if at least one user came back and
                                    // saveLoginUser reports success; the first user's nickname and
                                    // head image are saved with the login name and token.
                                    if(!users.isEmpty() && app.saveLoginUser(NewRegisterActivity.this,users,loginName,users.get(0).getNickName(),users.get(0).getHeadImg(),token)) {
                                        onLoginSuccess(users);
                                    }
                                }
                            }
                        }
                    }
                });



            }

        });

    }
    /*
登录成功
 */
    private void onLoginSuccess(List<NewUser> users) {

        // User type 3 maps to app type "0", and every other type maps to "1".
        if (users.get(0).getUserType() == 3) {
            app.setUserType("0");
        } else {
            app.setUserType("1");
        }

        TextView userNameText = new TextView(this);
        ImageView addressImageView = new ImageView(this);
        app.setNickName(users.get(0).getNickName());
        Utils.showToast("登录成功", this);
        // RESULT_OK is set before finish so the caller can tell that registration ended logged in.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
