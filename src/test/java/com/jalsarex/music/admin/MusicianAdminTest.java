/*
 * Tests the musician admin centre for the band owned by user 1. adminCentre logs that user in and
 * waits for the band to load. openRow clicks a fixed position in the centre's settings list and
 * builds the screen it starts. Each test then drives one or more screens through their forms,
 * dialogs and result intents, and reads the backend afterwards to check what was stored. Results
 * between screens are handed over by hand with receiveResult.
 */
package com.jalsarex.music.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.Host;
import com.jalsarex.music.activity.AdminActivity;
import com.jalsarex.music.activity.CrewAddActivity;
import com.jalsarex.music.activity.EditMarkActivity;
import com.jalsarex.music.activity.EditMusicerActivity;
import com.jalsarex.music.activity.MusicianAdminActivity;
import com.jalsarex.music.activity.MusicianCoverActivity;
import com.jalsarex.music.activity.MusicianFollowsActivity;
import com.jalsarex.music.activity.MusicianResembleActivity;
import com.jalsarex.music.activity.MusicianLinkActivity;
import com.jalsarex.music.activity.MusicianScheduleActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SearchCrewActivity;
import com.jalsarex.music.ui.MusicianDisclaimerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** the musician admin centre opens the links and schedule screens, whose edits are stored. */
@RunWith(RobolectricTestRunner.class)
public class MusicianAdminTest {

    /** Logs in the owner of 夜航乐队 and opens the admin centre once its musician has loaded. */
    static MusicianAdminActivity adminCentre(Backend b) throws Exception {
        Login.as(b, 1);
        MusicianAdminActivity admin = Robolectric.buildActivity(MusicianAdminActivity.class).setup().get();
        final TextView name = admin.findViewById(R.id.musician_name);
        assertTrue(Host.waitFor(10000, () -> name.getText().toString().equals("管理夜航乐队的主页")));
        return admin;
    }

