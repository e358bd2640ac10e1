package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsForNewMsg;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.HistoryItem;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/** Home's History page. */
public class HistoryTest extends AppCase {

    @Test
    public void historyListsReopensDeletesAndSearches() throws Exception {
        // system group 1 has no member with a phone, so Friends (system 2) is imported as local 1
        group("Archive");
        phoneBook();
        // Marks the first launch as done before launch().
        GPreferenceManager.getInstance(app).setFirstLaunched();
        Intent toHome = launch();
        // Three threads written as the compose screen writes them, the oldest first
        final DBHelper db = DBHelper.getInstance(app);
        // The old Date constructor counts years from 1900 and months from 0: 119, 6, 1 is 1 July
        // 2019 at 12:00.
        db.insertHistory("Old note", recipients(contact(2)), 0, new Date(119, 6, 1, 12, 0).getTime());
        // Friends as the Groups page holds it after the import: local id 1, type 0
        db.insertHistory("Team news", recipients(new GroupForNewMsg(new GroupListItem(1, "Friends", 2, 0, 0))), 1,
                new Date(121, 2, 5, 12, 0).getTime());
        // A thread from today shows a clock time; older ones show a date.
        db.insertHistory("Hello <F>", recipients(contact(1), contact(3)), 0, new Date().getTime());

        // Back to Home from another screen, then the History tab at once, while both reload
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, toHome).setup();
        Home home = controller.get();
        // A pause and resume reload the list while the tab switch loads it too; the count must
        // still settle at 3.
        controller.pause().resume();
        home.findViewById(R.id.home_tab_history).performClick();
        final ListView list = (ListView) Shared.fragmentHistory.getView().findViewById(R.id.history_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        settle();
        String[] rows = rowTexts(list);
        // Two loads must not add the threads twice.
        assertEquals(3, rows.length);
        // messages of one time keep their order
        HistoryItem first = (HistoryItem) list.getAdapter().getItem(0);
        assertEquals(0, Shared.fragmentHistory.compare(first, first));
        // a contact's names come from its name, not from its phone's type
        ContactsEntity anna = ((ContactsForNewMsg) first.contacts.get(0)).contactsItem;
        assertEquals("Anna Berg", anna.firstName + " " + anna.lastName);
        // The row text is the failure message.
        assertTrue(rows[0], rows[0].matches("A \\| Anna Berg, Chen Li \\| Hello <F> \\| \\d\\d:\\d\\d [AP]M \\| "));
        // Rows run newest first, the reverse of the table order.
        assertEquals("F | Friends | Team news | Mar 05, 2021 | ", rows[1]);
        assertEquals("B | Bruno Costa | Old note | Jul 01, 2019 | ", rows[2]);

        // Search by message text, then closed
        home.findViewById(R.id.action_bar_right_icon).performClick();
        EditText search = (EditText) ((ViewGroup) home.findViewById(R.id.home_search)).getChildAt(0);
        // The lower-case query finds "Team news", so search ignores case.
        search.setText("team");
        assertEquals(Arrays.asList("F | Friends | Team news | Mar 05, 2021 | "), Arrays.asList(rowTexts(list)));
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());

        // A tap reopens compose with the same recipients and text
        list.performItemClick(list.getChildAt(0), 0, 0);
        ComposeMessage again = Robolectric.buildActivity(ComposeMessage.class, next(home)).setup().get();
        settle();
        assertEquals("Anna Berg | Chen Li | ", texts(again.findViewById(R.id.container)));
        assertEquals("Hello <F>", ((EditText) again.findViewById(R.id.message_text)).getText().toString());
        // Row 1 is the group thread.
        list.performItemClick(list.getChildAt(1), 1, 0);
        final ComposeMessage group = Robolectric.buildActivity(ComposeMessage.class, next(home)).setup().get();
        // The group recipient appears only after it loads, so this is polled.
        assertSoon("G:Friends | ", new Callable<String>() {
            public String call() {
                return texts(group.findViewById(R.id.container));
            }
        });

        // Swipe the last row left and tap its delete item
        settle();
        // Row 2 is the oldest thread, "Old note"; list and table both drop to 2.
        swipeDelete(list, 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, threads(db));

        // Long press one, tap the other, delete from Home's bar
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 0);
        home.findViewById(R.id.action_bar_right_icon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0 && threads(db) == 0;
            }
        });
        // the deleted messages stay out of a search
        search.setText("e");
        search.setText("");
        assertEquals(0, list.getAdapter().getCount());
    }

    private static SelectedContactsForMessage contact(long id) {
        // The id must be in Shared.phoneBookHashMap.
        return new ContactsForNewMsg(Shared.phoneBookHashMap.get(id));
    }

    private static ArrayList<SelectedContactsForMessage> recipients(SelectedContactsForMessage... recipients) {
        return new ArrayList<>(Arrays.asList(recipients));
    }

    private static String[] rowTexts(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = texts(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static int threads(DBHelper db) {
        Cursor cursor = db.getHistoryThreads();
        int count = cursor.getCount();
        // Each count closes its own cursor.
        cursor.close();
        return count;
    }
}
