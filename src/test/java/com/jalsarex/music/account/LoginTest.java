/*
 * Drives the login screens against the test backend and checks what the app and backend end up
 * with. Each test starts with Host.backend() for fresh data. submit fills and presses the form
 * without waiting, login waits for the screen to close, and message reads the status text. Backend
 * data is read through b.read, as Host requires while the backend may be serving.
 */
package com.jalsarex.music.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewBindPhoneActivity;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.data.TLogins;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** log in by password or SMS code, third-party sign-in and bind phone; wrong password, empty phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Fills the login screen and presses the login button. */
    static NewLoginActivity submit(String phone, String password) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Returns without running the looper, so only checks done synchronously in the click are
        // visible yet.
        login.findViewById(R.id.log_in).performClick();
        return login;
    }

    /** Logs the user in through the login screen, as other jobs need. */
    static JalsarexApplication login(String phone, String password) throws Exception {
        final NewLoginActivity login = submit(phone, password);
        // Fails the calling test if the screen has not closed within 10 seconds.
        assertTrue(Host.waitFor(10000, login::isFinishing));
        return (JalsarexApplication) RuntimeEnvironment.getApplication();
    }

    static String message(NewLoginActivity login) {
        // login_txt is where the screen shows validation and server errors.
        return ((TextView) login.findViewById(R.id.login_txt)).getText().toString();
    }

    @Test
    public void passwordLoginKeepsTokenAndRecord() throws Exception {
        Backend b = Host.backend();
        JalsarexApplication app = login("13800000001", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The token stored in the app's preferences must be one the backend issued, mapped to user
        // 1.
        String token = app.getPreference("jalsarex_token");
        assertEquals(Integer.valueOf(1), b.read(() -> b.tokens.get(token)));
        TLogins record = app.getLoginRecord(app);
        assertEquals("13800000001", record.getUserphone());
        assertEquals(token, record.getMuslogtoken());
        // The request log must show the profile fetch that follows a successful login.
        assertTrue(b.read(() -> b.requests.toString().contains("GET app/v1/userInfo/")));
    }

    @Test
    public void smsLoginUsesTheCodeTheBackendSent() throws Exception {
        Backend b = Host.backend();
        final NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // Switches the form to code login before the phone is typed.
        login.findViewById(R.id.get_code_login).performClick();
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        login.findViewById(R.id.get_code_btn).performClick();
        // Waits until the backend has recorded a sent code; the first recorded code is the one
        // typed in.
        assertTrue(Host.waitFor(10000, () -> b.list("smsCodes").size() > 0));
        String code = b.read(() -> b.list("smsCodes").getJSONObject(0).getString("code"));
        ((EditText) login.findViewById(R.id.password)).setText(code);
        login.findViewById(R.id.log_in).performClick();
        assertTrue(Host.waitFor(10000, login::isFinishing));
        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        // User 2 is the account that phone belongs to in the backend data.
        assertEquals(2, app.getLoginUserId(app));
    }

    @Test
    public void weChatSignInBindsPhoneThenLogsInDirectly() throws Exception {
        Backend b = Host.backend();
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("unionid", "wx-42");
        profile.put("name", "微信用户");
        profile.put("gender", "男");
        // The third-party profile is set before the click, so the sign-in resolves to this
        // identity.
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, profile);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        login.findViewById(R.id.wechat_btn).performClick();
        final ShadowActivity shadow = shadowOf(login);
        final Intent[] next = new Intent[1];
        // An unbound identity makes the login screen open the bind-phone screen rather than
        // finish.
        assertTrue(Host.waitFor(10000, () -> (next[0] = shadow.getNextStartedActivity()) != null));
        final NewBindPhoneActivity bind = Robolectric.buildActivity(NewBindPhoneActivity.class, next[0]).setup().get();
        ((EditText) bind.findViewById(R.id.phone_num)).setText("13900000009");
        bind.findViewById(R.id.get_code_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> b.list("smsCodes").size() > 0));
        ((EditText) bind.findViewById(R.id.check_num)).setText(b.read(() -> b.list("smsCodes").getJSONObject(0).getString("code")));
        bind.findViewById(R.id.to_login_btn).performClick();
        assertTrue(Host.waitFor(10000, bind::isFinishing));
        // The bind screen reports success to its caller with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        JalsarexApplication app = (JalsarexApplication) RuntimeEnvironment.getApplication();
        assertEquals("13900000009", app.getPhone(app));
        // The nickname from the third-party profile is stored on the new backend user.
        assertEquals("微信用户", b.read(() -> b.find("users", "id", app.getLoginUserId(app)).getString("nickName")));
        // bound now: the next WeChat sign-in logs in at once
        app.logout(app);
        final NewLoginActivity again = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        again.findViewById(R.id.wechat_btn).performClick();
        // The identity is now bound, so the second sign-in closes the login screen without the
        // bind step.
        assertTrue(Host.waitFor(10000, again::isFinishing));
        assertTrue(app.isLoggedIn(app));
        // Cleared so later tests run without this identity.
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void wrongPasswordAndEmptyPhoneAreShown() throws Exception {
        Host.backend();
        final NewLoginActivity wrong = submit("13800000001", "654321");
        // The wrong-credentials text arrives after the backend replies, so the test waits for it,
        // and the screen stays open.
        assertTrue(Host.waitFor(10000, () -> "用户名或密码错误".equals(message(wrong))));
        assertTrue(!wrong.isFinishing());
        // The empty-phone check is read without waiting, so it must happen inside the click before
        // any request.
        assertEquals("请输入手机号", message(submit("", "123456")));
    }
}
