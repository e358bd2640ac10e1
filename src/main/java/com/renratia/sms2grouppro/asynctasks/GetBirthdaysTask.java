/*
 * Loads every birthday event from the device contacts provider on a background thread and returns
 * them sorted by display name. Each row becomes a list item carrying the contact id, name, start
 * date, photo URI and a colour taken round robin from Shared.themes; that item is then passed
 * through the preference manager, and its result is what is used. Each result is published as soon
 * as it is built, so the listener can fill its view row by row, and the full list is delivered
 * once the cursor is exhausted.
 */
package com.renratia.sms2grouppro.asynctasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.renratia.sms2grouppro.models.BirthdaysListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

public class GetBirthdaysTask extends AsyncTask<Void, BirthdaysListItem, ArrayList<BirthdaysListItem>> {

    private Context context;
    private Shared.OnBirthdaysLoadedListener onBirthdaysLoadedListener;
    /**
     * Fetched once in the constructor and used for every row in doInBackground.
     */
    private GPreferenceManager preferences;


    public GetBirthdaysTask(Context context, Shared.OnBirthdaysLoadedListener onBirthdaysLoadedListener) {
        this.context = context;
        this.onBirthdaysLoadedListener = onBirthdaysLoadedListener;
        preferences = GPreferenceManager.getInstance(context);
    }

    @Override
    protected ArrayList<BirthdaysListItem> doInBackground(Void... params) {
        // creating the temp array
        ArrayList<BirthdaysListItem> birthdaysListItems = new ArrayList<>();

        // initialising contentResolver
        ContentResolver cr = context.getContentResolver();

        // initialising the required parameters
        Uri uri = ContactsContract.Data.CONTENT_URI;

        // Only the four columns read below are requested; their indexes are looked up by name
        // after the query.
        String PROJECTION[] = new String[]{
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                ContactsContract.CommonDataKinds.Event.START_DATE,
                ContactsContract.CommonDataKinds.Event.PHOTO_URI
        };

        // The MIME type is bound through WHERE_PARAMS, while the birthday type constant is
        // inlined, so only birthday rows of the event kind match and other event types such as
        // anniversaries are left out.
        String WHERE = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "";

        String[] WHERE_PARAMS = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};

        // Rows come back ordered by display name, which fixes both the publish order and the order
        // of the returned list.
        String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME;

        // getting the cursor
        Cursor birthdayCursor = cr.query(uri, PROJECTION, WHERE, WHERE_PARAMS, SORT_ORDER);

        // getting the index for different columns
        int birthdayIndex = birthdayCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
        int nameIndex = birthdayCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME);
        int imageIndex = birthdayCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.PHOTO_URI);
        int idIndex = birthdayCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID);

        // Row counter that picks the colour; if themes held 5 entries, the seventh row (count 6)
        // would get entry 6 % 5 = 1.
        int count = 0;
        // iterating over the cursor
        while (birthdayCursor.moveToNext()) {

            // getting the contactId
            long contactId = birthdayCursor.getLong(idIndex);

            // getting the contacts information
            String bDate = birthdayCursor.getString(birthdayIndex);
            String name = birthdayCursor.getString(nameIndex);
            // The item is built with false and the row's theme colour, then handed to
            // preferences.getBirthdayData; the object it returns is what gets published and
            // stored.
            String imageUri = birthdayCursor.getString(imageIndex);

            // getting the remaining data from the preference
            BirthdaysListItem birthdaysListItem = preferences.getBirthdayData(new BirthdaysListItem(contactId, name, bDate, imageUri, false, Shared.themes.get(count % Shared.themes.size()).primary));

            // increasing the count
            count++;

            // adding to the array list
            publishProgress(birthdaysListItem);
            // The published object and the stored one are the same instance, so the listener sees
            // the very items later returned in the full list.
            birthdaysListItems.add(birthdaysListItem);
        }
        // Closed after the loop has read every row.
        birthdayCursor.close();

        // returning the temp array list
        return birthdaysListItems;
    }

    @Override
    protected void onProgressUpdate(BirthdaysListItem... values) {
        super.onProgressUpdate(values);

        if (onBirthdaysLoadedListener != null) {
            // Runs on the UI thread once per birthday, in cursor order.
            onBirthdaysLoadedListener.onSingleBirthdayLoaded(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<BirthdaysListItem> birthdays) {
        super.onPostExecute(birthdays);

        if (onBirthdaysLoadedListener != null) {
            // The final list holds the same items already sent one by one.
            onBirthdaysLoadedListener.onAllBirthdaysLoaded(birthdays);
        }
    }

}
