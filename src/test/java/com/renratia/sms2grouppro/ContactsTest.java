/*
 * Drives Home's Contacts tab, the contact details screen and the contacts and groups pickers under
 * Robolectric by clicking real views. Each screen the app starts is rebuilt from the intent that
 * next() takes off the activity that started it. Pickers hand back their choice as an activity
 * result, which the test reads through the shadow, and the nested numbers list's result is fed
 * back to the contacts picker between pause and resume. Lists fill in the background, so settle,
 * waitFor and assertSoon run before any assertion reads them.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renratia.sms2grouppro.app.ContactDetails;
import com.renratia.sms2grouppro.app.ContactsPickerActivity;
import com.renratia.sms2grouppro.app.GroupsPickerActivity;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.NumbersListActivity;
import com.renratia.sms2grouppro.asynctasks.GetContactsTask;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsItem;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The Contacts page with contact details, and the contacts and groups pickers.
 */
public class ContactsTest extends AppCase {

    @Test
    public void contactsPageSearchAndDetails() throws Exception {
        // The expected texts below take this to give Anna Berg, Bruno Costa and Chen Li, with
        // e-mails for Anna and Bruno only.
        phoneBook();
        // Its id is 9, yet the expected list puts it first, so rows follow the name and not the
        // id.
        contact(9, "Aaron", "Zed", "+15550901");
        Home home = home();
        // Opening the tab is what sets Shared.fragmentContacts, which the next line reads.
        home.findViewById(R.id.home_tab_contacts).performClick();
        RecyclerView list = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        settle();
        // Each row gives its initial letter, the full name, then the e-mail if there is one, so
        // Chen Li's row ends at his name.
        assertEquals("A | Aaron Zed | A | Anna Berg | anna@example.com | B | Bruno Costa | bruno@example.com | C | Chen Li | ",
                texts(list));

        // The search icon brings up Shared.searchView; its first child is the EditText the query
        // goes into.
        home.findViewById(R.id.action_bar_right_icon).performClick();
        ((EditText) ((ViewGroup) Shared.searchView).getChildAt(0)).setText("AN");
        settle();
        // Upper-case AN still finds Anna Berg, so the match ignores case; Aaron Zed drops out
        // because his name has no "an" in it.
        assertEquals("A | Anna Berg | anna@example.com | ", texts(list));

        // After the filter Anna is the only row, at position 0; her tap starts ContactDetails,
        // rebuilt here from that intent.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_layout).performClick();
        ContactDetails details = Robolectric.buildActivity(ContactDetails.class, next(home)).setup().get();
        settle();
        // Both of Anna's numbers are listed, in order, followed by her e-mail.
        assertEquals("Anna Berg | +15550101 | +15550102 | anna@example.com | ", texts(details.findViewById(R.id.root)));
        View frame = (View) details.findViewById(R.id.root).getParent();
        // A 10-pixel drag down leaves the screen open, while a 390-pixel drag makes it finish, so
        // the closing distance lies between these two.
        drag(frame, 50, 10, 20);
        assertFalse(details.isFinishing());
        drag(frame, 50, 10, 400);
        assertTrue(details.isFinishing());

        // GetContactsTask hands on every phone row, one by one and then all
        final ArrayList<String> loaded = new ArrayList<>();
        // The task calls back once per phone row and then once with the whole list.
        new GetContactsTask(app, new Shared.OnContactLoadedListener() {
            public void onContactLoaded(ContactsItem contact) {
                loaded.add(contact.title + " " + contact.contactNumber);
            }

            public void onAllContactLoaded(ArrayList<ContactsItem> contacts) {
                loaded.add(contacts.size() + " in all");
            }
        }).execute();
        // Anna's +15550101 comes twice because she has two rows with it, so the total is 6: one
        // for Aaron, three for Anna, one each for Bruno and Chen.
        assertSoon("[Aaron Zed +15550901, Anna Berg +15550101, Anna Berg +15550102, Anna Berg +15550101, "
                + "Bruno Costa +15550201, Chen Li +15550301, 6 in all]", new Callable<String>() {
            public String call() {
                return loaded.toString();
            }
        });
    }

