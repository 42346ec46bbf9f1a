/*
 * Screen for changing the account password. The confirm button checks the three inputs locally,
 * and only when every check passes does it send the old and new passwords to the server. The reply
 * arrives on an OkHttp thread and is handed to the UI thread. There, success closes the screen
 * with a toast. Failure shows the server's message in the same text view used for local errors, or
 * sends the user to login when there is no message and the reply asks for login.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.ui.MyTextView;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.ClearEditText;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewUpdateActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private MyTextView messageText;
    private Button loginButton;
    private ClearEditText oldPasswordEdit,passwordEdit,repeatPasswordEdit;

    @Override
    public int getLayoutId() {
        return R.layout.act_new_update;
    }

    @Override
    public void initView(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        oldPasswordEdit = (ClearEditText) rootView.findViewById(R.id.old_password);
        passwordEdit = (ClearEditText) rootView.findViewById(R.id.password);
        repeatPasswordEdit = (ClearEditText) rootView.findViewById(R.id.repeat_password);
        loginButton = (Button) rootView.findViewById(R.id.log_in);
        loginButton.setOnClickListener(this);
        // messageText is the one place for both validation and server errors;
        // validateAndChangePassword makes it visible first and hides it only when every check
        // passes.
        messageText = (MyTextView) rootView.findViewById(R.id.login_txt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.log_in:
                // 修改密码
                validateAndChangePassword();
                break;

            case R.id.search_btn:
                finish();
                break;
        }
    }

    /**
     * 校验输入的密码,通过后提交修改
     */
    private void validateAndChangePassword() {
        // Shown up front so that the text of whichever check fails below is visible; it is hidden
        // again only in the final branch, right before the request.
        messageText.setVisibility(View.VISIBLE);
        String oldpassword = "";
        // Null text from a field is turned into an empty string, so the emptiness checks below
        // catch it instead of a null being dereferenced.
        if (oldPasswordEdit.getText() == null) {
            oldpassword = "";
        } else {
            oldpassword = oldPasswordEdit.getText().toString();
        }

        String newpassword = "";
        if (passwordEdit.getText() == null) {
            newpassword = "";
        } else {
            newpassword = passwordEdit.getText().toString();
        }
        String repeatpassword = "";
        if (repeatPasswordEdit.getText() == null) {
            repeatpassword = "";
        } else {
            repeatpassword = repeatPasswordEdit.getText().toString();
        }
        // Checks run in order and only the first failure is shown: old password present, old
        // length 6 to 12, new present, new length 6 to 12, confirmation present, confirmation
        // equal to the new one. For example, a five-character old password stops at the second
        // check even when the new fields are empty.
        if(Utils.isEmpty(oldpassword)){
            messageText.setText("请输入您的旧密码");
        }else if(oldpassword.length()<6||oldpassword.length()>12){
            messageText.setText("请输入6-12位的密码");
        }else if(Utils.isEmpty(newpassword)){
            messageText.setText("请输入您的新密码");
        }else if(newpassword.length()<6||newpassword.length()>12){

            messageText.setText("请输入6-12位的新密码");
        }else if(Utils.isEmpty(repeatpassword)){
            messageText.setText("请重复密码");
        }else if(!repeatpassword.equals(newpassword)){
            messageText.setText("两次输入的密码不一致");
        }else {
            messageText.setVisibility(View.GONE);
            // By this point the confirmation equals the new password, so the confirmation field's
            // text is the same value; the argument order is new password first, old password
            // second.
            requestPasswordChange(repeatPasswordEdit.getText().toString(),oldPasswordEdit.getText().toString());
        }
    }

    /**
     * 修改密码
     * @param newpassword
     * @param oldpassword
     */
    private void requestPasswordChange(String newpassword,String oldpassword){
        // TreeMap keeps the entries sorted by key, so they iterate as api_url, newPassword,
        // oldPassword whatever the insertion order.
        SortedMap<String,String> params = new TreeMap<String, String>();
        params.put("api_url","app/v1/account/password?");
        params.put("newPassword",newpassword);
        params.put("oldPassword",oldpassword);
        OkHttpManager.putJson("app/v1/account/password?", params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException arg1) {

            }

            @Override
            public void onResponse(final Call arg0, Response response) throws IOException {
                // The body is read fully into a string on the network thread, because the Runnable
                // below runs later on the UI thread and the body is closed at the end of this
                // method.
                final String responseBody = response.body().string();
                MyLog.d("resuponse",responseBody);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jObject = JSON.parseObject(responseBody);
                        if(jObject!=null) {
                            if (jObject.getBoolean("success")) {
                                Utils.showToast("修改成功", NewUpdateActivity.this);
                                finish();
                            } else {
                                messageText.setVisibility(View.VISIBLE);
                                // A non-empty server message takes precedence, and needLogin is
                                // checked only when there is none; getBooleanValue yields false
                                // for a missing key, and then only the error area is made visible
                                // again.
                                if(jObject.get("message")!=null&&!Utils.isEmpty(jObject.get("message").toString())){
                                    messageText.setText(jObject.get("message").toString());
                                }else {
                                    if(jObject.getBooleanValue("needLogin")){
                                        Utils.showToast("登录失效,请重新登录",NewUpdateActivity.this);
                                        redirectToLogin();
                                    }
                                }

                            }
                        }
                    }
                });
                // The close happens once the UI work has been posted, not after it runs; the
                // Runnable only uses the string that was already read.
                if (response.body() != null)
                    response.body().close();
            }
        });
    }
}
