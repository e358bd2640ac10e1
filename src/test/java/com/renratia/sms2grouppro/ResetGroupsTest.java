/*
 * Tests the More page's group reset. The device's contact data is changed first: contact 2 leaves
 * Friends, contact 3 joins it, and a new system group Work is added. The reset is then run through
 * the third More item and its confirm dialog, and the rebuilt groups are read from the Groups list
 * and the database. Team, a group made only in the app's database, must keep its member. The
 * SMSTest.Sent shadow records the sends, so the last step can check that a message to Friends
 * reaches its new members.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.widget.ListView;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * More, "Reset Android Groups" rebuilds the groups copied from the system groups.
 */
@Config(shadows = SMSTest.Sent.class)
public class ResetGroupsTest extends AppCase {

    @Test
    public void resetRebuildsSystemGroupsAndKeepsLocalOnes() throws Exception {
        phoneBook();
        DBHelper db = DBHelper.getInstance(app);
        long team = db.createGroup("Team", 1, 1);
        // Contact 3 is Team's only member; the reset must leave this local group as it is, which
        // the assertion on "[3]" checks.
        db.insertGroupMembers(team, 3);
        Home home = home();

        // Friends changes on the device: Bruno leaves, Chen joins; a new group Work appears
        long friends = 1;
        // The filter matches every group-membership row of contact 2, not only its Friends row, so
        // contact 2 leaves all system groups.
        resolver.delete(Data.CONTENT_URI, Data.CONTACT_ID + "=2 AND " + Data.MIMETYPE + "=?",
                new String[]{GroupMembership.CONTENT_ITEM_TYPE});
        data(3, null, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends), null, null);
        group("Work", 2);

        home.findViewById(R.id.home_tab_more).performClick();
        ListView more = (ListView) Shared.fragmentMore.getView().findViewById(R.id.list);
        // Position 2 is the reset item; the click only opens a confirm dialog, and nothing changes
        // until its positive button is pressed.
        more.performItemClick(null, 2, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("All of your previous contacts in only system groups will be over written. Are you sure you want to proceed?",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        // Polls the Groups list until a Work row is drawn, so the assertions read the rebuilt list
        // and not the one drawn before the reset.
        String rows = waitFor(new Callable<String>() {
            public String call() {
                String all = rows(groups);
                return all.contains("Work") ? all : null;
            }
        });
        // Rows are initial, name and member count, in name order: Friends now has contacts 1 and
        // 3, Team is kept with its one member, and Work is new.
        assertEquals("F | Friends | 2 members | T | Team | 1 members | W | Work | 1 members | ", rows);
        // The Friends id is looked up through Shared.groupsHashMap, because the reset can give the
        // group a new id in the app's database.
        assertEquals("[1, 3]", members(db, Shared.groupsHashMap.get("Friends").groupId));
        assertEquals("[3]", members(db, team));
        assertEquals(0, Shared.groupsHashMap.get("Friends").type);

        // a message to Friends reaches its members now, by the ids the reset gave
        GPreferenceManager.getInstance(app).setSignatureOFF();
        // Index 0 is the first row of the name-sorted list, so the message goes to Friends.
        assertEquals(Arrays.asList("+15550101: Hi", "+15550102: Hi", "+15550301: Hi"), send(composeToGroups(home, 0), "Hi"));
    }

    /**
     * Puts the CONTACT_ID of each member row into a TreeSet, so the string is sorted and has no
     * duplicates whatever the cursor's row order; for contacts 3 and 1 it gives "[1, 3]", and an
     * empty group gives "[]".
     */
    private static String members(DBHelper db, long group) {
        TreeSet<Long> ids = new TreeSet<>();
        Cursor cursor = db.getAllGroupMembers(group);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("CONTACT_ID")));
        }
        return ids.toString();
    }
}
