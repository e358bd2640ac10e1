package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsItem;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Builds the member list for each selected group, on a background thread, behind a non-cancelable
 * progress dialog. Group type 0 is read from the system contacts provider; any other type is read
 * from the app's own database.
 */
public class GetMultipleGroupsDetailsTask extends AsyncTask<Object, ContactsItem, ArrayList<GroupForNewMsg>> {
    private Context context;
    private ArrayList<GroupForNewMsg> groups;
    private ProgressDialog progressDialog;
    private Shared.OnMultipleGroupLoadedListener onGroupsLoadedListener;

    /**
     * The dialog is created here, so the task must be constructed with a context that can show a
     * dialog, and on the UI thread.
     */
    public GetMultipleGroupsDetailsTask(Context context, ArrayList<GroupForNewMsg> groups, Shared.OnMultipleGroupLoadedListener onGroupsLoadedListener) {
        this.context = context;
        this.groups = groups;
        this.onGroupsLoadedListener = onGroupsLoadedListener;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Preparing...");
        progressDialog.setCancelable(false);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected ArrayList<GroupForNewMsg> doInBackground(Object... params) {
        ArrayList<GroupForNewMsg> groupForNewMsgs = new ArrayList<>();

        // Output keeps the input order, with one GroupForNewMsg per input group, even when a group
        // has no members.
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ContactsEntity> contactsItems;
            // Type 0 groups take their members from system group-membership rows, whose DATA1
            // column holds the system group id.
            if (groups.get(i).group.type == 0) {
                contactsItems = new ArrayList<>();
                String[] cProjection = new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.CONTACT_ID};
                Cursor groupCursor = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        cProjection,
                        ContactsContract.Data.DATA1 + "= ? AND " +
                                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
                        new String[]{String.valueOf(groups.get(i).group.groupId)}, null);

                if (groupCursor != null && groupCursor.moveToFirst()) {
                    do {

                        int nameCoumnIndex = groupCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                        String name = groupCursor.getString(nameCoumnIndex);
                        long groupContactId = groupCursor.getLong(groupCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

                        // This returns one row per phone number of the contact; the contact is
                        // added to the group list once.
                        Cursor numberCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + groupContactId, null, null);
                        if (numberCursor.moveToFirst()) {
                            int idColumnIndex = numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                            do {
                                long contactId = numberCursor.getLong(idColumnIndex);
                                // Looks the contact up in the phone book map, so GetPhoneBookTask
                                // must have filled Shared.phoneBookHashMap first. A contact
                                // missing from the map gives null, and the log line below then
                                // throws.
                                ContactsEntity contact = Shared.phoneBookHashMap.get(contactId);
                                Log.d("your tag", "contact " + name + ":" + contact.numbers.get(0));
                                if (!contactsItems.contains(contact)) contactsItems.add(contact);
                            } while (numberCursor.moveToNext());
                            numberCursor.close();
                        }
                    } while (groupCursor.moveToNext());
                    groupCursor.close();

                }
                // Members are sorted by full name; a null fullName on the first entity compared
                // would throw.
                Collections.sort(contactsItems, new Comparator<ContactsEntity>() {
                    public int compare(ContactsEntity each1, ContactsEntity each2) {
                        return each1.fullName.compareTo(each2.fullName);
                    }
                });
                groupForNewMsgs.add(new GroupForNewMsg(groups.get(i).group, contactsItems));

            } else {
                contactsItems = new ArrayList<>();

                // App-owned groups keep their members and the chosen number ids in local tables;
                // only the numbers chosen for the group are kept on each contact.
                Cursor numberCursor = DBHelper.getInstance(context).getAllGroupMembers(groups.get(i).group.groupId);
                if (numberCursor.moveToFirst()) {
                    int idColumnIndex = numberCursor.getColumnIndex("CONTACT_ID");

                    do {
                        long contactId = numberCursor.getLong(idColumnIndex);
                        Cursor contactDetailsCursor = DBHelper.getInstance(context).getGroupMemberNumbers(groups.get(i).group.groupId, contactId);
                        int contactNumberIdIndex = contactDetailsCursor.getColumnIndex("CONTACT_NUMBER_ID");
                        // Wraps the shared phone book entry in a new ContactsEntity, so narrowing
                        // its numbers below does not change the phone book object itself.
                        ContactsEntity contact = new ContactsEntity(Shared.phoneBookHashMap.get(contactId));
                        if (contact != null && contactDetailsCursor.moveToFirst()) {
                            ArrayList<com.renratia.sms2grouppro.models.Number> numbers = new ArrayList<>();
                            do {
                                long numberId = contactDetailsCursor.getLong(contactNumberIdIndex);

                                // Keeps only the phone book numbers whose id matches a stored
                                // CONTACT_NUMBER_ID. Stored ids that are no longer in the phone
                                // book are dropped.
                                for (int j = 0; j < contact.numbers.size(); j++) {

                                    if (contact.numbers.get(j).id == (numberId)) {
                                        numbers.add(contact.numbers.get(j));
                                        Log.v("GropDetails", contact.numbers.get(j).number);
                                    }
                                }
                                // This runs once per stored number row, but it assigns the same
                                // growing list each time, so after the last row the contact holds
                                // every matched number.
                                contact.numbers = (numbers);
                            } while (contactDetailsCursor.moveToNext());
                            contactsItems.add(contact);
                        }
                    } while (numberCursor.moveToNext());
                    numberCursor.close();
                }

                Collections.sort(contactsItems, new Comparator<ContactsEntity>() {
                    public int compare(ContactsEntity each1, ContactsEntity each2) {
                        return each1.fullName.compareTo(each2.fullName);
                    }
                });
                groupForNewMsgs.add(new GroupForNewMsg(groups.get(i).group, contactsItems));
            }
        }
        return groupForNewMsgs;
    }

    @Override
    protected void onProgressUpdate(ContactsItem... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<GroupForNewMsg> groupsItems) {
        super.onPostExecute(groupsItems);
        // The dialog is dismissed before the listener runs, so the listener can open new UI.
        progressDialog.dismiss();
        if (onGroupsLoadedListener != null) {
            onGroupsLoadedListener.onGroupsLoaded(groupsItems);
        }
    }
}
