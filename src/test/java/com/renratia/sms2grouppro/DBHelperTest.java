/*
 * Checks the rules of the app's database through the DBHelper instance, using the same calls the
 * screens make: groups with their members, member numbers and covers, message history linked to
 * contacts or groups, and template categories with their templates. Each test writes rows and then
 * reads them back through cursors. Most reads go through the column helper, which joins one column
 * of every row with commas, so a single assertEquals checks both content and order. Later steps in
 * each test build on the rows written earlier, so their order matters.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsForNewMsg;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;
import com.renratia.sms2grouppro.utils.DBHelper;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The app database's rules, through DBHelper's methods as the app calls them.
 */
public class DBHelperTest extends AppCase {

    // One column of every row, joined with ","
    private static String column(Cursor cursor, String name) {
        // An empty cursor leaves this as "", which the tests use to assert that rows are gone.
        String all = "";
        while (cursor.moveToNext()) {
            all += (all.isEmpty() ? "" : ",") + cursor.getString(cursor.getColumnIndex(name));
        }
        // The cursor is closed here, so a caller must not read it again.
        cursor.close();
        return all;
    }

    @Test
    public void groupsMembersAndCovers() {
        DBHelper db = DBHelper.getInstance(app);
        // The result is the new group's row id, used as the key by every later call.
        long friends = db.createGroup("Friends", 0, 1000);
        long work = db.createGroup("Work", 1, 2000);
        assertTrue(friends > 0 && work != friends);
        assertEquals("Work", column(db.getLocalGroupsWithId(work), "GROUP_NAME"));
        // Only Friends, made with 0 as its second argument, is returned as synced, so that
        // argument is what picks a group for this query.
        assertEquals(String.valueOf(friends), column(db.getSyncedGroups(), "GROUP_ID"));

        // A member and a number are stored once however often they are added
        db.insertGroupMembers(friends, 1);
        db.insertGroupMembers(friends, 1);
        db.insertGroupMembers(friends, 2);
        db.insertGroupMembers(work, 1);
        db.insertGroupMembersNumber(friends, 1, 11);
        db.insertGroupMembersNumber(friends, 1, 11);
        db.insertGroupMembersNumber(friends, 1, 12);
        db.insertGroupMembersNumber(friends, 2, 21);
        db.insertGroupMembersNumber(work, 1, 11);
        assertEquals(2, db.getAllGroupMembersCount(friends));
        // Number 11 was added twice but is listed once, and the numbers come in the order they
        // were added.
        assertEquals("11,12", column(db.getGroupMemberNumbers(friends, 1), "CONTACT_NUMBER_ID"));

        // Removing a member takes its numbers, in that group only
        db.deleteGroupMember(friends, 1);
        assertEquals("2", column(db.getAllGroupMembers(friends), "CONTACT_ID"));
        assertEquals("", column(db.getGroupMemberNumbers(friends, 1), "CONTACT_NUMBER_ID"));
        assertEquals("11", column(db.getGroupMemberNumbers(work, 1), "CONTACT_NUMBER_ID"));

        db.updateGroupName(friends, "Pals");
        assertEquals("Pals", column(db.getLocalGroupsWithId(friends), "GROUP_NAME"));

        // One cover per group, replaced; deleting the group leaves it until it is deleted too
        db.setGroupGroupCover(friends, "JPG_1.jpg");
        db.setGroupGroupCover(friends, "JPG_2.jpg");
        assertEquals("JPG_2.jpg", db.getGroupCover(friends));
        // Deleting the group takes its row, members and member numbers, but the cover stays until
        // deleteGroupCover is called, after which getGroupCover returns null.
        db.deleteGroup(friends);
        assertEquals("", column(db.getLocalGroupsWithId(friends), "GROUP_ID"));
        assertEquals(0, db.getAllGroupMembersCount(friends));
        assertEquals("", column(db.getGroupMemberNumbers(friends, 2), "CONTACT_NUMBER_ID"));
        assertEquals("JPG_2.jpg", db.getGroupCover(friends));
        db.deleteGroupCover(friends);
        assertNull(db.getGroupCover(friends));
        // Work's member is untouched by everything done to Friends.
        assertEquals(1, db.getAllGroupMembersCount(work));
    }

