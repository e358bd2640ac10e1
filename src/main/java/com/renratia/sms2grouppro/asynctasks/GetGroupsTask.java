/*
 * Builds the list of groups shown to the user and, on the first run only, copies the device's
 * contact groups into the app database. The constructor empties the shared Shared.groupsHashMap
 * and Shared.groupsItems, which doInBackground then fills. doInBackground imports device groups
 * and their members while the preference flag is unset and then sets it. It then reads every
 * stored group into an item with member count, cover and theme colour, publishing each item as it
 * goes. The import looks members up in Shared.phoneBookHashMap, so it relies on that map already
 * holding the phone book entries.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.GTheme;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GetGroupsTask extends AsyncTask<Void, GroupListItem, ArrayList<GroupListItem>> {
    private Context context;
    private GPreferenceManager preferences;
    private DBHelper dbHelper;
    private ProgressDialog progressDialog;
    private Shared.OnGroupLoadedListener onGroupLoadedListener;

    public GetGroupsTask(Context context, Shared.OnGroupLoadedListener onGroupLoadedListener) {
        this.context = context;
        this.onGroupLoadedListener = onGroupLoadedListener;
        // The shared collections are emptied when the task is constructed, not when it executes,
        // and are then filled from the background thread.
        Shared.groupsHashMap = new HashMap<>();
        Shared.groupsItems = new ArrayList<>();
        this.preferences = GPreferenceManager.getInstance(context);
        this.dbHelper = DBHelper.getInstance(context);
        // With a null context the dialog stays null, which is why onPreExecute and onPostExecute
        // both check it.
        if (context != null)
            progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog appears only on the importing run; later runs just read the local database
        // and finish quickly.
        if (!preferences.isSystemGroupsLoaded() && progressDialog != null) {
            progressDialog.setMessage("Fetching Android Groups");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected ArrayList<GroupListItem> doInBackground(Void... voids) {
        ArrayList<GroupListItem> groupListItems = new ArrayList<>();

        if (!preferences.isSystemGroupsLoaded()) {
            Cursor groupsCurors = DBHelper.getInstance(context).getSystemGroups();
            if (groupsCurors != null && groupsCurors.moveToFirst()) {
                int idColumn = groupsCurors.getColumnIndex(ContactsContract.Groups._ID);
                int titleColumn = groupsCurors.getColumnIndex(ContactsContract.Groups.TITLE);
                do {
                    long groupId = groupsCurors.getLong(idColumn);
                    String title = groupsCurors.getString(titleColumn);
                    // Each device group gets a fresh local group of system type stamped with the
                    // current time. Member rows below use this new ID, not the device group ID.
                    long newGroupId = dbHelper.createGroup(title, Constants.GroupType.TYPE_SYSTEM, new Date().getTime());
                    String[] cProjection =
                            {ContactsContract.Data.CONTACT_ID};
                    ContentResolver contentResolver = context.getContentResolver();
                    // Group memberships live in the Data table as rows whose MIMETYPE is the
                    // group-membership type and whose DATA1 holds the device group ID. This query
                    // yields the contact ID of each member.
                    Cursor localGroupCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                            cProjection,
                            ContactsContract.Data.MIMETYPE + "= ?" + " AND " +
                                    ContactsContract.CommonDataKinds.GroupMembership.DATA1 + "= ?",
                            new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)},
                            null);
                    if (localGroupCursor != null && localGroupCursor.moveToFirst()) {
                        do {
                            long contactId = localGroupCursor.getLong(localGroupCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                            // Phone rows for this contact are read. A member with no phone number
                            // returns no rows and is not added to the local group.
                            Cursor numbersCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                            if (numbersCursor.moveToFirst()) {
                                int idNumberColumn = numbersCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                                do {
                                    long contactIdNumber = numbersCursor.getLong(idNumberColumn);
                                    dbHelper.insertGroupMembers(newGroupId, contactIdNumber);
                                    ContactsEntity contactsEntity = Shared.phoneBookHashMap.get(contactIdNumber);
                                    // A member-number row is inserted for every number on the
                                    // cached phone book entry, using each number's id.
                                    for (int i = 0; i < contactsEntity.numbers.size(); i++) {
                                        dbHelper.insertGroupMembersNumber(newGroupId, contactIdNumber, contactsEntity.numbers.get(i).id);
                                    }
                                } while (numbersCursor.moveToNext());
                            }
                            numbersCursor.close();
                        } while (localGroupCursor.moveToNext());
                    }
                    if (localGroupCursor != null) {
                        localGroupCursor.close();
                    }

                } while (groupsCurors.moveToNext());
            }
            if (groupsCurors != null) {
                groupsCurors.close();
            }
            // The flag is set even when the device returned no groups, so the import is attempted
            // only once.
            preferences.setSystemGroupsLoaded();
        }
        Cursor dbGroupsCuror = dbHelper.getGroups();
        int index = 0;
        if (dbGroupsCuror.moveToFirst()) {
            int groupIdColumn = dbGroupsCuror.getColumnIndex("GROUP_ID");
            int groupNameColumn = dbGroupsCuror.getColumnIndex("GROUP_NAME");
            int groupTypeColumn = dbGroupsCuror.getColumnIndex("GROUP_TYPE");
            do {
                // Because index grows by two, five themes are used in the order 0, 2, 4, 1, 3 and
                // then repeat.
                int themeindex = index % Shared.themes.size();
                GTheme theme = Shared.themes.get(themeindex);
                long groupId = dbGroupsCuror.getInt(groupIdColumn);
                int groupType = dbGroupsCuror.getInt(groupTypeColumn);
                String groupName = dbGroupsCuror.getString(groupNameColumn);
                // Member count and cover are fetched with one database query each per group.
                int memberCount = dbHelper.getAllGroupMembersCount(groupId);
                String coverUrl = dbHelper.getGroupCover(groupId);
                GroupListItem groupItem = new GroupListItem(groupId, groupName, memberCount, theme.primary, groupType, coverUrl);
                // publishProgress hands the item to onProgressUpdate on the main thread while this
                // loop continues.
                publishProgress(groupItem);
                groupListItems.add(groupItem);
                // The map is keyed by group name, so a later group with the same name replaces the
                // earlier one there. The list keeps both.
                Shared.groupsHashMap.put(groupName, groupItem);
                Shared.groupsItems.add(groupItem);
                // theme rotation advances by two per group
                index += 2;
            } while (dbGroupsCuror.moveToNext());
        }
        dbGroupsCuror.close();
        return groupListItems;
    }

    @Override
    protected void onProgressUpdate(GroupListItem... values) {
        super.onProgressUpdate(values);
        if (onGroupLoadedListener != null) {
            // publishProgress is only ever called with one item, so values[0] is that group.
            onGroupLoadedListener.onSingleGroupLoaded(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<GroupListItem> groupsItems) {
        super.onPostExecute(groupsItems);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (onGroupLoadedListener != null) {
            onGroupLoadedListener.onAllGroupsLoaded(groupsItems);
        }
    }
}
