package com.jalsarex.music.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewMineActivity;
import com.jalsarex.music.activity.LoginActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.application.JalsarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J09: the older login path, from the mine page when not logged in, through the phone login screen. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void phoneLoginFromTheMinePage() throws Exception {
        Backend b = Host.backend();
        NewMineActivity mine = Robolectric.buildActivity(NewMineActivity.class).setup().get();
        mine.findViewById(R.id.edit_personal_page_btn).performClick();
        assertEquals("您还未登录，请登录后进行操作", ShadowToast.getTextOfLatestToast());
        WeChatLoginActivity choose = next(mine, WeChatLoginActivity.class);
        choose.findViewById(R.id.phone_btn).performClick();
        final LoginActivity login = next(choose, LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("abcdef");
        login.findViewById(R.id.log_in).performClick();
        assertTrue(Host.waitFor(10000, login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        JalsarexApplication app = (JalsarexApplication) login.getApplication();
        assertEquals(2, app.getLoginUserId(app));
        assertEquals(Integer.valueOf(2), b.tokens.get(app.getPreference("jalsarex_token")));
    }
}
