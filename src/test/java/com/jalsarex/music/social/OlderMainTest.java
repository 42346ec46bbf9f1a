/*
 * Drives the older main screen and the four-tab main screen under Robolectric against the test
 * backend, with user 1 logged in through Host.login. One test sends MainViewPager's broadcast and
 * catches the NewMainActivity it starts. It then builds that activity from the caught Intent and
 * checks the drawer's user name and the screens its buttons start. The other test opens the mine
 * tab and compares its count with the shares the backend holds for user 1.
 */
package com.jalsarex.music.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.MainSearchActivity;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.MsgCategoryActivity;
import com.jalsarex.music.activity.NewMainActivity;
import com.jalsarex.music.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** the older main screen with its drawer, and the four-tab main screen's mine tab. */
@RunWith(RobolectricTestRunner.class)
public class OlderMainTest {

    /** Logs in through the login screen, as the social jobs need a user. */
    static void login(String phone, String password) throws Exception {
        Host.login(phone, password);
    }

    /**
     * Reads a view's current text by id; the cast fails if the id names a view that is not a
     * TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerShowsTheUserAndOpensSearchAndMessages() throws Exception {
        Host.backend();
        login("13800000001", "123456");
        // The app's broadcast brings up the older main screen over another screen.
        MainViewPager tabs = Robolectric.buildActivity(MainViewPager.class).setup().get();
        // Only the broadcast is sent here; MainViewPager's receiver is what must start
        // NewMainActivity.
        tabs.sendBroadcast(new Intent(MainViewPager.ACTION_APP_RECEIVER));
        // The condition never holds, so this only lets 200 ms pass for the broadcast to be handled
        // before the started activity is read.
        Host.waitFor(200, () -> false);
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), started.getComponent().getClassName());
        // Building from the caught Intent gives the screen the same extras the app sent.
        final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, started).setup().get();
        // The drawer name fills in only after the user's data loads, so this polls for up to 10 s
        // instead of reading once.
        assertTrue(Host.waitFor(10000, () -> "小林".equals(text(main, R.id.drawer_user_name))));
        main.findViewById(R.id.btn_common).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainSearchActivity.class.getName(), next.getComponent().getClassName());
        main.findViewById(R.id.btn_message).performClick();
        // getNextStartedActivity takes the intent off the queue, so this sees only what the
        // btn_message click started.
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgCategoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mineTabShowsTheUserAndCounts() throws Exception {
        Backend b = Host.backend();
        login("13800000001", "123456");
        final MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
        main.findViewById(R.id.mine_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> "小林".equals(text(main, R.id.mine_user_name))
                && text(main, R.id.dynamic_num).length() > 0));
        // The expected text is derived from the backend, as the number of shares whose userId is
        // 1; with three such shares the view must read "3".
        assertEquals("" + b.read(() -> b.filter("shares", "userId", 1).size()), text(main, R.id.dynamic_num));
    }
}
