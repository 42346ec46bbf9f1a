/*
 * Robolectric tests for the settings screen, reached from NewMainActivity's settings button so it
 * gets the intent the app sends. They toggle push reminders, check row labels and where each row
 * leads, and clear the cache. Cache files are written before the screen opens, since the size text
 * is read when the screen is built. One test checks that a recycled row view loses its toggle and
 * click, and another checks the update flow. Two helpers carry the sequence: openSettings builds
 * the screen, and open taps a row and returns the class name of the activity that tap started.
 */
package com.jalsarex.music.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.acitivtynew.MainSettingActivity;
import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.acitivtynew.NewMainActivity;
import com.jalsarex.music.activity.AdviceActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.ToneQualityActivity;
import com.jalsarex.music.activity.VersionActivity;
import com.jalsarex.music.application.AppPaths;
import com.jalsarex.music.application.JalsarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/** settings (push toggle, quality, password, about, cache with its size), the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Settings is built from the intent the main screen started, so any extras it sends are kept.
     */
    static MainSettingActivity openSettings() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.ibtn_main_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MainSettingActivity.class, intent).setup().get();
    }

    /**
     * Expects each tap to start an activity; a tap that starts none makes getNextStartedActivity
     * return null and the call fails.
     */
    static String open(MainSettingActivity settings, int position) {
        ListView rows = settings.findViewById(R.id.mine_list);
        rows.performItemClick(null, position, position);
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsTogglePushAndClearTheCache() throws Exception {
        Backend b = Host.backend();
        // A 2048-byte file in the images folder makes the cache size shown on the screen non-zero.
        File cached = new File(AppPaths.ROOT_PATH + "images/cover.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        MainSettingActivity settings = openSettings();
        JalsarexApplication app = (JalsarexApplication) settings.getApplication();

        settings.findViewById(R.id.toggle_main).performClick();
        // The push setting is kept as the strings "true" and "false" under the tuisong key,
        // flipping on each tap.
        assertEquals("true", app.getPreference("tuisong"));
        assertEquals("添加成功，将在下次预约排练时开启提醒", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.toggle_main).performClick();
        assertEquals("false", app.getPreference("tuisong"));

        ListView rows = settings.findViewById(R.id.mine_list);
        View quality = rows.getAdapter().getView(2, null, rows);
        // Row 2 shows its default label until a quality has been chosen.
        assertEquals("尚未选择", ((TextView) quality.findViewById(R.id.size)).getText().toString());
        assertEquals(ToneQualityActivity.class.getName(), open(settings, 2));
        // No one is logged in yet, so row 3 sends the user to the login screen with a toast.
        assertEquals(NewLoginActivity.class.getName(), open(settings, 3));
        assertEquals("您还未登录，请登录后进行操作", ShadowToast.getTextOfLatestToast());
        assertEquals(VersionActivity.class.getName(), open(settings, 4));

        // getChildAt indexes only the rows on screen, so position 6 is shifted by the first
        // visible position.
        View cache = rows.getChildAt(6 - rows.getFirstVisiblePosition());
        final TextView size = cache.findViewById(R.id.size);
        String before = size.getText().toString();
        assertNotEquals("0B", before);
        cache.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // the folders are emptied off the screen's thread: the tap returns before the size changes
        assertEquals(before, size.getText().toString());
        assertTrue(Host.waitFor(10000, () -> "0B".equals(size.getText().toString())));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing removes the file written before the screen opened.
        assertFalse(cached.exists());

        // Logging in only now lets row 5 open the advice screen; its class name from open is
        // turned back into an intent.
        StudioLiveTest.login();
        Intent toAdvice = new Intent().setClassName(settings, open(settings, 5));
        final AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class, toAdvice).setup().get();
        ((EditText) advice.findViewById(R.id.edit_phone)).setText("13912345678");
        ((EditText) advice.findViewById(R.id.edit_letter)).setText("希望多些演出");
        advice.findViewById(R.id.submit_btn).performClick();
        assertTrue(Host.waitFor(10000, advice::isFinishing));
        assertEquals("发送成功,我们会尽快处理您的意见", ShadowToast.getTextOfLatestToast());
        // The first feedbacks row holds the logged-in user's id, the phone and the text typed.
        JSONObject sent = b.read(() -> b.list("feedbacks").getJSONObject(0));
        assertEquals(1, sent.getIntValue("userId"));
        assertEquals("13912345678", sent.getString("backPhone"));
        assertEquals("希望多些演出", sent.getString("backQuestion"));
    }

    @Test
    public void aCacheLeftAfterClearingStillClosesTheSpinnerAndShowsWhatIsLeft() throws Exception {
        Host.backend();
        // the data cache stands as a file where its folder should be, so clearing leaves its bytes
        File data = new File(AppPaths.getExternalDir() + "/Android/data/com.jalsarex.music.activity/cache");
        File image = new File(AppPaths.ROOT_PATH + "images/cover.jpg");
        for (File f : new File[]{data, image}) {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[1024]);
            out.close();
        }
        MainSettingActivity settings = openSettings();
        ListView rows = settings.findViewById(R.id.mine_list);
        View cache = rows.getChildAt(6 - rows.getFirstVisiblePosition());
        final TextView size = cache.findViewById(R.id.size);
        assertEquals("2.00KB", size.getText().toString());
        cache.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> "1.00KB".equals(size.getText().toString())));
        // The progress fragment tagged with the clearing text must be gone even though bytes
        // remain.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("正在清除缓存..."));
        // The file standing in the data cache's place is deleted here, since clearing did not
        // remove it.
        data.delete();
    }

    @Test
    public void aRowBoundAgainKeepsNeitherTheToggleNorTheCacheClick() throws Exception {
        Host.backend();
        MainSettingActivity settings = openSettings();
        ListView rows = settings.findViewById(R.id.mine_list);
        // Row 1 built from nothing shows its toggle; the same view then bound as row 4 must hide
        // it again.
        View toggleRow = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, toggleRow.findViewById(R.id.toggle_app).getVisibility());
        View versionRow = rows.getAdapter().getView(4, toggleRow, rows);
        assertEquals(View.GONE, versionRow.findViewById(R.id.toggle_app).getVisibility());

        Dialog before = ShadowDialog.getLatestDialog();
        // A view first bound as the cache row (6) is reused for row 2; tapping it must not open
        // the cache dialog, and the row must not be clickable.
        View qualityRow = rows.getAdapter().getView(2, rows.getAdapter().getView(6, null, rows), rows);
        qualityRow.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(qualityRow.isClickable());
    }

    @Test
    public void updateCheckSaysLatestThenOffersTheNewerVersion() throws Exception {
        Backend b = Host.backend();
        MainSettingActivity settings = openSettings();
        ((ListView) settings.findViewById(R.id.mine_list)).performItemClick(null, 4, 4);
        Intent about = shadowOf(settings).getNextStartedActivity();
        final VersionActivity version = Robolectric.buildActivity(VersionActivity.class, about).setup().get();
        assertEquals("5.0.0", ((TextView) version.findViewById(R.id.version)).getText().toString());
        version.findViewById(R.id.updata_version_layout).performClick();
        assertTrue(Host.waitFor(10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));

        JSONObject newer = new JSONObject();
        newer.put("id", 3);
        newer.put("versionCode", 20);
        newer.put("versionName", "5.1.0");
        newer.put("description", "演出提醒");
        newer.put("downloadUrl", "http://127.0.0.1/download/app-v5.1.0.apk");
        // Adding a record with a higher versionCode to appVersions makes the next check find a
        // newer version.
        b.read(() -> b.list("appVersions").add(newer));
        version.findViewById(R.id.updata_version_layout).performClick();
        // the check's progress dialog comes first; the update dialog follows the answer
        assertTrue(Host.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "发现新版本 5.1.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The one-element array lets the lambda store the intent it polls for, since a lambda
        // cannot assign a local variable.
        final Intent[] started = new Intent[1];
        assertTrue(Host.waitFor(2000, () -> (started[0] = shadowOf(version).getNextStartedActivity()) != null));
        Intent download = started[0];
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Accepting the update opens the download address with ACTION_VIEW.
        assertEquals("http://127.0.0.1/download/app-v5.1.0.apk", download.getDataString());
    }
}
