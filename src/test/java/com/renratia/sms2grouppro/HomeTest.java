/*
 * Drives the Home activity under Robolectric and checks both what the lists show and what the
 * database holds afterwards. The first test covers start-up loading, the tab titles and the
 * per-page search. The second covers the groups list on a later start, swipe delete and
 * multi-select delete. The third covers creating a group from selected contacts and adding a
 * contact to an existing group. The helpers turn adapter rows into one string and read group
 * member ids straight from DBHelper, so each step can be compared with a single expected value.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Home's pages and search, the groups list, new group and add to group.
 */
public class HomeTest extends AppCase {

    /**
     * Every adapter position is bound into a newly created holder of view type 0, so the text
     * comes from binding alone and not from what the RecyclerView has laid out. As the expected
     * strings show, each text ends in " | ".
     */
    private static String rows(RecyclerView list) {
        String all = "";
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            all += texts(holder.itemView);
        }
        return all;
    }

    /**
     * The action bar title changes with the selected page, so the tab checks read it after each
     * switch.
     */
    private static String title(Home home) {
        return ((TextView) home.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /**
     * The search view's first child is used as its text field. Setting its text filters the list
     * of the page that is showing, as the asserts that follow show.
     */
    private static void search(String query) {
        ((EditText) Shared.searchView.getChildAt(0)).setText(query);
    }

    // Contact ids of a group's member rows, by the group's name
    private TreeSet<Long> members(String name) {
        // Every group with this exact, case-sensitive name is scanned and its member ids are
        // merged. The TreeSet sorts them, so toString gives an ascending form such as "[2, 3]".
        // When no group matches, for example after a delete, the set is empty.
        DBHelper db = DBHelper.getInstance(app);
        TreeSet<Long> ids = new TreeSet<>();
        Cursor groups = db.getGroups();
        while (groups.moveToNext()) {
            if (name.equals(groups.getString(groups.getColumnIndex("GROUP_NAME")))) {
                Cursor rows = db.getAllGroupMembers(groups.getLong(groups.getColumnIndex("GROUP_ID")));
                while (rows.moveToNext()) {
                    ids.add(rows.getLong(rows.getColumnIndex("CONTACT_ID")));
                }
            }
        }
        return ids;
    }

    @Test
    public void homeTabsAndSearch() throws Exception {
        // Two contacts and two groups with no members, so each group row shows "0 members".
        contact(1, "Anna", "Berg", "+15550101");
        contact(2, "Bruno", "Costa", "+15550201");
        DBHelper.getInstance(app).createGroup("Family", 1, 1);
        DBHelper.getInstance(app).createGroup("Friends", 1, 1);
        grant();
        // Home opened with no phone book in memory (its process restarted there): the spinner
        // turns until the Contacts page has loaded the contacts. The tasks wait until let run.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        // This check runs before runAll, while the queued loading task has not run yet.
        assertEquals(View.VISIBLE, Shared.rotateLoading.getVisibility());
        // Releases the held tasks. Results they post back may land later, hence the waitFor below.
        tasks.runAll();
        final RecyclerView contacts = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        final ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        // Both conditions are polled because the groups list fills apart from the contacts load.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shared.rotateLoading.getVisibility() == View.GONE && groups.getCount() == 2;
            }
        });
        assertEquals("A | Anna Berg | B | Bruno Costa | ", rows(contacts));

        String[] titles = {"Groups", "Contacts", "History", "Birthdays", "More"};
        int[] tabs = {R.id.home_tab_groups, R.id.home_tab_contacts, R.id.home_tab_history,
                R.id.home_tab_birthdays, R.id.home_tab_more};
        // Clicks from More back to Groups, so Groups is the page left open, which the search below
        // relies on.
        for (int i = tabs.length - 1; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            // Lets the page change finish before the title is read.
            settle();
            assertEquals(titles[i], title(home));
        }

        // Groups page: the bar's search icon opens the field, typing filters the groups
        home.findViewById(R.id.action_bar_right_icon).performClick();
        assertTrue(Shared.searchView.isSearchOpen());
        search("fam");
        // "fam" matches Family regardless of case, and Friends is filtered out.
        assertEquals("F | Family | 0 members | ", rows(groups));
        // Another page closes the search and filters its own list
        home.findViewById(R.id.home_tab_contacts).performClick();
        settle();
        assertFalse(Shared.searchView.isSearchOpen());
        // Leaving Groups drops its filter, so both groups count again.
        assertEquals(2, groups.getCount());
        home.findViewById(R.id.action_bar_right_icon).performClick();
        search("bru");
        assertEquals("B | Bruno Costa | ", rows(contacts));
    }

    @Test
    public void groupsList() throws Exception {
        // Work gets contact 3, Book club gets 1 and 3, and Family gets 2. The fourth group,
        // Friends, is absent from these calls but is expected below.
        phoneBook();
        group("Work", 3);
        group("Book club", 1, 3);
        group("Family", 2);
        home();
        // A later start imports the system groups no second time
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        final ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getChildCount is checked as well, so the rows are laid out before the presses
                // below use them.
                return groups.getCount() == 4 && groups.getChildCount() == 4;
            }
        });
        // Rows are sorted by name, each under its first letter. Friends shows 2 members without
        // being created in this test.
        assertEquals("B | Book club | 2 members | F | Family | 1 members | F | Friends | 2 members | "
                + "W | Work | 1 members | ", rows(groups));
        // Still four stored groups, so the second start added no duplicate.
        assertEquals(4, DBHelper.getInstance(app).getGroups().getCount());

        // Swipe left on Work, then its delete
        swipeDelete(groups, 3);
        // Index 3 is Work in the sorted order, and it is gone from both the list and the database.
        assertEquals(3, groups.getCount());
        assertEquals(3, DBHelper.getInstance(app).getGroups().getCount());
        assertTrue(members("Work").isEmpty());
        assertFalse(Shared.groupsHashMap.containsKey("Work"));

        // Long press selects Book club, a tap Friends, the bar's delete removes both
        press(groups, 0, true);
        press(groups, 2, false);
        // With rows selected, the right bar icon acts as the delete.
        home.findViewById(R.id.action_bar_right_icon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getCount() == 1;
            }
        });
        assertEquals("F | Family | 1 members | ", rows(groups));
        assertEquals(1, DBHelper.getInstance(app).getGroups().getCount());
        assertTrue(members("Friends").isEmpty());
        // The title is back to Groups once the selection is deleted.
        assertEquals("Groups", title(home));
        // the deleted groups stay out of a search
        search("");
        assertEquals("F | Family | 1 members | ", rows(groups));
    }

    // A tap on a row of a RecyclerView
    @Test
    public void newGroupAndAddToGroup() throws Exception {
        phoneBook();
        Home home = home();
        // Main menu, contact message: the Contacts page selects
        home.findViewById(R.id.home_fab_contact_message).performClick();
        settle();
        assertEquals("Contacts", title(home));
        View page = Shared.fragmentContacts.getView();
        RecyclerView contacts = (RecyclerView) page.findViewById(R.id.contacts_list);
        // Rows 1 and 2 select the contacts whose ids later show up as Team's members, [2, 3].
        tapRow(contacts, 1);
        tapRow(contacts, 2);

        // The page's menu: create group; an empty or taken name is refused
        page.findViewById(R.id.fab1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.group_name_edittext);
        TextView alert = (TextView) dialog.findViewById(R.id.alert_text);
        View create = dialog.findViewById(R.id.create);
        create.performClick();
        assertEquals("Group name can't be empty!", alert.getText().toString());
        assertTrue(dialog.isShowing());
        // The trailing space still matches Friends, so the name is compared after trimming, and
        // Create is disabled.
        name.setText("Friends ");
        assertEquals("Group name already exits!", alert.getText().toString());
        assertFalse(create.isEnabled());
        name.setText("Team");
        create.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Group created!", ShadowToast.getTextOfLatestToast());
        // Polled, because the member rows are written asynchronously after the dialog closes.
        assertSoon("[2, 3]", new Callable<String>() {
            public String call() {
                return members("Team").toString();
            }
        });

        // Chen added to the existing Friends
        tapRow(contacts, 2);
        page.findViewById(R.id.fab2).performClick();
        // Polls for the latest dialog that has a list, since the group chooser appears only after
        // it loads.
        Dialog list = waitFor(new Callable<Dialog>() {
            public Dialog call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest.findViewById(R.id.list) != null ? latest : null;
            }
        });
        ListView groups = (ListView) list.findViewById(R.id.list);
        // Team, created above, is now offered alongside Friends.
        assertEquals("F | Friends | T | Team | ", rows(groups));
        // Position 0 is Friends in this list.
        groups.performItemClick(null, 0, 0);
        assertEquals("Added to Friends", ShadowToast.getTextOfLatestToast());
        // Friends held two members before, so adding one more gives three ids.
        assertSoon("[1, 2, 3]", new Callable<String>() {
            public String call() {
                return members("Friends").toString();
            }
        });

        // The Groups page lists both with their new counts
        home.findViewById(R.id.action_bar_left_icon).performClick();
        home.findViewById(R.id.home_tab_groups).performClick();
        // Counts reflect both changes: Friends has 3 members and Team has 2.
        assertSoon("F | Friends | 3 members | T | Team | 2 members | ", new Callable<String>() {
            public String call() {
                return rows((ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list));
            }
        });
    }
}
