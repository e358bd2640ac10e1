/*
 * Reads every phone row from the device contacts and merges the rows of each contact into a single
 * entry. Each entry also gets the contact's structured given and family name and all of its email
 * addresses, and is saved through DBHelper.syncContactInLocal. Entries go into
 * Shared.phoneBookHashMap (all contacts) and Shared.phoneBookWithEmailHashMap (contacts with at
 * least one email). The constructor replaces both maps with empty ones, so readers see a partial
 * phone book until the task finishes. Each new or changed contact is published to the listener as
 * it is found; at the end the contacts-synced preference is set and the full list is passed on.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;
import java.util.HashMap;

public class GetPhoneBookTask extends AsyncTask<Void, Object, ArrayList<ContactsEntity>> {
    private Context context;
    private ProgressDialog progressDialog;
    private Shared.OnPhoneBookLoadedListener onContactLoadedListener;
    private DBHelper dbHelper;

    public GetPhoneBookTask(Context context, Shared.OnPhoneBookLoadedListener onContactLoadedListener) {
        this.context = context;
        this.onContactLoadedListener = onContactLoadedListener;
        // The maps are replaced when the task is constructed, not when it starts running, so they
        // are empty from that moment until rows arrive.
        Shared.phoneBookHashMap = new HashMap<>();
        Shared.phoneBookWithEmailHashMap = new HashMap<>();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Fetching Contacts.");
        progressDialog.setCancelable(false);
        dbHelper = DBHelper.getInstance(context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ContactsEntity> doInBackground(Void... params) {
        return getMobileNumberAndEmail();
    }

    /**
     * values[0] is the contact and values[1] a position: -1 marks a newly added contact, and 0 or
     * more is the list index of an existing contact that just gained a number.
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (onContactLoadedListener != null) {
            onContactLoadedListener.onPhoneContactLoaded((ContactsEntity) values[0], (Integer) values[1]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ContactsEntity> contactsItems) {
        super.onPostExecute(contactsItems);
        // The synced flag is set even when the phone query returned no rows.
        GPreferenceManager.getInstance(context).setContactsSynced();
        if (onContactLoadedListener != null) {
            onContactLoadedListener.onCompletePhoneBookLoaded(contactsItems, true);
        }
    }

    private ArrayList<ContactsEntity> getMobileNumberAndEmail() {
        ArrayList<ContactsEntity> contacts = new ArrayList<>();
        // Holds the previous row's contact id as a string; comparing each row against it decides
        // whether the row starts a new contact.
        String pID = "";
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.PHOTO_URI};
        ContentResolver cr = context.getContentResolver();
        // Sorted by display name, then contact id, so the rows of one contact are adjacent even
        // when two contacts share a name; merging below only joins consecutive rows.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " Asc, " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        if (cur.getCount() > 0) {
            // Counts distinct contacts and picks their colour theme in rotation; with 4 themes,
            // the 1st, 5th and 9th contacts all get theme 0.
            int i = 0;

            int numberIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int numberIdIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            int contactIdIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int photoUriIndex = cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
            while (cur.moveToNext()) {
                String strId = cur.getString(contactIdIndex);
                long contactId = Long.parseLong(strId);
                // An id different from the previous row's starts a new contact; equal ids, kept
                // adjacent by the sort order, are merged into the last entry.
                if (pID.compareTo(strId) != 0) {
                    ArrayList<com.renratia.sms2grouppro.models.Number> numbers = new ArrayList<>();
                    ArrayList<String> emails = new ArrayList<>();
                    String name = cur.getString(nameIndex);
                    String firstName = null, lastName = null;
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    Uri dataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                    // One query per new contact reads its StructuredName row; if there is none,
                    // firstName and lastName stay null and only the display name is set.
                    Cursor nameCursor = context.getContentResolver().query(dataUri,
                            null, ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
                    if (nameCursor.moveToFirst()) {
                        firstName = nameCursor.getString(nameCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lastName = nameCursor.getString(nameCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    }
                    nameCursor.close();

                    String number = cur.getString(numberIndex);
                    long numberId = cur.getLong(numberIdIndex);
                    String imageUri = cur.getString(photoUriIndex);
                    numbers.add(new com.renratia.sms2grouppro.models.Number(numberId, number));

                    // A further query per contact collects every email address; a contact with
                    // none keeps an empty list.
                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "= ?", new String[]{strId}, null);

                    if (emailCur != null) {
                        if (emailCur.getCount() > 0) {
                            while (emailCur.moveToNext()) {
                                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                emails.add(email);
                            }
                        }
                        emailCur.close();
                    }
                    ContactsEntity contact = new ContactsEntity(Long.parseLong(strId), numbers, emails,firstName,lastName, name, imageUri, Shared.themes.get(i % Shared.themes.size()).primary);
                    contacts.add(contact);
                    // -1 tells the listener this is a new entry rather than an update at a list
                    // index.
                    publishProgress(contact, -1);
                    // Each contact is written to the local database as soon as it is built, and
                    // written again each time it gains a number.
                    dbHelper.syncContactInLocal(contact);
                    if (!emails.isEmpty()){
                        Shared.phoneBookWithEmailHashMap.put(contactId,contact);
                    }
                    Shared.phoneBookHashMap.put(contactId, contact);
                    i++;
                } else {
                    // Same contact as the previous row: the number is added only if no identical
                    // number string is already on the contact. The check is an exact text match,
                    // so a number stored twice is kept once, but "555 1234" and "5551234" are both
                    // kept.
                    long numberId = cur.getLong(numberIdIndex);
                    String number = cur.getString(numberIndex);
                    // The last entry in contacts is the current contact, because its rows arrive
                    // consecutively.
                    int index = contacts.size() - 1;
                    if (index >= 0) {
                        ArrayList<com.renratia.sms2grouppro.models.Number> alreadyExisiting = contacts.get(index).numbers;
                        boolean exists = false;
                        for (int j = 0; j < alreadyExisiting.size(); j++) {
                            if (alreadyExisiting.get(j).number.equals(number))
                                exists = true;
                        }

                        if (!exists) {
                            ContactsEntity contact = contacts.get(index);
                            contact.numbers.add(new com.renratia.sms2grouppro.models.Number(numberId, number));
                            publishProgress(contacts.get(index), index);
                            // After the remove and put, the map holds this updated entity under
                            // its contact id.
                            Shared.phoneBookHashMap.remove(contactId);
                            Shared.phoneBookHashMap.put(contactId, contact);
                            dbHelper.syncContactInLocal(contact);
                            // Only contacts already in the email map are refreshed there; a
                            // contact is added to that map only when it is first built with
                            // emails.
                            if (Shared.phoneBookWithEmailHashMap.containsKey(contactId)){
                                Shared.phoneBookWithEmailHashMap.remove(contactId);
                                Shared.phoneBookWithEmailHashMap.put(contactId,contact);
                            }
                        }
                    }
                }
                pID = strId;
            }
            cur.close();
        }
        return contacts;
    }
}