    @Test
    public void historyOfContactsAndOfGroups() {
        DBHelper db = DBHelper.getInstance(app);
        ArrayList<SelectedContactsForMessage> contacts = new ArrayList<>();
        for (long id = 1; id <= 2; id++) {
            ContactsEntity contact = new ContactsEntity();
            contact.id = id;
            contacts.add(new ContactsForNewMsg(contact));
        }
        ArrayList<SelectedContactsForMessage> groups = new ArrayList<>();
        groups.add(new GroupForNewMsg(new GroupListItem(7, "Friends", 2, 0, 0)));
        // The third argument is the thread type: 0 for a list of contacts, 1 for a list of groups,
        // as the reads below show.
        db.insertHistory("Hi <F>", contacts, 0, 5000);
        // a cursor that another screen holds can still be read after a save
        Cursor held = db.getHistoryThreads();
        db.insertHistory("Meeting", groups, 1, 6000);
        assertEquals(2, held.getCount());
        held.close();

        Cursor threads = db.getHistoryThreads();
        assertEquals(2, threads.getCount());
        // Threads come oldest first: time 5000 before 6000.
        threads.moveToFirst();
        int first = threads.getInt(threads.getColumnIndex("HISTORY_ID"));
        assertEquals("Hi <F>", threads.getString(threads.getColumnIndex("HISTORY_MESSAGE_TEXT")));
        assertEquals(0, threads.getInt(threads.getColumnIndex("HISTORY_TYPE")));
        assertEquals(5000, threads.getLong(threads.getColumnIndex("HISTORY_TIME")));
        threads.moveToNext();
        int second = threads.getInt(threads.getColumnIndex("HISTORY_ID"));
        assertEquals(1, threads.getInt(threads.getColumnIndex("HISTORY_TYPE")));
        threads.close();
        // The first thread links both contacts and no group.
        assertEquals(2, db.getHistoryContacts(first).getCount());
        assertEquals(0, db.getHistoryGroups(first).getCount());
        Cursor group = db.getHistoryGroups(second);
        group.moveToFirst();
        assertEquals(7, group.getLong(group.getColumnIndex("GROUP_ID")));
        // For this GroupListItem the stored group type is 0.
        assertEquals(0, group.getInt(group.getColumnIndex("GROUP_TYPE")));

        // Deleting by its type takes the thread and its links
        db.deleteHistory(first, 0);
        db.deleteHistory(second, 1);
        assertEquals(0, db.getHistoryThreads().getCount());
        assertEquals(0, db.getHistoryContacts(first).getCount());
        assertEquals(0, db.getHistoryGroups(second).getCount());
    }

    @Test
    public void templateCategoriesAndTemplates() {
        DBHelper db = DBHelper.getInstance(app);
        // Each call returns the new category's id, and categories are listed in the order they
        // were created.
        int greetings = db.createTemplateCategory("Greetings");
        int work = db.createTemplateCategory("Work");
        assertTrue(greetings > 0 && work != greetings);
        assertEquals("Greetings,Work", column(db.getTemplateCategories(), "TEMPLATE_NAME"));
        int hello = db.insertTemplate(greetings, "Hello <F>");
        int late = db.insertTemplate(work, "Running late");
        int bye = db.insertTemplate(greetings, "Bye");
        assertTrue(hello != bye && hello != late);
        // A category lists only its own templates, in the order they were inserted.
        assertEquals("Hello <F>,Bye", column(db.getTemplate(greetings), "TEMPLATE_TEXT"));

        // Edit and delete need the template's own category
        db.updateTemplate(greetings, hello, "Hi <F>");
        db.updateTemplate(work, bye, "Never");
        db.deleteTemplate(work, hello);
        db.deleteTemplate(greetings, bye);
        assertEquals("Hi <F>", column(db.getTemplate(greetings), "TEMPLATE_TEXT"));
        assertEquals("Running late", column(db.getTemplate(work), "TEMPLATE_TEXT"));
    }
}
