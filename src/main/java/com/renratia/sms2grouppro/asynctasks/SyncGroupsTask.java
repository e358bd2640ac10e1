/*
 * Rebuilds the app's copies of the device's contact groups while a non-cancelable progress dialog
 * covers the screen. First, every group saved as synced is deleted together with its cover image
 * file and cover record. Then each system group is created again as a new local group of system
 * type, and its members are found through group-membership data rows. Each member gets all of its
 * numbers from Shared.phoneBookHashMap. The constructor also replaces Shared.groupsHashMap and
 * Shared.groupsItems with empty collections, and onPostExecute sets Shared.refreshGroups and calls
 * onResume on Shared.fragmentGroups.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SyncGroupsTask extends AsyncTask<Void, GroupListItem, ArrayList<GroupListItem>> {

    private Context context;
    private DBHelper dbHelper;
    private GPreferenceManager preferences;
    private ProgressDialog progressDialog;

    public SyncGroupsTask(Context context) {
        this.context = context;
        Shared.groupsHashMap = new HashMap<>();
        Shared.groupsItems = new ArrayList<>();
        preferences = GPreferenceManager.getInstance(context);
        dbHelper = DBHelper.getInstance(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Resetting groups");
        progressDialog.setCancelable(false);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected ArrayList<GroupListItem> doInBackground(Void... params) {
        Cursor syncedGCusor = dbHelper.getSyncedGroups();
        int idColumn;
        if (syncedGCusor.moveToFirst()) {
            idColumn = syncedGCusor.getColumnIndex("GROUP_ID");
            do {
                // The group id is read with getInt and widened to long.
                long groupId = syncedGCusor.getInt(idColumn);
                // The cover file name is read before the cover row is deleted, because the file
                // can only be found while its name is still recorded.
                String imageFile = dbHelper.getGroupCover(groupId);
                if (imageFile != null) Utils.deleteImageFromStorage(imageFile);
                dbHelper.deleteGroupCover(groupId);
                dbHelper.deleteGroup(groupId);
            } while (syncedGCusor.moveToNext());
        }
        syncedGCusor.close();


        Cursor systemGroupCursor = DBHelper.getInstance(context).getSystemGroups();
        if (systemGroupCursor.moveToFirst()) {
            idColumn = systemGroupCursor.getColumnIndex(ContactsContract.Groups._ID);
            int titleColumn = systemGroupCursor.getColumnIndex(ContactsContract.Groups.TITLE);
            do {
                long groupId = systemGroupCursor.getLong(idColumn);
                String title = systemGroupCursor.getString(titleColumn);

                // Recreated groups get new ids and the current time; previous ids are not reused,
                // so anything keyed on an old id no longer matches.
                long newGroupId = dbHelper.createGroup(title, Constants.GroupType.TYPE_SYSTEM, new Date().getTime());

                String[] cProjection = new String[]{ContactsContract.Data.CONTACT_ID};
                // Selects contacts whose GroupMembership data row has DATA1 equal to this system
                // group's id.
                Cursor groupCursor = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        cProjection,
                        ContactsContract.Data.DATA1 + "= ? AND " +
                                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
                        new String[]{String.valueOf(groupId)}, null);

                if (groupCursor != null && groupCursor.moveToFirst()) {
                    do {
                        long groupContactId = groupCursor.getLong(groupCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

                        // Phone rows of the member: a contact with no phone number returns no rows
                        // and is skipped, while a contact with two numbers returns two rows and
                        // runs the inserts below once for each.
                        Cursor numberCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + groupContactId, null, null);
                        if (numberCursor.moveToFirst()) {
                            int idColumnIndex = numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                            do {
                                long contactId = numberCursor.getLong(idColumnIndex);

                                dbHelper.insertGroupMembers(newGroupId, contactId);
                                // Every number the contact has in the shared map is added to the
                                // group, so the phone book must be loaded before this task runs.
                                ContactsEntity contact = Shared.phoneBookHashMap.get(contactId);
                                for (int j = 0; j < contact.numbers.size(); j++) {
                                    dbHelper.insertGroupMembersNumber(newGroupId, contactId, contact.numbers.get(j).id);
                                }
                            } while (numberCursor.moveToNext());
                        }
                        numberCursor.close();
                    } while (groupCursor.moveToNext());
                }
                if (groupCursor != null) {
                    groupCursor.close();
                }
            } while (systemGroupCursor.moveToNext());
        }
        systemGroupCursor.close();

        // No result is produced; onPostExecute receives null.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<GroupListItem> groupsItems) {
        super.onPostExecute(groupsItems);
        progressDialog.dismiss();
        // Sets the shared refresh flag before calling onResume on the groups fragment.
        Shared.refreshGroups = true;
        Shared.fragmentGroups.onResume();
    }
}
