package com.jalsarex.music.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MUSUser;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.entity.dao.TLoginDao;
import com.jalsarex.music.fragment.DynamicFragment;
import com.jalsarex.music.fragment.NewMineFragment;
import com.jalsarex.music.utils.FastBlurUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.ClearEditText;
import com.jalsarex.music.widget.TimeButton;
import com.sina.weibo.sdk.utils.MD5;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Login screen supporting password login and SMS-code login. Password login posts to the new
 * account API, stores the returned token and then loads the user profile. Code login checks the
 * typed code against the value saved when the code was requested, then calls the legacy endpoint.
 * Both paths end in loadUserInfo, which saves the user through the application object and, on
 * success, sets user type, nickname and login flag, refreshes two pager fragments and closes. The
 * "jalsarex_token" preference is the shared link: loginByPassword writes it and loadUserInfo reads
 * it. The code-request button is enabled only while the username field holds a valid 11-digit
 * mobile number.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView msg;
    private ImageButton search;
    private Button log_in;
    private Button go_to_register;
    private TextView loginText;
    private ImageView layout_bg;
    private List<NewUser> Users;
    private ClearEditText username;
    private ClearEditText password;
    private Button missing_pwd;
    private Button get_code_btn;
    /**
     * Number the last code was requested for; code login requires the typed username to still
     * equal it.
     */
    private String phone;
    private Button get_code_login;
    private TextView login_layout_txt;
    private TimeButton getCodeBtn;
    /**
     * Switches validateAndLogin between the password and code paths; set only by the code-login
     * toggle.
     */
    private boolean iscodelogin;
    /**
     * Holds the "msg" value from a successful code request, which code login compares against the
     * typed code.
     */
    private String getMobile;
    private String deviceId;

    @Override
    public int getLayoutId() {
        return R.layout.fact_login;
    }

    @Override
    public void initView(View view) {
        search = (ImageButton) view.findViewById(R.id.search_btn);
        msg = (TextView) view.findViewById(R.id.user_name);
        msg.setText("登 录");
        getCodeBtn = (TimeButton) view.findViewById(R.id.get_code_btn);
        getCodeBtn.setOnClickListener(this);
        // Disabled until the text watcher sees a valid mobile number.
        getCodeBtn.setClickable(false);
        username = (ClearEditText) view.findViewById(R.id.username);
        username.addTextChangedListener(watcher);
        password = (ClearEditText) view.findViewById(R.id.password);
        go_to_register = (Button) view.findViewById(R.id.go_to_register);

        log_in = (Button) view.findViewById(R.id.log_in);

        loginText = (TextView) view.findViewById(R.id.login_text);
        missing_pwd= (Button) view.findViewById(R.id.missing_pwd);

        layout_bg= (ImageView) view.findViewById(R.id.layout_bg);


        TLoginDao dao=new TLoginDao(this);
        // Prefills the username with the phone of the record findlogin(2) returns, but only when
        // the DAO has at least one stored row.
        if(dao.find()!=null&&dao.find().size()>0)
            username.setText(""+dao.findlogin(2).getUserphone());

        search.setOnClickListener(this);
        log_in.setOnClickListener(this);
        go_to_register.setOnClickListener(this);
        missing_pwd.setOnClickListener(this);

        iscodelogin = false;

        setBlurredBackground();
        get_code_login= (Button) view.findViewById(R.id.get_code_login);
        get_code_login.setOnClickListener(this);
        login_layout_txt= (TextView) view.findViewById(R.id.login_layout_txt);

        deviceId = Utils.getDeviceId(this);

    }

    @Override
    protected void onResume() {
        // Closes the screen when the application already reports a logged-in user, such as when
        // returning from registration after that flow logs in.
        if(app.isLoggedIn(this))
            finish();
        super.onResume();
    }

    // Blurred background image
    private void setBlurredBackground() {
        try {
            // Downscales to an eighth per side before blurring to cut the work; a 1080x1920 image
            // becomes 135x240 and is then blurred with radius 4. Any error, including
            // out-of-memory, just leaves the background unset.
            Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.icon_bg_login);
            // 被处理的Bitmap
            Bitmap blurBitmap = FastBlurUtil.doBlur(Bitmap.createScaledBitmap(bmp,
		    bmp.getWidth()/8, bmp.getHeight()/8, false), 4, true);
            layout_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout_bg.setImageBitmap(blurBitmap);

        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.log_in:
                validateAndLogin();
                break;
            case R.id.go_to_register:
                Intent intet = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intet);
                break;
            case R.id.missing_pwd:
                Intent intent = new Intent(LoginActivity.this, ResetActivity.class);
                startActivity(intent);
                break;
            case R.id.get_code_btn:
                // Type "0" is passed through as the message type of the code request.
                requestCode((username.getText()==null?"":username.getText().toString()),"0");
                break;
            case R.id.get_code_login:
                // Reuses the password field to hold the code, with visible text, and shows the
                // countdown code button in place of this toggle.
                login_layout_txt.setText("验证码登录");
                get_code_login.setVisibility(View.GONE);
                getCodeBtn.setVisibility(View.VISIBLE);
                password.setText("");
                password.setHint("请输入验证码");
                password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  //设置输入格式
                iscodelogin=true;
                break;
        }
    }

    private void requestCode(final String mobile, String type) {
        SortedMap<String, String> paramsMap = new TreeMap<String, String>();
        // TreeMap keeps keys sorted, so the empty key holding the endpoint path always sorts
        // first; the other keys carry their own "=".
        paramsMap.put("", "loginAction_registerMsgPhone.do?");
        paramsMap.put("myPhoneYtuw=", mobile);
        paramsMap.put("msgTypeJalsarex=",type);
        // Sends the MD5 hex digest of a fixed string rather than the string itself.
        paramsMap.put("msgType=", MD5.hexdigest("android3.0"));

        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if (object != null) {
                    // Success needs a non-null "data" and code "000000"; only then are the
                    // expected code and its phone number recorded.
                    if (object.get("data") != null && object.get("code").equals("000000")) {
                        getMobile = object.get("msg").toString();
                        phone=username.getText().toString();
                    } else {
                        loginText.setText(object.get("msg").toString());
                    }
                }
            }
        };
        apiTask.setHttpMethod("POST");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, paramsMap);
    }



    private void validateAndLogin() {
        String user_id = username.getText() == null ? "" : username.getText().toString();
        String pass_word = password.getText() == null ? "" : password.getText().toString();
        loginText.setVisibility(View.VISIBLE);
        // Checks run in order and stop at the first failure, so the minimum length of 6 also
        // applies to a code; for example, a 4-character code stops at the length message.
        if (Utils.isEmpty(user_id)) {
            loginText.setText("请输入用户名");
        }else if (iscodelogin&&Utils.isEmpty(pass_word)) {
            loginText.setText("验证码不能为空");
        } else if (Utils.isEmpty(pass_word)) {
            loginText.setText("请输入密码");
        } else if (pass_word.length() < 6) {
            loginText.setText("密码位数小于6");
        }else if (iscodelogin&&Utils.isEmpty(pass_word)) {
            loginText.setText("请输入验证码");
        }else if (iscodelogin&&!pass_word.equals(getMobile)) {
            loginText.setText("验证码不正确，请重新输入");
        }else if (iscodelogin&&!user_id.equals(phone)) {
            loginText.setText("手机号码不正确，请确认后再操作");
        } else if (!Utils.isValidTagAndAlias(pass_word)) {
            loginText.setText("只能是数字、英文字母和*_等字符");
        } else {
            loginText.setText("");
            loginText.setVisibility(View.GONE);
            TLoginDao t=new TLoginDao(this);
            // A stored record from islogin with flag 1 counts as already logged in, and the screen
            // closes without any request.
            if(t.islogin(username.getText().toString(),1)==null) {
                if (iscodelogin) {
                    loginByCode(username.getText().toString(), password.getText().toString());
                }else {
                    loginByPassword(username.getText().toString(), password.getText().toString());
                }
            }else {
                loginText.setText("当前用户已是登录状态，无需再进行登录操作");
                loginText.setVisibility(View.VISIBLE);
                finish();
            }
        }
    }

    //登录
    private void loginByCode(final String username, String password) {
        loginText.setVisibility(View.GONE);
        SortedMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("", "loginAction_loginByCheckPhone.do?");
        paramsMap.put("musUser.userName=", username);
        paramsMap.put("musUser.userUser=", password);

        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if (object != null) {
                    // Success also needs at least one MUSUser parsed from the response; then the
                    // username is stored and the profile is loaded.
                    if (object.get("data") != null && object.get("code").equals("000000")) {
                        if (Utils.getResults(LoginActivity.this, object, MUSUser.class).size()>0) {
                            app.setUserName(username);
                            loadUserInfo(username);
                        }
                        else {
                            loginText.setText("登录出现问题，请重试");
                            loginText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Server messages appear only when the application allows it and "msg" is
                        // present; otherwise a failed login shows nothing.
                        if (app.isShowMessage()&&object.get("msg")!=null) {
                            loginText.setText(object.get("msg").toString());
                            loginText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, paramsMap);
        apiTask.setCache(false);
    }

    private void loginByPassword(final String username, final String password) {
        loginText.setVisibility(View.GONE);

        // The device id is saved before the request, so it is stored whether or not login
        // succeeds.
        app.putPreference("device_id", deviceId);

        SortedMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("api_url", "app/v1/account/password/login?");
        paramsMap.put("loginName", username);
        paramsMap.put("password", password);
        paramsMap.put("deviceId", deviceId);

        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if (object != null) {
                    // On success the token comes from the "message" field and must be stored
                    // before loadUserInfo, which reads it back from preferences.
                    if (object.getBoolean("success")) {
                        app.putPreference("jalsarex_token", object.get("message").toString());
                        loadUserInfo(username);
                    } else {
                        if (app.isShowMessage()&&object.get("msg")!=null) {
                            loginText.setText(object.get("msg").toString());
                            loginText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        apiTask.setHttpNewAPI("NEW");
        apiTask.setHttpMethod("POST");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, paramsMap);
        apiTask.setCache(false);
    }

    //加载用户信息
    private void loadUserInfo(final String username) {
        SortedMap<String, String> paramsMap = new TreeMap<String, String>();
        // Profile request with progress hidden; onLoginSuccess runs only if "data" is present, at
        // least one user parses and saveLoginUser returns true, otherwise nothing further happens.
        paramsMap.put("", "app/v1/userInfo/");

        ApiTask apiTask = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if (object != null) {
                    if (object.get("data") != null) {
                        Users = Utils.getResults(LoginActivity.this, object, NewUser.class);
                        if (Users.size() > 0 && app.saveLoginUser(LoginActivity.this, Users, username, Users.get(0).getNickName(), Users.get(0).getHeadImg(), app.getPreference("jalsarex_token")))
                            onLoginSuccess(Users);
                    }
                }
            }
        };
        apiTask.setShowProgress(false);
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, paramsMap);
        apiTask.setCache(false);
    }

    private void onLoginSuccess(List<NewUser> Users) {
        // User type 3 maps to "0"; every other type maps to "1".
        if (Users.get(0).getUserType() == 3) {
            app.setUserType("0");
        } else {
            app.setUserType("1");
        }
        TextView hello = new TextView(this);
        ImageView navi = new ImageView(this);
        // Throwaway views are passed only to satisfy the signature; nothing on this screen shows
        // them.
        app.startLocationUpdates(hello, navi, 0);
        app.setNickName(Users.get(0).getNickName());
        app.putPreference("login_token", "LOGINED");
        // Passes the numeric user id, not the login name, to the fragments.
        refreshFragments(Users.get(0).getId()+"");
        Utils.showToast("登录成功", this);
        finish();
    }

    //改变用户登录状态刷新fragment（改变用户id）
    public void refreshFragments(String usernum) {
        // Assumes positions 2 and 3 of fragments6 hold DynamicFragment and NewMineFragment; the
        // casts throw otherwise.
        if (MainViewPager.fragments6 != null) {
            ((NewMineFragment) MainViewPager.fragments6.get(3)).loadAllNum("7", usernum+"");
            ((DynamicFragment) MainViewPager.fragments6.get(2)).loadLikes(usernum, usernum, "7");
        }
    }



    /**
     * Gates the code-request button: any edit disables it first, and afterTextChanged re-enables
     * it only for an 11-character number that Utils.isMobileNO accepts.
     */
    private TextWatcher watcher = new TextWatcher() {
        // A field of the watcher itself, separate from the activity's phone field, which
        // requestCode sets.
        String phone="";
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            getCodeBtn.setClickable(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            phone=(username.getText()==null?"":username.getText().toString());
            loginText.setVisibility(View.VISIBLE);
            if (Utils.isEmpty(phone)) {
                loginText.setText("请输入手机号码");
            } else if (phone.length() != 11||!Utils.isMobileNO(phone)) {
                loginText.setText("请输入有效的手机号");
            } else {
                loginText.setVisibility(View.GONE);
                loginText.setText("");
                getCodeBtn.setClickable(true);
            }
        }
    };

}
