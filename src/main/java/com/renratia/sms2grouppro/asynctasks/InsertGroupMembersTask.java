/*
 * Replaces, on a background thread, the saved membership of each given contact in one group. For
 * each contact, its old member and number rows are deleted, then the contact and each of its
 * numbers are inserted again. Contacts not in the list keep their rows, and no result or progress
 * is produced.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renratia.sms2grouppro.models.BirthdaysListItem;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.DBHelper;

import java.util.ArrayList;

public class InsertGroupMembersTask extends AsyncTask<Void, BirthdaysListItem, ArrayList<BirthdaysListItem>> {
    private Context context;
    private long groupId;
    private ArrayList<ContactsEntity> contactsItems;

    public InsertGroupMembersTask(Context context, long groupId, ArrayList<ContactsEntity> contactsItems) {
        this.context = context;
        this.contactsItems = contactsItems;
        this.groupId = groupId;
    }


    @Override
    protected ArrayList<BirthdaysListItem> doInBackground(Void... params) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        // Deleting before inserting means a repeated run for the same contact leaves one member
        // row and exactly its current number ids, not duplicates.
        for (int i = 0; i < contactsItems.size(); i++) {
            dbHelper.deleteGroupMember(groupId, contactsItems.get(i).id);
            dbHelper.deleteGroupMemberNumbers(groupId, contactsItems.get(i).id);
            dbHelper.insertGroupMembers(groupId, contactsItems.get(i).id);
            // A contact with no numbers is still saved as a member, with no number rows.
            for (int j = 0; j < contactsItems.get(i).numbers.size(); j++) {
                dbHelper.insertGroupMembersNumber(groupId, contactsItems.get(i).id, contactsItems.get(i).numbers.get(j).id);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(BirthdaysListItem... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<BirthdaysListItem> contactsItems) {
        super.onPostExecute(contactsItems);
    }
}
