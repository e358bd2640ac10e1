package com.renratia.sms2grouppro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.Loading;
import com.renratia.sms2grouppro.app.Tutorials;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import devicecontacts.DeviceContactsProvider;

/**
 * The start command: runs the app under Robolectric on a few made-up contacts, from Loading
 * through the tutorial to Home, and prints what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long friends = ContentUris.parseId(cr.insert(Groups.CONTENT_URI, values(Groups.TITLE, "Friends")));
        data(cr, 1, "Anna Berg", Phone.CONTENT_ITEM_TYPE, "+15550101", "2");
        data(cr, 1, "Anna Berg", Phone.CONTENT_ITEM_TYPE, "+15550102", "1");
        data(cr, 1, "Anna Berg", Email.CONTENT_ITEM_TYPE, "anna@example.com", "1");
        data(cr, 1, "Anna Berg", GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends), null);
        data(cr, 2, "Bruno Costa", Phone.CONTENT_ITEM_TYPE, "+15550201", "2");
        data(cr, 2, "Bruno Costa", Email.CONTENT_ITEM_TYPE, "bruno@example.com", "1");
        data(cr, 2, "Bruno Costa", GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends), null);
        data(cr, 3, "Chen Li", Phone.CONTENT_ITEM_TYPE, "+15550301", "2");
        data(cr, 3, "Chen Li", Event.CONTENT_ITEM_TYPE, "1990-06-15", String.valueOf(Event.TYPE_BIRTHDAY));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);

        final Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(loading).getNextStartedActivity();
            }
        });
        final Tutorials tutorials = Robolectric.buildActivity(Tutorials.class, next).setup().get();
        tutorials.findViewById(R.id.skip).performClick();
        Home home = Robolectric.buildActivity(Home.class, shadowOf(tutorials).getNextStartedActivity()).setup().get();
        final ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        final RecyclerView contacts = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getCount() > 0 && contacts.getAdapter().getItemCount() > 0 ? true : null;
            }
        });

        System.out.println("Home: " + ((TextView) home.findViewById(R.id.action_bar_title)).getText());
        System.out.println("Groups page:");
        ListAdapter groupRows = groups.getAdapter();
        for (int i = 0; i < groupRows.getCount(); i++) {
            System.out.println("  " + texts(groupRows.getView(i, null, groups)));
        }
        System.out.println("Contacts page:");
        RecyclerView.Adapter contactRows = contacts.getAdapter();
        for (int i = 0; i < contactRows.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = contactRows.createViewHolder(contacts, contactRows.getItemViewType(i));
            contactRows.bindViewHolder(holder, i);
            System.out.println("  " + texts(holder.itemView));
        }
    }

    private static void data(ContentResolver cr, long contactId, String name, String mimetype, String data1, String data2) {
        ContentValues v = values(Data.DISPLAY_NAME, name);
        v.put(Data.CONTACT_ID, contactId);
        v.put(Data.MIMETYPE, mimetype);
        v.put(Data.DATA1, data1);
        v.put(Data.DATA2, data2);
        cr.insert(Data.CONTENT_URI, v);
    }

    private static ContentValues values(String key, String value) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        return v;
    }

    // Runs the main looper (splash timer, task results) until the answer is there; tasks run on a
    // real background thread
    private static <T> T waitFor(Callable<T> answer) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = answer.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    // The shown texts of a row
    private static String texts(View view) {
        String all = "";
        if (view.getVisibility() != View.VISIBLE) {
            return all;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText() + " | ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }
}
