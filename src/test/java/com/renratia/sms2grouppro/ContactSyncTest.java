package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.asynctasks.GetLocalPhoneBookTask;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.services.ContentObserverService;
import com.renratia.sms2grouppro.services.SyncContactsService;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * The contact sync services that Home starts copy the device's contacts into the local
 * tables and the phone book caches; a number on two rows of one contact is kept once, and
 * two contacts with one name keep their own numbers.
 */
public class ContactSyncTest extends AppCase {

    /**
     * Home's first load and the services it starts must agree on a book with one Anna row, two
     * separate Sam Lee rows and, later, Bruno.
     */
    @Test
    public void servicesCopyContactsAndChangedRows() throws Exception {
        // Anna's +15550101 is given on two rows, and the book below lists it once.
        contact(1, "Anna", "Berg", "+15550101", "+15550101", "+15550102");
        // two Sam Lee, the first given a second number later
        contact(4, "Sam", "Lee", "+15550401");
        contact(5, "Sam", "Lee", "+15550501");
        // This row goes to contact 4 only: the first Sam gets two numbers, and contact 5 keeps his
        // one.
        data(4, null, Phone.CONTENT_ITEM_TYPE, "+15550402", String.valueOf(Phone.TYPE_MOBILE), null);
        group("Friends", 1);
        Home home = home();
        // the first load (GetPhoneBookTask)
        String sams = "4=Sam Lee [+15550401, +15550402] [], 5=Sam Lee [+15550501] []";
        // book() orders by id, so this string doesn't depend on the map's own order.
        assertEquals("{1=Anna Berg [+15550101, +15550102] [], " + sams + "}", book(Shared.phoneBookHashMap).toString());

        // a contact added on the device since: the sync service brings it in
        contact(2, "Bruno", "Costa", "+15550201", "+15550201");
        // Bruno is the only contact with an e-mail, so he is the only one in
        // phoneBookWithEmailHashMap.
        email(2, "bruno@example.com");
        // Home starts the observer service first and the sync service second, and these two reads
        // take them in that order.
        Intent observer = shadowOf(home).getNextStartedService();
        Intent sync = shadowOf(home).getNextStartedService();
        assertEquals(ContentObserverService.class.getName(), observer.getComponent().getClassName());
        // Flags 0, start id 1; the service runs here and not through Home.
        Robolectric.buildService(SyncContactsService.class, sync).create().startCommand(0, 1);
        assertEquals("{1=Anna Berg [+15550101, +15550102] [], 2=Bruno Costa [+15550201] [bruno@example.com], " + sams + "}",
                book(Shared.phoneBookHashMap).toString());
        assertEquals("{2=Bruno Costa [+15550201] [bruno@example.com]}",
                book(Shared.phoneBookWithEmailHashMap).toString());

        // every row synced; then Anna's second number changes, as the device's contacts app does it
        ContentValues clean = new ContentValues();
        // With every data row marked not dirty, Anna's number below is the one changed row.
        clean.put("dirty", 0);
        resolver.update(Data.CONTENT_URI, clean, null, null);
        // started again, it keeps watching through one observer
        ServiceController<ContentObserverService> watching = Robolectric.buildService(ContentObserverService.class, observer)
                .create().startCommand(0, 2).startCommand(0, 3);
        // Two start commands still leave exactly one registered observer.
        assertEquals(1, shadowOf(resolver).getContentObservers(Phone.CONTENT_URI).size());
        ContentValues changed = new ContentValues();
        changed.put(Phone.NUMBER, "+15550109");
        // DATA1 is the column that holds a phone row's number, so only Anna's +15550102 row
        // matches.
        resolver.update(Data.CONTENT_URI, changed, Data.DATA1 + "=?", new String[]{"+15550102"});
        // The observer alone brings the change into the book, without another sync start.
        assertEquals("Anna Berg [+15550101, +15550109] []", book(Shared.phoneBookHashMap).get(1L));
        watching.destroy();
        // Destroying the service removes its observer.
        assertEquals(0, shadowOf(resolver).getContentObservers(Phone.CONTENT_URI).size());

        // the local tables, as the next start reads them
        final ArrayList<ContactsEntity> local = new ArrayList<>();
        new GetLocalPhoneBookTask(app, new Shared.OnPhoneBookLoadedListener() {
            public void onPhoneContactLoaded(ContactsEntity contact, int max) {
            }

            public void onCompletePhoneBookLoaded(ArrayList<ContactsEntity> contacts, boolean withEmail) {
                local.addAll(contacts);
            }
        }).execute();
        // The task delivers its list on another thread, so this waits for the completion callback.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !local.isEmpty();
            }
        });
        assertEquals("{1=Anna Berg [+15550101, +15550109] [], 2=Bruno Costa [+15550201] [bruno@example.com], " + sams + "}",
                book(Shared.phoneBookHashMap).toString());
        // Four rows: Anna, Bruno and both Sam Lee, kept apart by id though they share a name.
        assertEquals(4, local.size());
    }

    // Each contact as "name [numbers] [e-mails]", by id
    private static Map<Long, String> book(Map<Long, ContactsEntity> contacts) {
        // A TreeMap sorts by id, which keeps the toString comparisons stable.
        Map<Long, String> book = new TreeMap<>();
        for (ContactsEntity contact : contacts.values()) {
            ArrayList<String> numbers = new ArrayList<>();
            for (Number number : contact.numbers) {
                numbers.add(number.number);
            }
            book.put(contact.id, contact.fullName + " " + numbers + " " + contact.emails);
        }
        return book;
    }
}
