/*
 * Manages a user's contact cards: the list starts with two cards, the add screen rejects a card
 * with no name and then stores a named one, and deleting that row removes it again. The backend
 * contact count for user 1 is checked after each step, so the toasts are matched against stored
 * data. The list's controller is kept so that a pause and resume can reload the list after the add
 * screen finishes.
 */
package com.jalsarex.music.rehearsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.Host;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehMAddContactsCardActivity;
import com.jalsarex.music.activity.RehMContactsCardActivity;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** the contact cards of a user, adding one (not with an empty name) and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void addRefusesEmptyNameThenAddsAndDeletesCards() throws Exception {
        Backend b = Host.backend();
        RoomsTest.login();
        // The controller is kept, not just the activity, so the list can later be paused and
        // resumed.
        ActivityController<RehMContactsCardActivity> controller = Robolectric.buildActivity(RehMContactsCardActivity.class).setup();
        RehMContactsCardActivity cards = controller.get();
        final ListView list = cards.findViewById(R.id.contact_card_list);
        assertTrue(Host.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        cards.findViewById(R.id.add_new_contacts_card_layout).performClick();
        Intent intent = RoomsTest.next();
        assertEquals("0", intent.getStringExtra("Code"));
        final RehMAddContactsCardActivity add = Robolectric.buildActivity(RehMAddContactsCardActivity.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.edit_crew_num)).setText("5");
        ((TextView) add.findViewById(R.id.edit_contact_phone_num)).setText("13700000005");
        // Crew size and phone are filled but the name is left empty; the send is refused and no
        // contact is stored.
        add.findViewById(R.id.btn_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) b.read(() -> b.filter("contacts", "userId", 1).size()));

        ((TextView) add.findViewById(R.id.edit_contact_name)).setText("阿强");
        add.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitFor(10000, add::isFinishing));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, (int) b.read(() -> b.filter("contacts", "userId", 1).size()));

        // Resuming makes the card list fetch again, which is how the new card reaches the adapter.
        controller.pause().resume();
        assertTrue(Host.waitFor(10000, () -> list.getAdapter().getCount() == 3));
        // The new card comes last, at index 2, showing its name and its crew size of 5 with the
        // unit appended.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("阿强", ((TextView) row.findViewById(R.id.contacts_name)).getText().toString());
        assertEquals("5人", ((TextView) row.findViewById(R.id.contacts_num)).getText().toString());
        // Deleting from the row's button updates both the list and the backend.
        row.findViewById(R.id.del_card_btn).performClick();
        assertTrue(Host.waitFor(10000, () -> list.getAdapter().getCount() == 2));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) b.read(() -> b.filter("contacts", "userId", 1).size()));
    }
}
