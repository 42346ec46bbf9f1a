/*
 * Exercises the screens reached from the mine page when logged in as user 1: the profile editor,
 * the back-key prompt, logout and the liked-songs list. fromMinePage logs in, presses a mine-page
 * button and builds whatever screen that press started. Results that Robolectric does not pass
 * between activities on its own are handed back with receiveResult, including the place picker,
 * gallery and crop steps. Each test then checks the backend's stored user, the application's login
 * state or the texts shown.
 */
package com.jalsarex.music.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.acitivtynew.NewMineActivity;
import com.jalsarex.music.activity.EditProfileActivity;
import com.jalsarex.music.activity.LocationListActivity;
import com.jalsarex.music.activity.LogOutDialog;
import com.jalsarex.music.activity.MineLikeActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** edit one's profile, log out and one's liked songs, all from the mine page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Logs user 1 in, opens the mine page and presses the given button there. */
    static <T extends Activity> T fromMinePage(int button, Class<T> screen) throws Exception {
        // Works like OldLoginTest.next, but logs user 1 in first so the mine page shows the
        // logged-in buttons.
        LoginTest.login("13800000001", "123456");
        NewMineActivity mine = Robolectric.buildActivity(NewMineActivity.class).setup().get();
        mine.findViewById(button).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Creates the parent folders, then writes a blank 40x40 ARGB bitmap at quality 90 in the given
     * format. The path handed back to the screen therefore holds a real image.
     */
    static void save(Bitmap.CompressFormat format, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    @Test
    public void editProfileSendsNickSexPlaceIntroAndAvatar() throws Exception {
        Backend b = Host.backend();
        final EditProfileActivity edit = fromMinePage(R.id.edit_personal_page_btn, EditProfileActivity.class);
        final EditText nick = (EditText) edit.findViewById(R.id.edit_nick_name);
        // Edits start only after the backend's nickname is shown, so the fields are filled before
        // the test changes them.
        assertTrue(Host.waitFor(10000, () -> "小林".equals(nick.getText().toString())));
        nick.setText("林鼓手");
        ((EditText) edit.findViewById(R.id.pro_content)).setText("周末也写歌");
        edit.findViewById(R.id.edit_sex).performClick();
        // The option picked in the sex dialog is the one later stored as sex 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_sex_woman).performClick();
        // the place, picked on the location list
        ShadowActivity shadow = shadowOf(edit);
        edit.findViewById(R.id.edit_city).performClick();
        Intent pick = shadow.getNextStartedActivity();
        LocationListActivity places = Robolectric.buildActivity(LocationListActivity.class, pick).setup().get();
        ((ListView) places.findViewById(R.id.classify_mainlist)).performItemClick(null, 2, 2);
        ((ListView) places.findViewById(R.id.classify_morelist)).performItemClick(null, 1, 1);
        places.findViewById(R.id.ok_btn).performClick();
        // The picker's result code and intent are delivered back to the editor against the
        // original pick intent, as a real result would be.
        shadow.receiveResult(pick, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("广东省/深圳市", ((TextView) edit.findViewById(R.id.edit_city)).getText().toString());
        // the avatar: picked from the gallery, cropped, then sent with the form
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.choose_head_btn).performClick();
        // The avatar dialog's option with this id starts the gallery pick, taken as the next
        // started intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_sex_woman).performClick();
        Intent gallery = shadow.getNextStartedActivity();
        File photo = new File(edit.getCacheDir(), "photo.png");
        save(Bitmap.CompressFormat.PNG, photo);
        // Returning the photo's file URI makes the editor start a crop whose EXTRA_OUTPUT names
        // the file to fill. That file is written as JPEG before the crop returns RESULT_OK, which
        // sends the form.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivity();
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        save(Bitmap.CompressFormat.JPEG, cropped);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(Host.waitFor(10000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject user = b.read(() -> b.find("users", "id", 1));
        assertEquals("林鼓手", user.getString("nickName"));
        assertEquals(1, user.getIntValue("sex"));
        assertEquals("深圳市", user.getString("city"));
        assertEquals("周末也写歌", user.getString("introduce"));
        // The stored path is the user-1 head folder plus the cropped file's name; a crop file
        // a.jpg gives "upload/head/1/a.jpg".
        assertEquals("upload/head/1/" + cropped.getName(), user.getString("headImg"));
        // A fresh main screen must show the new nickname.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals("林鼓手", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void backKeyAsksBeforeDroppingEdits() throws Exception {
        Host.backend();
        final EditProfileActivity edit = fromMinePage(R.id.edit_personal_page_btn, EditProfileActivity.class);
        final EditText nick = (EditText) edit.findViewById(R.id.edit_nick_name);
        assertTrue(Host.waitFor(10000, () -> "小林".equals(nick.getText().toString())));
        // the hardware back key, after a nickname edit, asks before leaving
        nick.setText("林鼓手");
        // Only a key-down event is sent. After an edit the screen stays open and shows a confirm
        // dialog.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutTellsBackendAndClearsLogin() throws Exception {
        Backend b = Host.backend();
        LogOutDialog dialog = fromMinePage(R.id.logout_btn, LogOutDialog.class);
        final JalsarexApplication app = (JalsarexApplication) dialog.getApplication();
        final String token = app.getPreference("jalsarex_token");
        // The login is cleared as soon as the OK button is handled, so it is checked without a
        // wait. Removal of the token from the backend happens later and is waited for.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertFalse(app.isLoggedIn(app));
        assertEquals("", app.getPreference("jalsarex_token"));
        assertTrue(Host.waitFor(10000, () -> !b.tokens.containsKey(token)));
        // the next login screen offers the phone of the last login
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // The phone of the last login survives logout and pre-fills the login form.
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void likedSongsOpenFromTheMinePage() throws Exception {
        Host.backend();
        LoginTest.login("13800000001", "123456");
        NewMineActivity mine = Robolectric.buildActivity(NewMineActivity.class).setup().get();
        ((ListView) mine.findViewById(R.id.mine_list)).performItemClick(null, 2, 2);
        MineLikeActivity liked = Robolectric.buildActivity(MineLikeActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("我喜欢的", ((TextView) liked.findViewById(R.id.user_name)).getText().toString());
    }
}
