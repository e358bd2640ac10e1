/*
 * A started service that reads every phone row from the contacts provider inside onStartCommand
 * and copies each contact into the local database and the shared in-memory maps. All the work runs
 * before onStartCommand returns, so it blocks the main thread until done. Rows come sorted by
 * name, then contact id, and consecutive rows with the same id merge into one ContactsEntity, with
 * names and emails fetched by extra queries. Unlike ContentObserverService, it writes to
 * Shared.phoneBookHashMap and Shared.phoneBookWithEmailHashMap without null checks, so both maps
 * must exist before the service starts.
 */
package com.renratia.sms2grouppro.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

public class SyncContactsService extends Service {

    int i=0;

    public SyncContactsService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DBHelper dbHelper = DBHelper.getInstance(this);
        ArrayList<ContactsEntity> contacts = new ArrayList<>();
        // Previous row's contact id. Starting empty means the first row always opens a new
        // contact.
        String pID = "";
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        ContentResolver cr = getContentResolver();
        // No selection, so every phone row is read. Sorting by display name, then contact id,
        // keeps one contact's rows adjacent for the merge below.
        Cursor cur =cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,null,null,ContactsContract.CommonDataKinds.Phone.
                DISPLAY_NAME + " Asc, " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

        // With no rows, nothing is synced and the cursor is just closed.
        if(cur.getCount()>0){

            // Restarts at 0 on every start command, so colors follow position in the sorted list:
            // with 5 themes, the 1st and 6th contacts get the same color.
            int i=0;
            int numberColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int numberIDColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            int contactIdColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int nameColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int uriColumnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

            while (cur.moveToNext()) {

                String strId = cur.getString(contactIdColumnIndex);
                long id = Long.parseLong(strId);

                // A repeated id means this row is another number of the last built contact.
                if (pID.compareTo(strId) == 0){//if this is a multiple number case!

                    long numberID = cur.getLong(numberIDColumnIndex);
                    String number = cur.getString(numberColumnIndex);

                    int fidx = contacts.size()-1;
                    if(fidx>=0) {

                        ArrayList<Number> alreadyExisiting = contacts.get(fidx).numbers;

                        boolean numberExists=false;
                        // Exact string match only, so differently formatted copies of one number
                        // are kept as separate numbers.
                        for(int k=0; k<alreadyExisiting.size(); k++){
                            if(alreadyExisiting.get(k).number.equals(number)){
                                numberExists=true;
                            }
                        }

                        if(!numberExists) {

                            //we already have an entry, just append the number
                            ContactsEntity contact = contacts.get(fidx);
                            contact.numbers.add(new Number(numberID, number));

                            // The map must be non-null here.
                            Shared.phoneBookHashMap.remove(id);
                            Shared.phoneBookHashMap.put(id, contact);

                            // The contact is written again for each extra number, so its final
                            // stored state is the one after its last row.
                            dbHelper.syncContactInLocal(contact);

                            // Only refreshed when the contact already entered this map because it
                            // had emails.
                            if (Shared.phoneBookWithEmailHashMap.containsKey(id)) {
                                Shared.phoneBookWithEmailHashMap.remove(id);
                                Shared.phoneBookWithEmailHashMap.put(id, contact);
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
                    Cursor nameCursor = getContentResolver().query(dataUri,null,ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},null);

                    // Without a structured-name row, fName and lName stay null.
                    if(nameCursor.moveToFirst()) {
                        fName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    }
                    nameCursor.close();

                    long numberID = cur.getLong(numberIDColumnIndex);
                    String number = cur.getString(numberColumnIndex);
                    String imageUri = cur.getString(uriColumnIndex);
                    numbers.add(new Number(numberID, number));

                    // One query per contact reads all of its emails.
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

                    // Written once now, and rewritten for every extra number that follows.
                    dbHelper.syncContactInLocal(contact);

                    // Contacts with no email never enter the email map.
                    if(!emails.isEmpty()){
                        if(Shared.phoneBookWithEmailHashMap.containsKey(id))
                            Shared.phoneBookWithEmailHashMap.remove(id);

                        Shared.phoneBookWithEmailHashMap.put(id,contact);
                    }

                    // An existing entry for the id is replaced by this newly built object.
                    if(Shared.phoneBookHashMap.containsKey(id))
                        Shared.phoneBookHashMap.remove(id);

                    Shared.phoneBookHashMap.put(id,contact);

                    // Only new contacts advance the color index; extra numbers don't.
                    i++;

                    Log.v(getClass().getSimpleName(),contact.firstName+" synced");

                }
            }

        }
        cur.close();


        // Nothing is left pending once this returns, so the system is not asked to restart the
        // service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
