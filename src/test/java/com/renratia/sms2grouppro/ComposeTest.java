/*
 * Sends an SMS or an e-mail to contacts or groups chosen through Home's main menu, then checks
 * what went out. After the choice, the action bar's right icon starts ComposeMessage, which the
 * test builds from the started intent. Picker screens are chained by handing each finished
 * screen's result back to its caller. Sent SMS are captured by the `SMSTest.Sent` shadow and
 * compared as "number: text", and the history threads, contacts and groups are read back from
 * `DBHelper`. E-mails are checked on the chooser intent that Home starts.
 */
package com.renratia.sms2grouppro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.ContactsPickerActivity;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.NumbersListActivity;
import com.renratia.sms2grouppro.app.Templates;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * An SMS or an e-mail to contacts or groups chosen through Home's main menu.
 */
@Config(shadows = SMSTest.Sent.class)
public class ComposeTest extends AppCase {

    @Test
    public void smsToChosenContacts() throws Exception {
        // The captured list is static, and Robolectric keeps static fields between tests, so it is
        // emptied first.
        SMSTest.Sent.all.clear();
        phoneBook();
        Home home = home();
        home.findViewById(R.id.home_fab_contact_message).performClick();
        RecyclerView list = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        row(list, 1, R.id.root_layout).performClick();
        home.findViewById(R.id.action_bar_right_icon).performClick();
        ComposeMessage compose = Robolectric.buildActivity(ComposeMessage.class, next(home)).setup().get();
        View tags = compose.findViewById(R.id.container);
        settle();
        // The tag views are laid out after `settle`; position 1 of the contacts list turned out to
        // be Bruno.
        assertEquals("Bruno Costa | ", texts(tags));

        // the picker: Anna's second number through her numbers list, Chen (all numbers) by his picture
        compose.findViewById(R.id.add_contacts).performClick();
        Intent pick = next(compose);
        // The pick intent goes through a Parcel copy, as the system would deliver it, so the
        // picker reads its extras after a real round trip.
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, parcel(pick)).setup().get();
        RecyclerView contacts = (RecyclerView) picker.findViewById(R.id.contacts_list);
        row(contacts, 0, R.id.root_layout).performClick();
        Intent open = next(picker);
        NumbersListActivity numbers = Robolectric.buildActivity(NumbersListActivity.class, open).setup().get();
        // Row 1 of Anna's numbers list is her second number, +15550102, the only one of hers in
        // the sent SMS below.
        tapRow((RecyclerView) numbers.findViewById(R.id.contact_details_recyclerView), 1);
        numbers.findViewById(R.id.action_bar_left_icon).performClick();
        // The numbers screen finished through its left icon, and its result goes back to the
        // picker.
        answer(picker, open, numbers);
        // Tapping Chen's picture instead of his row takes all his numbers without opening a
        // numbers list.
        row(contacts, 2, R.id.icon_layout).performClick();
        picker.findViewById(R.id.action_bar_right_icon).performClick();
        answer(compose, pick, picker);
        settle();
        assertEquals("Bruno Costa | Anna Berg | Chen Li | ", texts(tags));
        // Bruno's tag removed by its cross
        compose.findViewById(1).performClick();
        compose.findViewById(1).findViewById(R.id.remove).performClick();
        assertEquals("Anna Berg | Chen Li | ", texts(tags));

        EditText text = (EditText) compose.findViewById(R.id.message_text);
        text.setText("Hi ");
        // The caret sits after "Hi ", so the two insert buttons put `<F>` and then `<L>` at the
        // cursor, as the final text shows.
        text.setSelection(3);
        compose.findViewById(R.id.fab3).performClick();
        text.append(" ");
        compose.findViewById(R.id.fab2).performClick();
        text.append(", ");
        compose.findViewById(R.id.fab1).performClick();
        Intent template = next(compose);
        assertEquals(Templates.class.getName(), template.getComponent().getClassName());
        // The template screen is started with compose type 2; its result text is appended to the
        // message.
        assertEquals(2, template.getIntExtra("COMPOSE_TYPE", -1));
        shadowOf(compose).receiveResult(template, Activity.RESULT_OK, new Intent().putExtra("TEMPLATE_TEXT", "all the best <N>"));
        assertEquals("Hi <F> <L>, all the best <N>", text.getText().toString());

