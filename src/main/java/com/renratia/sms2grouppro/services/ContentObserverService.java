/*
 * A started service that watches the contacts phone data and copies changed contacts into the
 * local database and the in-memory phone book maps. onStartCommand registers one observer, and
 * onDestroy unregisters it. On each change the observer reads only the phone rows flagged dirty.
 * It merges consecutive rows of one contact into a ContactsEntity with names, numbers, emails,
 * photo URI and a theme color. Each entity goes through DBHelper.syncContactInLocal and replaces
 * its entries in Shared.phoneBookHashMap and Shared.phoneBookWithEmailHashMap whenever those maps
 * exist.
 */
package com.renratia.sms2grouppro.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

public class ContentObserverService extends Service {
    private static final String TAG = "ContentObserverService";
    /**
     * Stays non-null once registered, which is how repeated start commands avoid registering a
     * second observer.
     */
    private MyContentObserver mContentObserver = null;

    private Context context;

    public ContentObserverService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start command registers the observer on the phone content URI, including its
        // descendants; later ones keep it.
        if (mContentObserver == null) {
            mContentObserver = new MyContentObserver();
            getContentResolver().registerContentObserver(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                    mContentObserver);
        }
        context = this;

        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreated service registers again in onStartCommand.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when the service is destroyed before any start command arrived.
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }
        super.onDestroy();
    }

    private class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            // No Handler is given, so onChange is not posted anywhere and runs on the thread that
            // delivers the notification.
            super(null);
        }

        /**
         * The base implementation forwards to onChange(boolean), so notifications that carry a URI
         * reach the sync below as well.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Notifications flagged as self changes are skipped.
            if(!selfChange){
                DBHelper dbHelper = DBHelper.getInstance(ContentObserverService.this);
                ArrayList<ContactsEntity> contacts = new ArrayList<>();
                // Contact id of the previous row. It starts empty and contact ids are numeric, so
                // the first row always opens a new contact.
                String pID = "";
                String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

                // only the phone rows that changed since the last sync
                ContentResolver cr = getContentResolver();
                // Only phone rows marked dirty=1 are read. Merging below relies on rows of one
                // contact being consecutive (sorted by name, then contact id), because only the
                // last built contact is compared.
                Cursor cur =cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection,"dirty=?",
                        new String[]{"1"},ContactsContract.CommonDataKinds.Phone.
                        DISPLAY_NAME + " Asc, " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                if(cur.getCount()>0){

                    // Counts contacts built in this callback and picks each one's color
                    // round-robin. It restarts at 0 on every change, so with 10 themes the 1st and
                    // 11th changed contacts share a color.
                    int i=0;
                    // Column positions are looked up once, before the loop, rather than per row.
                    int numberColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int numberIDColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                    int contactIdColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    int nameColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int uriColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                    while (cur.moveToNext()) {

                        String strId = cur.getString(contactIdColumnIndex);
                        // The numeric id keys the shared maps, while the string form is compared
                        // with pID and used as a query argument.
                        long id = Long.parseLong(strId);

                        // The same id as the previous row means this row is one more number of the
                        // contact built last.
                        if (pID.compareTo(strId) == 0){//if this is a multiple number case!

                            long numberID = cur.getLong(numberIDColumnIndex);
                            String number = cur.getString(numberColumnIndex);

                            // Index of the last built contact; it would be -1 only if no contact
                            // had been built yet.
                            int fidx = contacts.size()-1;
                            if(fidx>=0) {

                                ArrayList<Number> alreadyExisiting = contacts.get(fidx).numbers;

                                boolean numberExists=false;
                                // The duplicate check compares exact strings, so the same number
                                // written once with spaces and once without is added twice.
                                for(int k=0; k<alreadyExisiting.size(); k++){
                                    if(alreadyExisiting.get(k).number.equals(number)){
                                        numberExists=true;
                                    }
                                }

                                if(!numberExists) {

                                    //we already have an entry, just append the number
                                    ContactsEntity contact = contacts.get(fidx);
                                    contact.numbers.add(new Number(numberID, number));

                                    // The map is re-put so it holds this updated object under the
                                    // id.
                                    if(Shared.phoneBookHashMap!=null) {
                                        Shared.phoneBookHashMap.remove(id);
                                        Shared.phoneBookHashMap.put(id, contact);
                                    }

                                    // The whole contact is synced again for each added number, so
                                    // a contact with three new numbers is written three times in
                                    // total.
                                    dbHelper.syncContactInLocal(contact);

                                    // Only updated when the id is already present, that is, when
                                    // the contact entered this map because it had emails.
                                    if (Shared.phoneBookWithEmailHashMap != null)
                                        if(Shared.phoneBookWithEmailHashMap.containsKey(id)){
                                            Shared.phoneBookWithEmailHashMap.remove(id);
                                            Shared.phoneBookWithEmailHashMap.put(id,contact);
                                        }
                                }
                            }

                        }
                        else {//if this is a new name

                            pID = strId;

                            ArrayList<Number> numbers = new ArrayList<>();
                            ArrayList<String> emails = new ArrayList<>();
                            String name = cur.getString(nameColumnIndex);
                            String fName=null, lName=null;

                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,id);
                            Uri dataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                            // Reads the contact's structured-name data row. If there is none, the
                            // first and last name stay null.
                            Cursor nameCursor = getContentResolver().query(dataUri,null,ContactsContract.Data.MIMETYPE + "=?",
                                    new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},null);

                            if(nameCursor.moveToFirst()) {
                                fName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                lName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            }
                            nameCursor.close();

                            long numberID = cur.getLong(numberIDColumnIndex);
                            String number = cur.getString(numberColumnIndex);
                            String imageUri = cur.getString(uriColumnIndex);
                            // The number in this first row opens the contact's list; any further
                            // rows with the same id append to it.
                            numbers.add(new Number(numberID,number));

                            // Emails are fetched by contact id alone, so every email of the
                            // contact is included, not only ones marked dirty.
                            Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID+ "= ?", new String[]{strId}, null);

                            if (emailCur != null && emailCur.getCount()>0) {
                                while (emailCur.moveToNext()) {
                                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    emails.add(email);
                                }
                            }
                            if (emailCur != null) {
                                emailCur.close();
                            }

                            // The color is the primary color of theme i modulo the theme count.
                            ContactsEntity contact = new ContactsEntity(Long.parseLong(strId),
                                    numbers,
                                    emails,
                                    fName,
                                    lName,
                                    name,
                                    imageUri,
                                    Shared.themes.get(i%Shared.themes.size()).primary);
                            contacts.add(contact);

                            Log.v(TAG, contact.fullName);

                            i++;

                            dbHelper.syncContactInLocal(contact);

                            // Only contacts with at least one email are put in the email map. An
                            // empty email list removes nothing, so any earlier entry stays.
                            if(!emails.isEmpty() && Shared.phoneBookWithEmailHashMap !=null){
                                if(Shared.phoneBookWithEmailHashMap.containsKey(id)){
                                    Shared.phoneBookWithEmailHashMap.remove(id);
                                }

                                Shared.phoneBookWithEmailHashMap.put(id,contact);
                            }

                            // Skipped while the phone book map has not been built.
                            if(Shared.phoneBookHashMap !=null) {

                                if (Shared.phoneBookHashMap.containsKey(id)) {
                                    Shared.phoneBookHashMap.remove(id);
                                }

                                Shared.phoneBookHashMap.put(id, contact);
                            }

                        }
                    }

                }
                // Closed whether or not any rows were read.
                cur.close();

                Log.v(getClass().getSimpleName(), "Observer LESS than JellyBean.");
            }
        }
    }
}
