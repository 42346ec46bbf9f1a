/*
 * Covers the newer registration, forgotten-password reset and password change screens against the
 * test backend. The shared helpers are reused by the other account tests: type fills an EditText
 * by id, code presses a screen's get-code button and reads the sms code the backend stored, and
 * app returns the running JalsarexApplication. Each test checks the password saved in the
 * backend's users table and the login or phone kept by the application.
 */
package com.jalsarex.music.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewRegisterActivity;
import com.jalsarex.music.acitivtynew.NewResetActivity;
import com.jalsarex.music.acitivtynew.NewUpdateActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** register, reset a forgotten password, change the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Presses the screen's get-code button and returns the code the backend sent. */
    static String code(Activity screen, Backend b) throws Exception {
        // Only entry 0 of smsCodes is read. The helper therefore expects a backend with no earlier
        // code; a second call on the same backend returns the first code again.
        screen.findViewById(R.id.get_code_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> b.list("smsCodes").size() > 0));
        return b.read(() -> b.list("smsCodes").getJSONObject(0).getString("code"));
    }

    static JalsarexApplication app() {
        return (JalsarexApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerAddsTheUserAndLogsIn() throws Exception {
        Backend b = Host.backend();
        final NewRegisterActivity reg = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(reg, R.id.phone_num, "13700000007");
        // Pressed once the phone is typed and before a code is requested; the code and password
        // fields are filled afterwards.
        reg.findViewById(R.id.to_next_btn).performClick();
        type(reg, R.id.check_num, code(reg, b));
        type(reg, R.id.password, "pass777");
        type(reg, R.id.repeat_password, "pass777");
        type(reg, R.id.register_nick_name, "新人");
        // Ticks the user-protocol box before the final register press.
        reg.findViewById(R.id.check_user_protocol).performClick();
        reg.findViewById(R.id.to_register_btn).performClick();
        assertTrue(Host.waitFor(10000, reg::isFinishing));
        // Registration must finish with RESULT_OK and leave the new phone stored in the
        // application.
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals("pass777", b.read(() -> b.find("users", "phone", "13700000007").getString("password")));
        assertEquals("13700000007", app().getPhone(app()));
    }

    @Test
    public void resetSetsTheNewPasswordAndLogsIn() throws Exception {
        Backend b = Host.backend();
        final NewResetActivity reset = Robolectric.buildActivity(NewResetActivity.class).setup().get();
        type(reset, R.id.phone_num, "13800000002");
        type(reset, R.id.check_num, code(reset, b));
        type(reset, R.id.password, "newpass1");
        reset.findViewById(R.id.log_in).performClick();
        assertTrue(Host.waitFor(10000, reset::isFinishing));
        // The reset changes the password of user 2, the owner of the typed phone, and logs that
        // user in.
        assertEquals("newpass1", b.read(() -> b.find("users", "id", 2).getString("password")));
        assertEquals(2, app().getLoginUserId(app()));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        Backend b = Host.backend();
        LoginTest.login("13800000001", "123456");
        final NewUpdateActivity update = Robolectric.buildActivity(NewUpdateActivity.class).setup().get();
        final TextView message = (TextView) update.findViewById(R.id.login_txt);
        // The empty-old-password message is checked at once, with no wait. A wrong old password,
        // below, needs the backend's answer, so that check waits.
        update.findViewById(R.id.log_in).performClick();
        assertEquals("请输入您的旧密码", message.getText().toString());
        type(update, R.id.old_password, "000000");
        type(update, R.id.password, "654321");
        type(update, R.id.repeat_password, "654321");
        update.findViewById(R.id.log_in).performClick();
        assertTrue(Host.waitFor(10000, () -> "原密码错误".equals(message.getText().toString())));
        // Only the old password is corrected; the new and repeated passwords typed earlier are
        // kept.
        type(update, R.id.old_password, "123456");
        update.findViewById(R.id.log_in).performClick();
        assertTrue(Host.waitFor(10000, update::isFinishing));
        assertEquals("654321", b.read(() -> b.find("users", "id", 1).getString("password")));
    }
}
