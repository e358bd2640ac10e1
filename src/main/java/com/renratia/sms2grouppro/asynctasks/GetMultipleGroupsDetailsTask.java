/*
 * Loads, for each group passed in, the contacts saved as its members and only the phone numbers
 * chosen for each of them, while a non-cancelable progress dialog covers the screen. Member and
 * number ids are read from the local database through DBHelper. Each member's full entry is looked
 * up in Shared.phoneBookHashMap, so that map must be filled by the phone book load before this
 * task runs. onPostExecute closes the dialog and hands the listener a list in the same order as
 * the input groups.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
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
 * progress dialog, from the app's own database.
 */
public class GetMultipleGroupsDetailsTask extends AsyncTask<Object, ContactsItem, ArrayList<GroupForNewMsg>> {
    private Context context;
    /**
     * Input groups; only each entry's group field is read, and the result pairs that same group
     * with its loaded members.
     */
    private ArrayList<GroupForNewMsg> groups;
    private ProgressDialog progressDialog;
    private Shared.OnMultipleGroupLoadedListener onGroupsLoadedListener;

    public GetMultipleGroupsDetailsTask(Context context, ArrayList<GroupForNewMsg> groups, Shared.OnMultipleGroupLoadedListener onGroupsLoadedListener) {
        this.context = context;
        this.groups = groups;
        this.onGroupsLoadedListener = onGroupsLoadedListener;
        // The dialog is built in the constructor and shown in onPreExecute; since it cannot be
        // cancelled, it stays up until onPostExecute dismisses it.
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

        for (int i = 0; i < groups.size(); i++) {
            ArrayList<ContactsEntity> contactsItems = new ArrayList<>();

            // Every group, imported (type 0) or made in the app, keeps its members and the chosen
            // number ids in local tables; only the numbers chosen for the group are kept on each
            // contact.
            Cursor numberCursor = DBHelper.getInstance(context).getAllGroupMembers(groups.get(i).group.groupId);
            if (numberCursor.moveToFirst()) {
                // The column index is looked up once per group cursor and reused for every member
                // row.
                int idColumnIndex = numberCursor.getColumnIndex("CONTACT_ID");

                do {
                    long contactId = numberCursor.getLong(idColumnIndex);
                    // A second query per member returns the number ids chosen for this contact in
                    // this group, so one extra cursor is opened and closed for each member.
                    Cursor contactDetailsCursor = DBHelper.getInstance(context).getGroupMemberNumbers(groups.get(i).group.groupId, contactId);
                    int contactNumberIdIndex = contactDetailsCursor.getColumnIndex("CONTACT_NUMBER_ID");
                    // The member's data comes from the phone book held in the shared map, keyed by
                    // contact id, and not from a database copy of the contact.
                    ContactsEntity contact = new ContactsEntity(Shared.phoneBookHashMap.get(contactId));
                    if (contact != null && contactDetailsCursor.moveToFirst()) {
                        ArrayList<com.renratia.sms2grouppro.models.Number> numbers = new ArrayList<>();
                        do {
                            long numberId = contactDetailsCursor.getLong(contactNumberIdIndex);

                            // Each stored number id is matched against the contact's current
                            // numbers, and an id the contact no longer has is dropped; for
                            // example, stored ids {5, 9} against contact numbers {5, 7} keep only
                            // number 5.
                            for (int j = 0; j < contact.numbers.size(); j++) {

                                if (contact.numbers.get(j).id == numberId) {
                                    numbers.add(contact.numbers.get(j));
                                    Log.v("GropDetails", contact.numbers.get(j).number);
                                }
                            }
                        } while (contactDetailsCursor.moveToNext());
                        // Replaces the entity's number list with only the chosen numbers.
                        contact.numbers = numbers;
                        contactsItems.add(contact);
                    }
                    contactDetailsCursor.close();
                } while (numberCursor.moveToNext());
            }
            numberCursor.close();

            // Members are sorted by fullName with String.compareTo, which is case-sensitive, so
            // "bob" sorts after "Zoe".
            Collections.sort(contactsItems, new Comparator<ContactsEntity>() {
                public int compare(ContactsEntity each1, ContactsEntity each2) {
                    return each1.fullName.compareTo(each2.fullName);
                }
            });
            // A group whose member query returns no rows still gets an entry, with an empty member
            // list.
            groupForNewMsgs.add(new GroupForNewMsg(groups.get(i).group, contactsItems));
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
        progressDialog.dismiss();
        // With no listener, the result is dropped once the dialog is closed.
        if (onGroupsLoadedListener != null) {
            onGroupsLoadedListener.onGroupsLoaded(groupsItems);
        }
    }
}