    /** Opens the row of the admin centre's list and starts the screen it leads to. */
    static <T extends Activity> T openRow(MusicianAdminActivity admin, int row, Class<T> type) {
        ListView list = admin.findViewById(R.id.musician_setting_list);
        // The row's view is created through the adapter, and row is used as both position and id.
        // Positions are fixed indexes, so reordering the settings list changes which screen each
        // test reaches.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(admin).getNextStartedActivity();
        // A missing start leaves next null and fails here. A different screen fails the class name
        // comparison.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void linksAndScheduleAreStored() throws Exception {
        final Backend b = Host.backend();
        final MusicianAdminActivity admin = adminCentre(b);

        // Row 6 is the links screen, which begins with one stored link.
        final MusicianLinkActivity links = openRow(admin, 6, MusicianLinkActivity.class);
        final ListView linkList = links.findViewById(R.id.musician_link_list);
        assertTrue(Host.waitFor(10000, () -> linkList.getAdapter() != null && linkList.getAdapter().getCount() == 1));
        links.findViewById(R.id.add_schueduly_layout).performClick();
        // Sending with the add form still empty is rejected with a toast. The platform name is the
        // first field checked.
        links.findViewById(R.id.btn_send).performClick();
        assertEquals("平台名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) links.findViewById(R.id.edit_link_layout).findViewById(R.id.link_name)).setText("豆瓣");
        ((EditText) links.findViewById(R.id.edit_link_layout).findViewById(R.id.link_url)).setText("https://douban.example/yehang");
        links.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitFor(10000, () -> linkList.getAdapter().getCount() == 2));
        // The new link is read at index 1 of musicianLinks. This relies on the one seeded link
        // sitting at index 0 and the new one being appended after it.
        JSONObject link = b.read(() -> b.list("musicianLinks").getJSONObject(1));
        assertEquals("豆瓣", link.getString("pingName"));
        assertEquals("https://douban.example/yehang", link.getString("pingUrl"));

        // Row 12 is the schedule screen, which begins with one stored date.
        final MusicianScheduleActivity schedule = openRow(admin, 12, MusicianScheduleActivity.class);
        final ListView dates = schedule.findViewById(R.id.musician_album_list);
        assertTrue(Host.waitFor(10000, () -> dates.getAdapter() != null && dates.getAdapter().getCount() == 1));
        schedule.findViewById(R.id.add_schueduly_layout).performClick();
        schedule.findViewById(R.id.sch_add_layout).findViewById(R.id.sch_date_edit).performClick();
        // The date field opens a dialog, and the most recent dialog is taken to be the date
        // picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        // Next year is used so the picked date is in the future. DatePicker months are zero-based,
        // so for year Y the call (Y, 4, 20) is stored as "Y-5-20", with no zero padding.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((DatePicker) picker.findViewById(R.id.data_picker)).updateDate(year, 4, 20);
        // Clicking btn_quit applies the picked date, as the stored musicerDay later shows.
        picker.findViewById(R.id.btn_quit).performClick();
        ((EditText) schedule.findViewById(R.id.sch_add_layout).findViewById(R.id.sch_detail_edit)).setText("北京专场");
        schedule.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitFor(10000, () -> dates.getAdapter().getCount() == 2));
        JSONObject date = b.read(() -> b.list("musicianDates").getJSONObject(1));
        assertEquals(year + "-5-20", date.getString("musicerDay"));
        assertEquals("北京专场", date.getString("musicerMark"));
    }

    @Test
    public void profileAndMembersAreStored() throws Exception {
        final Backend b = Host.backend();
        final MusicianAdminActivity admin = adminCentre(b);

        // Row 4 is the profile editor. Its introduction is edited in a separate screen started for
        // a result.
        final EditMusicerActivity profile = openRow(admin, 4, EditMusicerActivity.class);
        profile.findViewById(R.id.edit_musicer_mark_layout).performClick();
        Intent asked = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The editor is built from the intent captured at start. Its result is passed back by
        // hand, because separately built activities do not receive each other's results.
        EditMarkActivity mark = Robolectric.buildActivity(EditMarkActivity.class, asked).setup().get();
        ((EditText) mark.findViewById(R.id.edit_letter)).setText("成都的独立摇滚乐队，新专辑录制中。");
        // On this screen search_btn sets the result intent that carries the typed text.
        mark.findViewById(R.id.search_btn).performClick();
        shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, shadowOf(mark).getResultIntent());
        profile.findViewById(R.id.btn_send).performClick();
        // The profile screen finishes once the save completes, so waiting on isFinishing makes the
        // store read happen after the request.
        assertTrue(Host.waitFor(10000, profile::isFinishing));
        assertEquals("成都的独立摇滚乐队，新专辑录制中。", b.read(() -> b.find("musicians", "id", 1).getString("introduce")));

        // Row 5 is the crew editor. Clicking add gives a new member row at adapter position 1,
        // which the test fills in.
        final CrewAddActivity crew = openRow(admin, 5, CrewAddActivity.class);
        ListView rows = crew.findViewById(R.id.menber_list);
        crew.findViewById(R.id.add_crew_btn_layout).performClick();
        View row = rows.getAdapter().getView(1, null, rows);
        ((EditText) row.findViewById(R.id.crew_type)).setText("贝斯");
        // This row's button starts the user search for a result. The found user is handed back
        // through receiveResult, as with the introduction.
        row.findViewById(R.id.cognate_btn).performClick();
        asked = shadowOf(crew).getNextStartedActivityForResult().intent;
        SearchCrewActivity search = Robolectric.buildActivity(SearchCrewActivity.class, asked).setup().get();
        EditText input = search.findViewById(R.id.round);
        input.setText("阿雅");
        // The search runs on an Enter key-down event, not on the text change alone.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final ListView users = search.findViewById(R.id.user_list);
        assertTrue(Host.waitFor(10000, () -> users.getAdapter() != null && users.getAdapter().getCount() == 1));
        // Only the position picks the user, so a null view is enough here.
        users.performItemClick(null, 0, 0);
        shadowOf(crew).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        crew.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitFor(10000, crew::isFinishing));
        JSONArray members = b.read(() -> b.find("musicians", "id", 1).getJSONArray("members"));
        // After the save there are 4 members. User 2, found by the search, is at index 0 with the
        // typed role.
        assertEquals(4, members.size());
        assertEquals(2, members.getJSONObject(0).getIntValue("menberId"));
        assertEquals("贝斯", members.getJSONObject(0).getString("userRemark"));
    }

    @Test
    public void coversFansSimilarAndDisclaimer() throws Exception {
        final Backend b = Host.backend();
        final MusicianAdminActivity admin = adminCentre(b);

        // Row 8 is the cover screen. The second delete button becoming visible shows that both
        // covers have loaded.
        final MusicianCoverActivity covers = openRow(admin, 8, MusicianCoverActivity.class);
        assertTrue(Host.waitFor(10000, () -> covers.findViewById(R.id.delete_02_btn).getVisibility() == View.VISIBLE));
        covers.findViewById(R.id.delete_01_btn).performClick();
        // Deleting asks for confirmation in a dialog, and ok_btn confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // After the delete, exactly one musicianBacks row exists for musician 1, with musicerFlag
        // 1, and only the second background path remains on the band.
        assertTrue(Host.waitFor(10000, () -> b.filter("musicianBacks", "musicianId", 1).size() == 1
                && b.filter("musicianBacks", "musicianId", 1).getJSONObject(0).getIntValue("musicerFlag") == 1));
        final JSONObject band = b.read(() -> b.find("musicians", "id", 1));
        assertEquals("[\"img/musician/1_bg2.jpg\"]", band.getJSONArray("backgrounds").toJSONString());

        // Row 2 is the fans screen, which lists one fan and titles itself with the band's name.
        final MusicianFollowsActivity fans = openRow(admin, 2, MusicianFollowsActivity.class);
        final ListView fanList = fans.findViewById(R.id.musician_fans_list);
        assertTrue(Host.waitFor(10000, () -> fanList.getAdapter() != null && fanList.getAdapter().getCount() == 1));
        assertEquals("夜航乐队的粉丝", ((TextView) fans.findViewById(R.id.musician_name)).getText().toString());

        // The similar-musicians screen is opened directly for musician 3, not from the centre. It
        // is expected to show its empty-list text.
        MusicianResembleActivity similar = Robolectric.buildActivity(MusicianResembleActivity.class,
                new Intent().putExtra("superId", "3")).setup().get();
        final TextView none = similar.findViewById(R.id.no_detail_txt);
        assertTrue(Host.waitFor(10000, () -> none.getText().toString().equals("暂时没有用户~")));

        // The older admin screen loads the same band for the same login. Menu position 2 leads to
        // the crew editor, which is checked only by class name.
        AdminActivity older = Robolectric.buildActivity(AdminActivity.class).setup().get();
        final TextView nick = older.findViewById(R.id.musicer_main_txt);
        final ListView menu = older.findViewById(R.id.setting_list);
        assertTrue(Host.waitFor(10000, () -> nick.getText().toString().equals("夜航乐队") && menu.getAdapter() != null));
        menu.performItemClick(null, 2, 2);
        assertEquals(CrewAddActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());

        // Row 15 starts the disclaimer, which openRow builds as an Activity. Cancel finishes it at
        // once, with no waiting.
        MusicianDisclaimerDialog disclaimer = openRow(admin, 15, MusicianDisclaimerDialog.class);
        disclaimer.findViewById(R.id.cancel_btn).performClick();
        assertTrue(disclaimer.isFinishing());
    }
}
