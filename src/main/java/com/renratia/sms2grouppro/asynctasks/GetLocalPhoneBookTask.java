/*
 * Loads the phone book stored in the app database into contact entities, each carrying its numbers
 * and emails, and publishes them one by one. The constructor replaces Shared.phoneBookHashMap and
 * Shared.phoneBookWithEmailHashMap with empty maps. doInBackground fills both maps keyed by
 * contact ID, and onPostExecute reports the full list to the listener with a true flag. Code that
 * reads phoneBookHashMap, such as the group import, sees complete data only after this task's
 * background work has finished.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;
import java.util.HashMap;

public class GetLocalPhoneBookTask extends AsyncTask<Void, Object, ArrayList<ContactsEntity>> {
    private Context context;
    private DBHelper dbHelper;
    private ProgressDialog progressDialog;
    private Shared.OnPhoneBookLoadedListener onContactLoadedListener;

    public GetLocalPhoneBookTask(Context context, Shared.OnPhoneBookLoadedListener onContactLoadedListener) {
        this.context = context;
        this.onContactLoadedListener = onContactLoadedListener;
        // The shared maps are emptied as soon as the task is constructed, so readers see an empty
        // phone book until doInBackground repopulates it.
        Shared.phoneBookHashMap = new HashMap<>();
        Shared.phoneBookWithEmailHashMap = new HashMap<>();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Fetching Contacts.");
        progressDialog.setCancelable(false);
        this.dbHelper = DBHelper.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ContactsEntity> doInBackground(Void... voids) {
        ArrayList<ContactsEntity> contactsItems = new ArrayList<>();
        Cursor contactsCursor = dbHelper.getContactsFromLocal();
        if (contactsCursor.moveToFirst()) {
            int idColumn = contactsCursor.getColumnIndex("CONTACT_ID");
            int firstnameColumn = contactsCursor.getColumnIndex("CONTACT_FIRST_NAME");
            int lastnameColumn = contactsCursor.getColumnIndex("CONTACT_LAST_NAME");
            int fullnameColumn = contactsCursor.getColumnIndex("CONTACT_FUL_NAME");
            int imageUrlColumn = contactsCursor.getColumnIndex("CONTACT_IMAGE_URL");
            do {
                String
                        firstname = contactsCursor.getString(firstnameColumn),
                        lastname = contactsCursor.getString(lastnameColumn),
                        fullname = contactsCursor.getString(fullnameColumn),
                        imageurl = contactsCursor.getString(imageUrlColumn);
                long contactID = contactsCursor.getLong(idColumn);
                // Numbers are read per contact in cursor order. Each keeps its CONTACT_NUMBER_ID,
                // which other code uses when recording group member numbers.
                Cursor numbersCursor = dbHelper.getContactNumbersFromLocal(contactID);
                ArrayList<Number> numbers = new ArrayList<>();
                if (numbersCursor.moveToFirst()) {
                    do {
                        long id = numbersCursor.getLong(numbersCursor.getColumnIndex("CONTACT_NUMBER_ID"));
                        String number = numbersCursor.getString(numbersCursor.getColumnIndex("CONTACT_NUMBER"));
                        Number numberOBJ = new Number(id, number);
                        numbers.add(numberOBJ);
                    } while (numbersCursor.moveToNext());
                }
                numbersCursor.close();
                // Emails are a separate per-contact query, so each contact costs two extra
                // database reads.
                Cursor emailsCursor = dbHelper.getContactEmailsFromLocal(contactID);
                ArrayList<String> emails = new ArrayList<>();
                if (emailsCursor.moveToFirst()) {
                    do {
                        String email = emailsCursor.getString(emailsCursor.getColumnIndex("CONTACT_EMAIL"));
                        emails.add(email);
                    } while (emailsCursor.moveToNext());
                }
                emailsCursor.close();
                ContactsEntity contactsEntity = new ContactsEntity(contactID, numbers, emails, firstname, lastname, fullname, imageurl, 0);
                contactsItems.add(contactsEntity);
                // The entity is published before it is put into the shared maps, so a listener
                // reacting to this progress item cannot count on finding it there yet.
                publishProgress(contactsEntity);
                Shared.phoneBookHashMap.put(contactID, contactsEntity);
                // Only contacts with at least one email go into the email map; every contact goes
                // into phoneBookHashMap.
                if (!emails.isEmpty())
                    Shared.phoneBookWithEmailHashMap.put(contactID, contactsEntity);
            } while (contactsCursor.moveToNext());
        }
        contactsCursor.close();
        return contactsItems;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (onContactLoadedListener != null) {
            // publishProgress is only called with a single ContactsEntity, so the cast of
            // values[0] holds.
            onContactLoadedListener.onPhoneContactLoaded((ContactsEntity) values[0], -1);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ContactsEntity> contactsItems) {
        super.onPostExecute(contactsItems);
        if (onContactLoadedListener != null) {
            onContactLoadedListener.onCompletePhoneBookLoaded(contactsItems, true);
        }
    }
}