    @Test
    public void pickersReturnTheChoice() throws Exception {
        phoneBook();
        // The returned id is used further down to mark Team as a group the caller already holds.
        long team = DBHelper.getInstance(app).createGroup("Team", 1, 1);
        launch();
        // An empty ALREADY_SELECTED_CONTACTS list means the picker starts with nothing chosen.
        ActivityController<ContactsPickerActivity> controller = Robolectric.buildActivity(ContactsPickerActivity.class,
                new Intent(app, ContactsPickerActivity.class).putExtra("ALREADY_SELECTED_CONTACTS", new ArrayList<ContactsEntity>())).setup();
        ContactsPickerActivity picker = controller.get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.contacts_list);
        settle();
        // Aaron is not added in this test, so three rows are expected.
        assertEquals("A | Anna Berg | anna@example.com | B | Bruno Costa | bruno@example.com | C | Chen Li | ", texts(list));
        // The e-mail button leaves only contacts that have an e-mail, so Chen drops out.
        picker.findViewById(R.id.button_email).performClick();
        settle();
        assertEquals("A | Anna Berg | anna@example.com | B | Bruno Costa | bruno@example.com | ", texts(list));
        // With nothing chosen yet, the done icon stays hidden.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.action_bar_right_icon).getVisibility());

        // Anna: her second number only, through the numbers list
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_layout).performClick();
        // A tap on a row opens that contact's numbers list instead of choosing the whole contact.
        Intent open = next(picker);
        NumbersListActivity numbers = Robolectric.buildActivity(NumbersListActivity.class, open).setup().get();
        RecyclerView rows = (RecyclerView) numbers.findViewById(R.id.contact_details_recyclerView);
        settle();
        // Anna's two rows with +15550101 show up as one, so two numbers are listed and then her
        // e-mail.
        assertEquals("+15550101 | +15550102 | anna@example.com | ", texts(rows));
        // Position 1 is +15550102, the only number chosen for Anna.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root_layout).performClick();
        numbers.findViewById(R.id.action_bar_left_icon).performClick();
        // The result is delivered between pause and resume, the way a real return from the numbers
        // list reaches the picker.
        controller.pause();
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, shadowOf(numbers).getResultIntent());
        controller.resume();
        settle();
        // Bruno: all his numbers, by his picture
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_layout).performClick();
        picker.findViewById(R.id.action_bar_right_icon).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String chosen = "";
        for (ContactsEntity contact : (ArrayList<ContactsEntity>) shadowOf(picker).getResultIntent()
                .getSerializableExtra(ContactsPickerActivity.SELECTED_CONTACTS)) {
            // A contact with one number prints it, so Anna shows only the number picked for her
            // and Bruno shows his single number.
            chosen += contact.fullName + (contact.numbers.size() == 1 ? " " + contact.numbers.get(0).number : "") + ", ";
        }
        assertEquals("Anna Berg +15550102, Bruno Costa +15550201, ", chosen);
        // The picker also leaves the chosen ids in Shared.selectedContactIds.
        assertEquals("[1, 2]", Shared.selectedContactIds.toString());

        // Groups: those the caller holds are left out
        ArrayList<GroupListItem> held = new ArrayList<>();
        // Team is passed in as already held, so the picker must leave it out.
        held.add(new GroupListItem(team, "Team", 0, 0));
        GroupsPickerActivity groups = Robolectric.buildActivity(GroupsPickerActivity.class,
                new Intent(app, GroupsPickerActivity.class).putExtra("ALREADY_SELECTED_GROUPS", held)).setup().get();
        final ListView groupList = (ListView) groups.findViewById(R.id.groups_list);
        // The groups load in the background, so the list is empty until the adapter gets its first
        // row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groupList.getAdapter().getCount() > 0;
            }
        });
        settle();
        // Only Friends is left once Team is excluded.
        assertEquals(1, groupList.getAdapter().getCount());
        // A fresh row view from the adapter is enough to tap its picture and choose the group.
        groupList.getAdapter().getView(0, null, groupList).findViewById(R.id.icon_layout).performClick();
        groups.findViewById(R.id.action_bar_right_icon).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        // The choice is published in Shared.selectedGroups rather than checked in the result
        // intent.
        assertEquals("Friends", Shared.selectedGroups.get(0).title);
        assertEquals(1, Shared.selectedGroups.size());
    }

    // A finger drag from (x, fromY) to (x, toY) in steps
    private static void drag(View view, float x, float fromY, float toY) {
        // Seven events: a down, five moves 10 ms apart in equal steps, and an up at 60 ms; from 10
        // to 400, for example, each move goes 78 pixels further.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
