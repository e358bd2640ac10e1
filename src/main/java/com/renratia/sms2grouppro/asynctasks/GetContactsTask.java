/*
 * Loads contacts for the app's own lists: each row of the cursor from DBHelper.getSystemContacts
 * becomes one ContactsItem with a name, number, photo URI and a colour taken round robin from
 * Shared.themes. Because the id is read from the Phone._ID column, each item stands for one phone
 * data row, so a contact with two numbers yields two items. Items reach the listener one at a time
 * on the UI thread and then again as the complete list.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.renratia.sms2grouppro.models.ContactsItem;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

/**
 * Walks the system phone contacts cursor, publishing each contact item and returning them all.
 */
public class GetContactsTask extends AsyncTask<Void, ContactsItem, ArrayList<ContactsItem>> {

    private Context context;
    private Shared.OnContactLoadedListener onContactLoadedListener;


    public GetContactsTask(Context context, Shared.OnContactLoadedListener onContactLoadedListener) {
        this.context = context;
        this.onContactLoadedListener = onContactLoadedListener;
    }

    @Override
    protected ArrayList<ContactsItem> doInBackground(Void... params) {
        // creating the temp array
        ArrayList<ContactsItem> contacts = new ArrayList<>();

        // getting the contacts cursor
        Cursor phones = DBHelper.getInstance(context).getSystemContacts();

        // Row counter that picks the colour; if themes held 4 entries, rows 0, 4 and 8 would share
        // entry 0.
        int count = 0;

        // checking whether the returned cursor is legal or not
        if (phones.moveToFirst()) {
            // Reached only when the cursor has at least one row; an empty cursor skips straight to
            // close and returns an empty list.
            int name_column = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int number_column = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int image_uri_column = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            int contact_id_column = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);

            do {

                // getting the information from the cursor
                String name = phones.getString(name_column);
                String phoneNumber = phones.getString(number_column);
                String image_uri = phones.getString(image_uri_column);
                // This is the phone row's id from Phone._ID, which becomes the item's id.
                long contact_id = phones.getLong(contact_id_column);


                // creating the contact item, then collecting and publishing it
                ContactsItem contactsItem = new ContactsItem(contact_id, phoneNumber, name, image_uri, Shared.themes.get(count % Shared.themes.size()).primary);
                // The item is stored before it is published, so the list and the listener get the
                // same instance.
                contacts.add(contactsItem);
                publishProgress(contactsItem);

                // increasing the count
                count++;
            } while (phones.moveToNext());
        }

        // closing the cursor
        phones.close();

        // Returned on the background thread and handed by AsyncTask to onPostExecute.
        return contacts;
    }

    @Override
    protected void onProgressUpdate(ContactsItem... values) {
        super.onProgressUpdate(values);

        if (onContactLoadedListener != null) {
            // Called once per phone row, in cursor order.
            onContactLoadedListener.onContactLoaded(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ContactsItem> contactsItems) {
        super.onPostExecute(contactsItems);

        if (onContactLoadedListener != null) {
            // Delivers every item already sent singly, as one list.
            onContactLoadedListener.onAllContactLoaded(contactsItems);
        }
    }

}
