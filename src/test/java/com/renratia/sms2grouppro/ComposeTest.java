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
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.ContactsPickerActivity;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.Templates;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Jobs 10 and 11: an SMS or an e-mail to contacts or groups chosen through Home's main menu.
 */
@Config(shadows = SMSTest.Sent.class)
public class ComposeTest extends AppCase {

    @Test
    public void smsToChosenContacts() throws Exception {
        SMSTest.Sent.all.clear();
        phoneBook();
        Home home = home();
        home.findViewById(R.id.home_fab_contact_message).performClick();
        RecyclerView list = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        row(list, 0, R.id.root_layout).performClick();
        row(list, 1, R.id.root_layout).performClick();
        home.findViewById(R.id.action_bar_right_icon).performClick();
        ComposeMessage compose = Robolectric.buildActivity(ComposeMessage.class, next(home)).setup().get();
        View tags = compose.findViewById(R.id.container);
        settle();
        assertEquals("Anna Berg | Bruno Costa | ", texts(tags));

        // add Chen through the picker, where the tagged contacts show ticked
        compose.findViewById(R.id.add_contacts).performClick();
        Intent pick = next(compose);
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, pick).setup().get();
        row((RecyclerView) picker.findViewById(R.id.contacts_list), 2, R.id.icon_layout).performClick();
        picker.findViewById(R.id.action_bar_right_icon).performClick();
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        assertEquals("Anna Berg | Bruno Costa | Chen Li | ", texts(tags));
        // Bruno's tag removed by its cross
        compose.findViewById(2).performClick();
        compose.findViewById(2).findViewById(R.id.remove).performClick();
        assertEquals("Anna Berg | Chen Li | ", texts(tags));

        EditText text = (EditText) compose.findViewById(R.id.message_text);
        text.setText("Hi ");
        text.setSelection(3);
        compose.findViewById(R.id.fab3).performClick();
        text.append(" ");
        compose.findViewById(R.id.fab2).performClick();
        text.append(", ");
        compose.findViewById(R.id.fab1).performClick();
        Intent template = next(compose);
        assertEquals(Templates.class.getName(), template.getComponent().getClassName());
        assertEquals(2, template.getIntExtra("COMPOSE_TYPE", -1));
        shadowOf(compose).receiveResult(template, Activity.RESULT_OK, new Intent().putExtra("TEMPLATE_TEXT", "all the best <N>"));
        assertEquals("Hi <F> <L>, all the best <N>", text.getText().toString());

        // SEND_SMS is asked for first; once granted, the signature is confirmed
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        compose.findViewById(R.id.action_bar_right_icon).performClick();
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS},
                shadowOf(compose).getLastRequestedPermission().requestedPermissions);
        assertEquals(Collections.emptyList(), SMSTest.Sent.all);
        grant();
        compose.findViewById(R.id.action_bar_right_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Signature!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        String signature = "\n--\n" + GPreferenceManager.getInstance(app).getSignature();
        String anna = "Hi Anna Berg, all the best Anna Berg" + signature;
        assertEquals(Arrays.asList("+15550101: " + anna, "+15550102: " + anna,
                "+15550301: Hi Chen Li, all the best Chen Li" + signature), SMSTest.Sent.all);
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(compose.isFinishing());
        DBHelper db = DBHelper.getInstance(app);
        Cursor history = db.getHistoryThreads();
        assertEquals(1, history.getCount());
        history.moveToFirst();
        assertEquals("Hi <F> <L>, all the best <N>" + signature, history.getString(history.getColumnIndex("HISTORY_MESSAGE_TEXT")));
        assertEquals(0, history.getInt(history.getColumnIndex("HISTORY_TYPE")));
        Cursor people = db.getHistoryContacts(history.getInt(history.getColumnIndex("HISTORY_ID")));
        assertEquals(2, people.getCount());
    }

    @Test
    public void smsToChosenGroup() throws Exception {
        SMSTest.Sent.all.clear();
        phoneBook();
        GPreferenceManager.getInstance(app).setSignatureOFF();
        Home home = home();
        home.findViewById(R.id.home_fab_group_message).performClick();
        ((ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list)).performItemClick(null, 0, 0);
        home.findViewById(R.id.action_bar_right_icon).performClick();
        final ComposeMessage compose = Robolectric.buildActivity(ComposeMessage.class, next(home)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(compose.findViewById(R.id.container)).contains("Friends");
            }
        });
        settle();
        assertEquals("G:Friends | ", texts(compose.findViewById(R.id.container)));

        compose.findViewById(R.id.action_bar_right_icon).performClick();
        assertEquals("Message can't be empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.message_text)).setText("Hi <F>");
        compose.findViewById(R.id.action_bar_right_icon).performClick();
        // one SMS per number of each member, without a signature
        assertEquals(Arrays.asList("+15550101: Hi Anna", "+15550102: Hi Anna", "+15550201: Hi Bruno"), SMSTest.Sent.all);
        Cursor history = DBHelper.getInstance(app).getHistoryThreads();
        history.moveToFirst();
        assertEquals(1, history.getInt(history.getColumnIndex("HISTORY_TYPE")));
        assertEquals(1, DBHelper.getInstance(app).getHistoryGroups(history.getInt(history.getColumnIndex("HISTORY_ID"))).getCount());
    }

    @Test
    public void emailToGroupsAndContacts() throws Exception {
        phoneBook();
        group("Family", 3);
        final Home home = home();
        String signature = "\n--\n" + GPreferenceManager.getInstance(app).getSignature();

        // Family (Chen) has no e-mail; Friends has Anna's and Bruno's
        home.findViewById(R.id.home_fab_group_email).performClick();
        ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        groups.performItemClick(null, 0, 0);
        home.findViewById(R.id.action_bar_right_icon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "No email found!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 1, 0);
        home.findViewById(R.id.action_bar_right_icon).performClick();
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
        assertEquals("A | Anna Berg | anna@example.com | B | Bruno Costa | bruno@example.com | ", texts(list));
        home.findViewById(R.id.action_bar_right_icon).performClick();
        assertEmail(next(home), "", "bruno@example.com");
    }

    private static void assertEmail(Intent chooser, String text, String... addresses) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(addresses, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    // A row of the list once laid out
    private static View row(RecyclerView list, int position, int id) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
