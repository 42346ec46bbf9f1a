/*
 * Lets a logged-in user bind a new mobile number through three server calls in a fixed order. Each
 * valid edit of the number field triggers a registration check, which enables the get-code button
 * only for an unregistered number. That button requests an SMS code, and the code and number from
 * a successful reply are kept in sentCode and sentPhone. The verify button compares the typed code
 * and number against those two fields before it sends the bind request. On success the number is
 * saved locally, RESULT_OK is set and the screen closes, while the country zone is set from the
 * result of another activity.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.TimeButton;
import com.sina.weibo.sdk.utils.MD5;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as the click listener for all four buttons wired in initView, and onClick dispatches on the
 * view id.
 */
public class ValidateNewphoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton searchButton;
    private TextView userNameText;
    private TextView titleText;
    private TextView phoneZoneText;
    private Button zoneButton;
    private EditText phoneEdit;
    private EditText msgCodeEdit;
    private TimeButton getCodeButton;
    private TextView tipText;
    private TextView registerText;
    private Button verifyButton;
    /**
     * onActivityResult sets this to 1 for the +01 zone and 0 for the +86 zone.
     */
    private int countryIndex = 0;

    /**
     * Both stay null until a code request succeeds, so before that any non-empty typed code fails
     * the code comparison in verifyAndBindPhone.
     */
    private String sentCode;
    private String sentPhone;

    /**
     * Keeps the get-code button unclickable while the number is being edited and re-enables it
     * only for a number that passes validation.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        String lastPhone = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Because the button is disabled before every change, a number that becomes invalid
            // after an edit leaves the button off until afterTextChanged accepts it again.
            getCodeButton.setClickable(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

            lastPhone = phoneEdit.getText() == null ? "" : phoneEdit.getText()
                    .toString();

            tipText.setVisibility(View.VISIBLE);
            if (Utils.isEmpty(lastPhone)) {
                tipText.setText("请输入手机号码");
            } else if (lastPhone.length() == 11 && Utils.isMobileNO(lastPhone)) {
                tipText.setVisibility(View.GONE);
                tipText.setText("");
                getCodeButton.setClickable(true);
                // The button is enabled here before the reply arrives, and the asynchronous reply
                // from checkPhoneRegistered may turn it off again if the number is taken.
                checkPhoneRegistered(lastPhone);
            } else {
                tipText.setText("请输入有效的手机号");
            }
        }
    };


    @Override
    public void initView(View view) {
        searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        userNameText.setText("绑定新手机号");
        titleText = (TextView) view.findViewById(R.id.title_txt);
        titleText.setText("绑定您的新手机号");
        zoneButton = (Button) view.findViewById(R.id.go_to_location);
        zoneButton.setOnClickListener(this);
        phoneZoneText = (TextView) view.findViewById(R.id.phone_num_zone);
        registerText = (TextView) view.findViewById(R.id.register_txt);
        registerText.setVisibility(View.VISIBLE);
        phoneEdit = (EditText) view.findViewById(R.id.user_phone_num);
        msgCodeEdit = (EditText) view.findViewById(R.id.edit_msg);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        getCodeButton = (TimeButton) view.findViewById(R.id.get_code_btn);
        // Starts disabled so no code can be requested before the watcher has accepted a number.
        getCodeButton.setClickable(false);
        getCodeButton.setOnClickListener(this);
        tipText = (TextView) view.findViewById(R.id.verify_phone_text);
        verifyButton = (Button) view.findViewById(R.id.verify_btn);
        verifyButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fact_validate_phone;
    }

    /**
     * Posts the number and the given type flag, and onClick passes "0". A successful reply fills
     * sentCode and sentPhone, which verifyAndBindPhone later requires, while any other non-null
     * reply shows the server message in the tip line.
     */
    private void requestSmsCode(String userNq, String newUser) {
        final SortedMap<String, String> map = new TreeMap<String, String>();

        // the empty key carries the request path
        map.put("", "loginAction_registerMsgPhone.do?");
        map.put("myPhoneYtuw=", userNq);
        map.put("msgTypeJalsarex=", newUser);
        // The value is the MD5 hex digest of a fixed string, so it is the same on every request.
        map.put("msgType=", MD5.hexdigest("android3.0"));

        ApiTask task = new ApiTask(ValidateNewphoneActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.get("data") != null
                            && result.get("code").equals("000000")) {
                        // The msg field of the reply becomes the value that the user's typed code
                        // is later compared against.
                        sentCode = result.get("msg").toString();
                        // Reads the number field when the reply arrives and pairs the stored code
                        // with that number.
                        sentPhone = phoneEdit.getText().toString();
                    } else {
                        tipText.setText(result.get("msg").toString());
                    }
                }
            }
        };

        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);

    }

    /**
     * Asks the server whether the number is already a user name. A success reply with data hides
     * the tip and allows a code request. A reply carrying msg otherwise marks the number as taken
     * and disables the button, and a reply with neither shows a retry toast. A null result changes
     * nothing.
     */
    private void checkPhoneRegistered(String phone) {
        final SortedMap<String, String> map = new TreeMap<String, String>();

        // the empty key carries the request path
        map.put("", "loginAction_checkUsername.do?");
        map.put("musUser.userName=", phone);

        ApiTask task = new ApiTask(
                ValidateNewphoneActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.get("data") != null
                            && result.get("code").equals("000000")) {
                        tipText.setVisibility(View.GONE);
                        getCodeButton.setClickable(true);
                    } else if (result.get("msg") != null) {
                        getCodeButton.setClickable(false);
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText("该手机号已经被注册过");
                        Utils.showToast(result.get("msg").toString(),
                                ValidateNewphoneActivity.this);
                    } else {
                        Utils.showToast("未返回正确数据，请稍后重试",
                                ValidateNewphoneActivity.this);
                    }
                }
            }
        };
        // Runs without the progress indicator because it fires on every valid edit.
        task.setShowProgress(false);
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);

        task.setCache(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn:
                // A null field text is sent as an empty string.
                requestSmsCode(phoneEdit.getText() == null ? "" : phoneEdit
                        .getText().toString(), "0");
                break;
            case R.id.go_to_location:
                // onActivityResult checks for request code 0 to recognise the country picker's
                // answer.
                startActivityForResult(new Intent(ValidateNewphoneActivity.this, ChooseCuntryActivity.class), 0);
                break;
            case R.id.search_btn:
                finish();
                break;
            case R.id.verify_btn:
                verifyAndBindPhone();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // RESULT_OK selects the +01 zone and RESULT_FIRST_USER selects the +86 zone; any other
        // result code leaves the zone as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                countryIndex = 1;
                phoneZoneText.setText("+01");
                zoneButton.setText("美国");
            }
        } else if (resultCode == RESULT_FIRST_USER) {
            if (requestCode == 0) {
                countryIndex = 0;
                zoneButton.setText("中国");
                phoneZoneText.setText("+86");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order and stop at the first failure, each setting its own tip: empty number,
     * bad format, empty code, a code different from sentCode, and a number different from
     * sentPhone. Only when all of them pass is the tip hidden and the bind request sent with the
     * logged-in user's id.
     */
    private void verifyAndBindPhone() {
        String phone;
        if (phoneEdit.getText() == null)
            phone = "";
        else
            phone = phoneEdit.getText().toString();
        String msgVerfyCode;
        if (msgCodeEdit.getText() == null)
            msgVerfyCode = "";
        else
            msgVerfyCode = msgCodeEdit.getText().toString();

        tipText.setVisibility(View.VISIBLE);
        if (Utils.isEmpty(phone))
            tipText.setText("请输入手机号码");
        else if (phone.length() == 11 && Utils.isMobileNO(phone)) {
            // The code and number are compared only against the values from the last successful
            // code request. Changing the number after getting a code therefore fails the final
            // check until a new code arrives.
            if (Utils.isEmpty(msgVerfyCode))
                tipText.setText("请输入验证码");
            else if (!msgVerfyCode.equals(sentCode))
                tipText.setText("验证码不正确，请重新输入");
            else if (!phone.equals(sentPhone))
                tipText.setText("手机号码不正确，请确认后再操作");
            else {
                tipText.setVisibility(View.GONE);
                tipText.setText("");
                bindNewPhone(app.getLoginUserId(ValidateNewphoneActivity.this), phone);
            }
        } else {
            tipText.setText("手机号码格式不正确，请重新输入");
        }
    }

    /**
     * Sends the user id and the number as a GET request. On a success reply the number is saved
     * for the logged-in user through app.savePhone. The toast, RESULT_OK and finish happen only
     * when that save returns true, and any other reply leaves the screen open without a message.
     */
    private void bindNewPhone(int superId, final String phone) {
        final SortedMap<String, String> map = new TreeMap<String, String>();

        // the empty key carries the request path
        map.put("", "iosUser_registerThreeAge.do?");
        // Concatenating an empty string turns the int id into its decimal text; for example, 42
        // becomes "42".
        map.put("superId=", superId+"");
        map.put("phone=", phone);

        ApiTask task = new ApiTask(
                ValidateNewphoneActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    // A reply counts as success only when data is non-null and code is "000000",
                    // the same test the other two requests use.
                    if (result.get("data") != null
                            && result.get("code").equals("000000")) {
                        boolean str = app.savePhone(
                                ValidateNewphoneActivity.this, app.getLoginUserId(ValidateNewphoneActivity.this), phone);
                        System.out.println("123" + str);
                        if(str) {
                            Utils.showToast("成功绑定新手机号", ValidateNewphoneActivity.this);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }

        };
        task.setShowProgress(false);

        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);

    }

}
