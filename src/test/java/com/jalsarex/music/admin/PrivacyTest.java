/*
 * Tests the privacy screen and the phone-change and logout flows for user 1. privacy() builds the
 * screen with every flag extra set to "0". Third-party login is steered through a static QQ
 * profile on UMShareAPI, which the @After method clears. The phone change runs across three
 * screens (verify the old number, enter the new one, confirm an SMS code). The code is read from
 * the backend. The test then checks the stored user, the application's phone and the logout.
 */
package com.jalsarex.music.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.PrivateSettingActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SettingActivity;
import com.jalsarex.music.activity.ValidateNewphoneActivity;
import com.jalsarex.music.activity.VerifyPhoneActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** phone lookup flag, third-party bindings, changing one's phone and logging out. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /**
     * Every flag starts at "0", so each toggle click below moves a setting away from its starting
     * value.
     */
    static PrivateSettingActivity privacy() {
        Intent intent = new Intent().putExtra("PhoneFlag", "0").putExtra("WechatFlag", "0")
                .putExtra("QQFlag", "0").putExtra("WeiboFlag", "0");
        return Robolectric.buildActivity(PrivateSettingActivity.class, intent).setup().get();
    }

    /**
     * The profile is static state on UMShareAPI. Clearing it after each test keeps a QQ login from
     * carrying into the next test.
     */
    @After
    public void noProfile() {
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
    }

    @Test
    public void phoneFlagAndBindingsAreStored() throws Exception {
        final Backend b = Host.backend();
        Login.as(b, 1);
        PrivateSettingActivity screen = privacy();
        // The shown phone hides its middle four digits. User 1's number 13800000001 is displayed
        // as 138****0001.
        assertEquals("138****0001", ((TextView) screen.findViewById(R.id.login_phone_number)).getText().toString());
        screen.findViewById(R.id.toggle_not_find).performClick();
        // One click on the toggle, starting from the "0" extra, is expected to store phoneFlag 1
        // for user 1.
        assertTrue(Host.waitFor(10000, () -> b.find("users", "id", 1).getIntValue("phoneFlag") == 1));

        screen.findViewById(R.id.toggle_wechat).performClick();
        // The result is ignored. This call only lets time pass so the toast can appear before it
        // is read.
        Host.waitFor(300, () -> false);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());

        // With this profile set, the QQ binding succeeds. Its unionid is stored as the binding's
        // appId for the logged-in user.
        UMShareAPI.setProfile(SHARE_MEDIA.QQ, Collections.singletonMap("unionid", "qq-union-1"));
        screen.findViewById(R.id.toggle_qq).performClick();
        assertTrue(Host.waitFor(10000, () -> b.list("bindings").size() == 1));
        final JSONArray bindings = b.read(() -> b.list("bindings"));
        assertEquals("qq-union-1", bindings.getJSONObject(0).getString("appId"));
        assertEquals(1, bindings.getJSONObject(0).getIntValue("userId"));

        // Clicking the bound toggle again asks for confirmation. Confirming removes the binding.
        screen.findViewById(R.id.toggle_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> b.list("bindings").isEmpty()));
    }

    @Test
    public void phoneIsChangedAfterCheckingTheOldOneThenLogOut() throws Exception {
        final Backend b = Host.backend();
        final JalsarexApplication app = Login.as(b, 1);
        PrivateSettingActivity screen = privacy();
        screen.findViewById(R.id.login_phone_number).performClick();
        // Tapping the phone number first asks for confirmation, and only then starts the verify
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, next).setup().get();
        EditText old = verify.findViewById(R.id.user_phone_num);
        // A number other than the stored one is rejected with an inline message, and the flow does
        // not move on. The stored number then lets it continue.
        old.setText("13800000009");
        verify.findViewById(R.id.verify_btn).performClick();
        assertEquals("手机号码不正确，请重新输入", ((TextView) verify.findViewById(R.id.verify_phone_text)).getText().toString());
        old.setText("13800000001");
        verify.findViewById(R.id.verify_btn).performClick();

        next = shadowOf(verify).getNextStartedActivityForResult().intent;
        ValidateNewphoneActivity validate = Robolectric.buildActivity(ValidateNewphoneActivity.class, next).setup().get();
        ((EditText) validate.findViewById(R.id.user_phone_num)).setText("13900000011");
        // Typing the new number sends a username check. The test waits for that request in the
        // backend's log, then pauses, before asking for a code.
        assertTrue(Host.waitFor(10000, () -> b.requests.toString().contains("loginAction_checkUsername.do")));
        Host.waitFor(300, () -> false);
        validate.findViewById(R.id.get_code_btn).performClick();
        // Exactly one SMS code is expected, and its value is read from the backend rather than
        // fixed in the test.
        assertTrue(Host.waitFor(10000, () -> b.list("smsCodes").size() == 1));
        final JSONArray codes = b.read(() -> b.list("smsCodes"));
        Host.waitFor(300, () -> false);
        ((EditText) validate.findViewById(R.id.edit_msg)).setText(codes.getJSONObject(0).getString("code"));
        validate.findViewById(R.id.verify_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> "13900000011".equals(b.find("users", "id", 1).getString("phone"))));
        // The new phone is checked in three places in turn: the stored user, the screen finishing,
        // and the application's own copy.
        assertTrue(Host.waitFor(5000, validate::isFinishing));
        assertEquals("13900000011", app.getPhone(validate));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView rows = setting.findViewById(R.id.setting_list);
        // Row 8 of the settings list is logout. Its alert is confirmed with the positive button.
        rows.performItemClick(rows.getAdapter().getView(8, null, rows), 8, 8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm before the logged-out state
        // and finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isLoggedIn(setting));
        assertTrue(setting.isFinishing());
    }
}
