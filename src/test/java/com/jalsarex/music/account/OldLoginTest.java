/*
 * Robolectric tests that drive the older account screens against a test backend from
 * Host.backend(). Each test walks screen to screen with next(), which checks the started intent
 * and builds the target activity from it, then checks toasts, on-screen text and the backend's
 * stored rows. SMS codes come through code(), which reuses PasswordTest and waits for the screen's
 * latest dialog to close.
 */
package com.jalsarex.music.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewMineActivity;
import com.jalsarex.music.activity.ChooseCuntryActivity;
import com.jalsarex.music.activity.EditProfileActivity;
import com.jalsarex.music.activity.LoginActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RegisterActivity;
import com.jalsarex.music.activity.ValidatephoneActivity;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** the older login, register and third-party sign-in, from the mine page when not logged in. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {

    /**
     * Consumes the next started intent, asserts it targets the expected class, and builds that
     * activity from the same intent through its full setup lifecycle.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The sms code the backend sent, once the screen has its answer. */
    static String code(Activity screen, Backend b) throws Exception {
        // PasswordTest.code supplies the code the backend sent for this screen.
        String code = PasswordTest.code(screen, b);
        final Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 10 s for the latest dialog to stop showing before the code is returned for
        // typing.
        assertTrue(Host.waitFor(10000, () -> !progress.isShowing()));
        return code;
    }

    @Test
    public void phoneLoginFromTheMinePage() throws Exception {
        Backend b = Host.backend();
        NewMineActivity mine = Robolectric.buildActivity(NewMineActivity.class).setup().get();
        mine.findViewById(R.id.edit_personal_page_btn).performClick();
        // Editing the profile while logged out only shows a toast and moves on to the sign-in
        // chooser.
        assertEquals("您还未登录，请登录后进行操作", ShadowToast.getTextOfLatestToast());
        WeChatLoginActivity choose = next(mine, WeChatLoginActivity.class);
        choose.findViewById(R.id.phone_btn).performClick();
        final LoginActivity login = next(choose, LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("abcdeg");
        login.findViewById(R.id.log_in).performClick();
        final TextView message = (TextView) login.findViewById(R.id.login_text);
        // A wrong password "abcdeg" first leaves the screen open with the error text; the correct
        // "abcdef" is tried next.
        assertTrue(Host.waitFor(10000, () -> "用户名或密码错误".equals(message.getText().toString())));
        ((EditText) login.findViewById(R.id.password)).setText("abcdef");
        login.findViewById(R.id.log_in).performClick();
        assertTrue(Host.waitFor(10000, login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        JalsarexApplication app = (JalsarexApplication) login.getApplication();
        // The app's current login record must now hold the backend user id 2.
        assertEquals(2, app.getLoginUserId(app));
        // The token saved under "jalsarex_token" has to map to user 2 in the backend's token
        // table, read on the backend side.
        assertEquals(Integer.valueOf(2), b.read(() -> b.tokens.get(app.getPreference("jalsarex_token"))));
    }

    @Test
    public void registerLogsInAndOpensTheProfile() throws Exception {
        Backend b = Host.backend();
        WeChatLoginActivity choose = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();
        choose.findViewById(R.id.auto_registion_txt).performClick();
        final RegisterActivity reg = next(choose, RegisterActivity.class);
        PasswordTest.type(reg, R.id.user_phone_num, "13700000008");
        PasswordTest.type(reg, R.id.edit_password, "pass888");
        PasswordTest.type(reg, R.id.reedit_password, "pass888");
        // The code is fetched only after phone and both password fields are filled.
        PasswordTest.type(reg, R.id.edit_msg, code(reg, b));
        reg.findViewById(R.id.register_in).performClick();
        assertTrue(Host.waitFor(10000, reg::isFinishing));
        // The backend row for the new phone holds the password exactly as typed.
        assertEquals("pass888", b.read(() -> b.find("users", "phone", "13700000008").getString("password")));
        next(reg, EditProfileActivity.class);
    }

    @Test
    public void weChatSignInBindsPhoneThenLogsIn() throws Exception {
        Backend b = Host.backend();
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("unionid", "wx-43");
        profile.put("name", "老微信");
        // A fake WeChat profile with a union id and nickname stands in for the sign-in result.
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, profile);
        WeChatLoginActivity choose = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();
        choose.findViewById(R.id.wechat_login_in).performClick();
        // Sign-in is asynchronous, so this waits until some activity has been started before
        // taking it.
        assertTrue(Host.waitFor(10000, () -> shadowOf(choose).peekNextStartedActivity() != null));
        final ValidatephoneActivity bind = next(choose, ValidatephoneActivity.class);
        PasswordTest.type(bind, R.id.user_phone_num, "13900000010");
        PasswordTest.type(bind, R.id.edit_msg, code(bind, b));
        bind.findViewById(R.id.verify_btn).performClick();
        assertTrue(Host.waitFor(10000, bind::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The WeChat nickname is copied to the user row created for the bound phone.
        assertEquals("老微信", b.read(() -> b.find("users", "phone", "13900000010").getString("nickName")));
        // bound now: the next sign-in, here or on the welcome-back screen, logs in at once
        final WeChatLoginActivity again = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();
        again.findViewById(R.id.wechat_login_in).performClick();
        assertTrue(Host.waitFor(10000, again::isFinishing));
        JalsarexApplication app = (JalsarexApplication) again.getApplication();
        // This value forces the welcome-back screen to run a fresh login.
        app.putPreference("login_token", "NOTLOGINED"); // as the welcome-back screen's close leaves it
        final WelcomeBackActivity back = Robolectric.buildActivity(WelcomeBackActivity.class,
                new Intent().putExtra("LoginType", "1")).setup().get();
        assertEquals("老微信", ((TextView) back.findViewById(R.id.user_nick)).getText().toString());
        back.findViewById(R.id.wechat_login_in).performClick();
        assertTrue(Host.waitFor(10000, back::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // After a successful login the flag reads "LOGINED".
        assertEquals("LOGINED", app.getPreference("login_token"));
        // The fake profile is cleared so later tests start without a WeChat sign-in.
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
    }

    @Test
    public void backingOutOfTheCountryPickerKeepsTheCountry() throws Exception {
        Host.backend();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView country = (TextView) reg.findViewById(R.id.go_to_location);
        // Picks row 2, then backs out via search_btn, then row 1: the label reads 美国, stays 美国,
        // then becomes 中国.
        for (int pick : new int[]{2, -1, 1}) {
            country.performClick();
            Intent asked = shadowOf(reg).getNextStartedActivity();
            ChooseCuntryActivity chooser = Robolectric.buildActivity(ChooseCuntryActivity.class, asked).setup().get();
            if (pick < 0) {
                chooser.findViewById(R.id.search_btn).performClick();
            } else {
                ListView countries = (ListView) chooser.findViewById(R.id.setting_list);
                countries.performItemClick(null, pick, pick);
            }
            // The chooser's result code is fed back to the register screen with no data intent.
            shadowOf(reg).receiveResult(asked, shadowOf(chooser).getResultCode(), null);
            assertEquals(pick == 1 ? "中国" : "美国", country.getText().toString());
        }
    }
}
