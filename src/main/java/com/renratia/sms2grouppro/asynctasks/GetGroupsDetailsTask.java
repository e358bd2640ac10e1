package com.renratia.sms2grouppro.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

/**
 * Builds a group's members from the phone book cache, keeping for each contact only the numbers
 * selected for this group.
 */
public class GetGroupsDetailsTask extends AsyncTask<Object, ContactsEntity, ArrayList<ContactsEntity>> {

    private Context context;
    private Shared.OnPhoneBookLoadedListener onContactLoadedListener;


    public GetGroupsDetailsTask(Context context, Shared.OnPhoneBookLoadedListener onContactLoadedListener) {
        this.context = context;
        this.onContactLoadedListener = onContactLoadedListener;
    }

    @Override
    protected ArrayList<ContactsEntity> doInBackground(Object... params) {
        // creating the temp array
        ArrayList<ContactsEntity> contactsItems = new ArrayList<>();

        // getting the group id
        long groupId = (long) params[0];

        // getting the members of the group from the table
        Cursor contacts = DBHelper.getInstance(context).getAllGroupMembers(groupId);

        // checking for whether the cursor is valid or not
        if (contacts.moveToFirst()) {

            // getting the indexes from the cursor
            int contactIdIndex = contacts.getColumnIndex("CONTACT_ID");

            do {
                // getting the contact id from the cursor
                long contactId = contacts.getLong(contactIdIndex);


                // getting the select numbers for those contacts
                Cursor contactNumbers = DBHelper.getInstance(context).getGroupMemberNumbers(groupId, contactId);

                int contactNumberIdIndex = contactNumbers.getColumnIndex("CONTACT_NUMBER_ID");

                // The constructor call never yields null, so the check below is always true; a
                // missing phone book entry is passed to the copy constructor instead.
                ContactsEntity contactsEntity = new ContactsEntity(Shared.phoneBookHashMap.get(contactId));

                if (contactsEntity != null) {

                    // checking for cursors consistency
                    if (contactNumbers.moveToFirst()) {
                        ArrayList<Number> numbers = new ArrayList<>();
                        do {

                            long contactNumberId = contactNumbers.getLong(contactNumberIdIndex);

                            // checking whether the number is present or not
                            for (int i = 0; i < contactsEntity.numbers.size(); i++) {
                                if (contactsEntity.numbers.get(i).id == contactNumberId) {
                                    numbers.add(contactsEntity.numbers.get(i));
                                    Log.v("GroupDetails", contactsEntity.numbers.get(i).number);
                                }
                            }

                        } while (contactNumbers.moveToNext());

                        // keeping only the numbers selected for the group
                        contactsEntity.numbers = numbers;

                        contactsItems.add(contactsEntity);
                        // A copy is published, so the listener's object is separate from the one
                        // kept in the returned list.
                        publishProgress(new ContactsEntity(contactsEntity));
                    }

                }
                // closing the cursor
                contactNumbers.close();

            } while (contacts.moveToNext());
        }
        // closing the cursor
        contacts.close();

        // returning the values
        return contactsItems;
    }

    @Override
    protected void onProgressUpdate(ContactsEntity... values) {
        super.onProgressUpdate(values);

        if (onContactLoadedListener != null) {
            // -1 is passed as the second argument for every item loaded here.
            onContactLoadedListener.onPhoneContactLoaded(values[0], -1);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ContactsEntity> groupsItems) {
        super.onPostExecute(groupsItems);

        if (onContactLoadedListener != null) {
            onContactLoadedListener.onCompletePhoneBookLoaded(groupsItems, false);
        }
    }

}