        // SEND_SMS is asked for first; once granted, the signature is confirmed
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        compose.findViewById(R.id.action_bar_right_icon).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(compose).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, asked.requestedPermissions);
        assertEquals(Collections.emptyList(), SMSTest.Sent.all);
        grant();
        // The granted result is fed to the activity by hand, and only then does the signature
        // confirmation dialog appear.
        compose.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Signature!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        String signature = "\n--\n" + GPreferenceManager.getInstance(app).getSignature();
        // `<F>` and `<L>` become the first and last name and `<N>` the full name, for example
        // "Anna" "Berg" and "Anna Berg"; each message ends with the separator and the stored
        // signature.
        String anna = "Hi Anna Berg, all the best Anna Berg" + signature;
        assertEquals(Arrays.asList("+15550102: " + anna,
                "+15550301: Hi Chen Li, all the best Chen Li" + signature), SMSTest.Sent.all);
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(compose.isFinishing());
        DBHelper db = DBHelper.getInstance(app);
        Cursor history = db.getHistoryThreads();
        assertEquals(1, history.getCount());
        history.moveToFirst();
        // History keeps the text with its placeholders unreplaced plus the signature, type 0 for a
        // message to contacts, and two people for the thread.
        assertEquals("Hi <F> <L>, all the best <N>" + signature, history.getString(history.getColumnIndex("HISTORY_MESSAGE_TEXT")));
        assertEquals(0, history.getInt(history.getColumnIndex("HISTORY_TYPE")));
        Cursor people = db.getHistoryContacts(history.getInt(history.getColumnIndex("HISTORY_ID")));
        assertEquals(2, people.getCount());
    }

    @Test
    public void smsToChosenGroups() throws Exception {
        // system groups 1 (Archive, no member with a phone: not imported), 2 and 3; local ids 1 and 2
        group("Archive");
        phoneBook();
        group("Work", 3);
        Home home = home();
        // Rows 0 and 1 of the Groups page are ticked, which gives the Friends and Work tags.
        ComposeMessage compose = composeToGroups(home, 0, 1);
        assertEquals("G:Friends | G:Work | ", texts(compose.findViewById(R.id.container)));

        // an empty text is refused, with the signature on too
        compose.findViewById(R.id.action_bar_right_icon).performClick();
        assertEquals("Message can't be empty!", ShadowToast.getTextOfLatestToast());
        GPreferenceManager.getInstance(app).setSignatureOFF();
        // one SMS per number of each member, without a signature
        assertEquals(Arrays.asList("+15550101: Hi Anna", "+15550102: Hi Anna", "+15550201: Hi Bruno", "+15550301: Hi Chen"),
                send(compose, "Hi <F>"));
        Cursor history = DBHelper.getInstance(app).getHistoryThreads();
        history.moveToFirst();
        // Type 1 marks a message to groups, and both chosen groups are stored with the thread.
        assertEquals(1, history.getInt(history.getColumnIndex("HISTORY_TYPE")));
        assertEquals(2, DBHelper.getInstance(app).getHistoryGroups(history.getInt(history.getColumnIndex("HISTORY_ID"))).getCount());
    }

    @Test
    public void emailToGroupsAndContacts() throws Exception {
        phoneBook();
        group("Family", 3);
        final Home home = home();
        // The signature is read before it is switched off below, for the first e-mail's expected
        // text.
        String signature = "\n--\n" + GPreferenceManager.getInstance(app).getSignature();

        // Family (Chen) has no e-mail; Friends has Anna's and Bruno's
        home.findViewById(R.id.home_fab_group_email).performClick();
        ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        // Row 0 is Family, whose only member Chen has no e-mail, so sending gives a toast and no
        // chooser.
        groups.performItemClick(null, 0, 0);
        home.findViewById(R.id.action_bar_right_icon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "No email found!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A second tap unticks Family, and row 1 is then ticked, leaving only Friends chosen.
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 1, 0);
        home.findViewById(R.id.action_bar_right_icon).performClick();
        // The chooser is started after the app's work on the group, so the looper runs until it
        // appears.
        Intent chooser = waitFor(new Callable<Intent>() {
            public Intent call() {
                return next(home);
            }
        });
        assertEmail(chooser, signature, "anna@example.com", "bruno@example.com");

        // contacts: only those with an e-mail are listed; the signature is off now
        home.findViewById(R.id.action_bar_left_icon).performClick();
        GPreferenceManager.getInstance(app).setSignatureOFF();
        home.findViewById(R.id.home_fab_contact_email).performClick();
        RecyclerView list = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        row(list, 1, R.id.root_layout).performClick();
        // Chen has no e-mail, so the list shows only Anna and Bruno under their letters.
        assertEquals("A | Anna Berg | anna@example.com | B | Bruno Costa | bruno@example.com | ", texts(list));
        home.findViewById(R.id.action_bar_right_icon).performClick();
        // Only Bruno is chosen, and the text is empty because the signature is off.
        assertEmail(next(home), "", "bruno@example.com");
    }

    private static void assertEmail(Intent chooser, String text, String... addresses) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual e-mail intent, whose addresses are compared in order.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(addresses, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    // A row of the list once laid out
    private static View row(RecyclerView list, int position, int id) {
        // Running the looper lets the RecyclerView lay out its rows; before layout,
        // `findViewHolderForAdapterPosition` returns null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
