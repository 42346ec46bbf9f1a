/*
 * Runs a password-reset screen. A watcher on the phone field enables the get-code button only for
 * an 11-digit number that passes Utils.isMobileNO. A shared watcher on the code and new-password
 * fields enables the submit button only when both pass local length rules. Submitting posts the
 * new password, phone, code and device id; on success the returned message is stored as the token,
 * the profile is loaded and saved, and the screen closes with RESULT_OK. The countdown button is
 * reset when a code is requested, reset again when the send fails, and saves its state in
 * onDestroy.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewResetActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton backButton;
    private ClearEditText phoneNumEdit;
    private ClearEditText checkNumEdit;
    private ClearEditText passwordEdit;
    private ClearEditText spareEdit;
    private Button loginButton;
    private TimeButton getCodeButton;
    private MyTextView messageText;

    @Override
    public int getLayoutId() {
        return R.layout.act_new_reset;
    }

    @Override
    public void initView(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        getCodeButton = (TimeButton)rootView.findViewById(R.id.get_code_btn);
        getCodeButton.setOnClickListener(this);
        // Starts unclickable; only phoneWatcher turns it on.
        getCodeButton.setClickable(false);
        phoneNumEdit = (ClearEditText) rootView.findViewById(R.id.phone_num);
        phoneNumEdit.addTextChangedListener(phoneWatcher);
        checkNumEdit = (ClearEditText) rootView.findViewById(R.id.check_num);
        checkNumEdit.addTextChangedListener(resetFormWatcher);
        passwordEdit = (ClearEditText) rootView.findViewById(R.id.password);
        passwordEdit.addTextChangedListener(resetFormWatcher);
        loginButton = (Button) rootView.findViewById(R.id.log_in);
        loginButton.setOnClickListener(this);
        // Starts unclickable; only resetFormWatcher turns it on.
        loginButton.setClickable(false);
        messageText = (MyTextView)rootView.findViewById(R.id.login_txt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.get_code_btn:
                // Resets the countdown with false before sending; the send response handler calls
                // it again with true when the server reports a failure.
                getCodeButton.resetCountdown(false);
                sendResetSmsCode(phoneNumEdit.getText().toString());
                break;
            case R.id.log_in:
                // Argument order is new password, phone, code, which matches resetPassword's
                // parameters rather than the field order on screen.
                resetPassword(passwordEdit.getText().toString(),phoneNumEdit.getText().toString(),checkNumEdit.getText().toString());

                break;
        }
    }
    /// 监听手机号输入框，手机号有效时才允许获取验证码
    private TextWatcher phoneWatcher = new TextWatcher() {
        // Holds the latest phone text and is overwritten on every afterTextChanged.
        String phone = "";

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            // Every edit disables the button first, and afterTextChanged turns it back on only for
            // a valid number. For example, deleting one digit from an 11-digit number leaves it
            // disabled.
            getCodeButton.setClickable(false);
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            phone = (phoneNumEdit.getText() == null) ? ""
                    : phoneNumEdit.getText().toString();
            if (!Utils.isEmpty(phone)&&(phone.length() == 11)&&Utils
                    .isMobileNO(phone)) {
                getCodeButton.setClickable(true);
                // Switches to the enabled-button background at the same time it becomes clickable.
                getCodeButton.setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
            }
        }
    };
    /// 监听验证码和新密码输入框，两者都有效时才允许提交重置
    private TextWatcher resetFormWatcher = new TextWatcher() {
        String code = "";
        String newPassword = "";

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            // As with the phone field, each edit disables submit until afterTextChanged passes
            // both fields again.
            loginButton.setClickable(false);
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // The message is shown on every edit and hidden only in the branch where both fields
            // are valid.
            messageText.setVisibility(View.VISIBLE);
            code = (checkNumEdit.getText() == null) ? ""
                    : checkNumEdit.getText().toString();
            newPassword = (passwordEdit.getText() == null) ? ""
                    : passwordEdit.getText().toString();
            if (Utils.isEmpty(code)){
              messageText.setText("请输入验证码");
            }else{
                // After the empty check this accepts codes of 1 to 6 characters.
                if (code.length()>=0&&code.length()<=6){
                    if (Utils.isEmpty(newPassword)){
                       messageText.setText("请输入新的密码");
                    }else{
                        // The limits are inclusive: "12345" shows the length message, and "123456"
                        // enables submit and hides the message.
                        if (newPassword.length()>=6&&newPassword.length()<=12){
                            messageText.setVisibility(View.GONE);
                            loginButton.setClickable(true);
                            loginButton.setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
                        }else{
                            messageText.setText("请输入6-12位的密码");
                        }
                    }
                }else{
                    messageText.setText("验证码错误，请重新输入");
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Saves the countdown state before the base teardown runs.
        getCodeButton.saveState();
        super.onDestroy();
    }

    /**
     * 发送验证码
     */
    private void sendResetSmsCode(final String phone){
        // The phone is appended to the forget-sms path, and that path is repeated under api_url.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("api_url","app/v1/account/send/sms/forget/"+phone);
        OkHttpManager.postJson("app/v1/account/send/sms/forget/"+phone, map, false, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                MyLog.d("response",responseBody);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObject = JSON.parseObject(responseBody);
                        if(responseObject!=null){
                            // A missing success value and a false one are both treated as a failed
                            // send.
                            if(responseObject.getBoolean("success")==null||responseObject.getBoolean("success")==false){

                                // Only when the server gives a message is it shown, the keyboard
                                // hidden and the countdown reset with true.
                                if(responseObject.get("message")!=null){
                                    messageText.setText(responseObject.get("message").toString());
                                    messageText.setVisibility(View.VISIBLE);
                                    hideSoftKeyboard(phoneNumEdit);
                                    getCodeButton.resetCountdown(true);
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
    /**
     * 重置密码
     */
    private void resetPassword(final String newPassword,final String phone,final String smsCode){

        // Sends api_url, newPassword, phone, smsCode and deviceId as sorted keys.
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("api_url", "app/v1/account/reset/pwd");
        map.put("newPassword",newPassword);
        map.put("phone",phone);
        map.put("smsCode",smsCode);
        map.put("deviceId", Utils.getDeviceId(this));
        OkHttpManager.postJson("app/v1/account/reset/pwd",map, false, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the sms request, a network failure here shows a reset-failed message on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText("重置失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject responseObject = JSON.parseObject(responseBody);
                        if (responseObject != null) {
                            if(responseObject.getBoolean("success")==true){
                                // On success the message is the token; it is saved to
                                // "jalsarex_token", and the phone number becomes the login name
                                // passed to loadUserInfo.
                                app.putPreference("jalsarex_token",responseObject.get("message").toString());
                                loadUserInfo(phone,responseObject.get("message").toString());
                                Utils.showToast("重置成功",NewResetActivity.this);
                            }else{
                                messageText.setVisibility(View.VISIBLE);
                                // A blank message falls back to the generic reset-failed text; any
                                // other message is shown as it is.
                                if (Utils.isEmpty(responseObject.get("message").toString())){
                                    messageText.setText("重置失败");
                                }else{
                                    messageText.setText(responseObject.get("message").toString());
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


        SortedMap<String, String> map = new TreeMap<>();
        // The profile request is built from this single map entry and sent through getRequest with
        // this activity as context.
        map.put("", "app/v1/userInfo/");
        OkHttpManager.getRequest(this, map, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                MyLog.d(tag, "response:" + responseBody);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseObject = JSON.parseObject(responseBody);
                        if (responseObject != null) {
                            if(responseObject.getBoolean("success")==true){
                                List<NewUser> users = Utils.getResults(NewResetActivity.this, responseObject, NewUser.class);
                                // Proceeds only with a non-empty user list and a successful
                                // saveLoginUser; the first user's nickname and head image are
                                // saved.
                                if(!users.isEmpty() && app.saveLoginUser(NewResetActivity.this,users,loginName,users.get(0).getNickName(),users.get(0).getHeadImg(),token)) {
                                    onLoginSuccess(users);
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
        // Setting RESULT_OK before finish tells the caller that the reset ended in a logged-in
        // state.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
