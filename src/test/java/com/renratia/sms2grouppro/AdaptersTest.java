/*
 * Drives the contacts, groups and history adapters directly: it feeds items through addToCache and
 * reads the list each adapter was given after filter refills it. The contacts case checks sort
 * order, the scroll letters, a two-word search and a selection that is kept by id across filters.
 * The groups case checks a case-insensitive filter, selectAll over hidden rows and deletion by id.
 * The history case checks a search over title or text.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;

import com.renratia.sms2grouppro.adapters.GroupSwipeAdapter;
import com.renratia.sms2grouppro.adapters.HistoryAdapter;
import com.renratia.sms2grouppro.adapters.PhoneBookRecyclerAdapter;
import com.renratia.sms2grouppro.fragment.FragmentHistory;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.HistoryItem;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search and selection rules of the lists' adapters, filled the way their pages fill them.
 */
public class AdaptersTest extends AppCase {

    @Test
    public void phoneBookFilterSortAndSelectionById() {
        List<ContactsEntity> shown = new ArrayList<>();
        // shown is the adapter's visible list; the test reads it after each filter call.
        PhoneBookRecyclerAdapter adapter = new PhoneBookRecyclerAdapter(false, null, null, shown);
        String[] names = {"Chen Li", "Bruno Costa", "4 Seasons", "Anna Berg"};
        for (int i = 0; i < names.length; i++) {
            adapter.addToCache(new ContactsEntity(i + 1, new ArrayList<Number>(), new ArrayList<String>(),
                    null, null, names[i], null, 0));
        }
        // A blank query shows every contact, and the name starting with a digit sorts first.
        adapter.filter("   ");
        assertEquals("[4 Seasons, Anna Berg, Bruno Costa, Chen Li]", names(shown));
        // the scroll bar's letters: digits under '#'
        assertEquals(Arrays.asList('#', 'A'), Arrays.asList(adapter.getCharacterForElement(0), adapter.getCharacterForElement(1)));
        // Only Anna Berg passes "A B", although Bruno Costa also holds both letters.
        adapter.filter("A B");
        assertEquals("[Anna Berg]", names(shown));

        // the selection keeps ids, whatever the filter shows
        adapter.toggleSelection(0);
        adapter.addToSelected(1L);
        adapter.filter("");
        assertEquals("[4, 1]", adapter.selected.toString());
        // With the empty filter, position 1 is Anna Berg again (id 4), so the toggle removes 4 and
        // leaves [1].
        adapter.toggleSelection(1);
        assertEquals("[1]", adapter.selected.toString());
        // Leaving selection mode empties the selection.
        adapter.setSelectionMode(false);
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void groupsAndHistoryFilters() {
        // Groups page: filter, select all (hidden ones too), delete by id
        List<GroupListItem> groups = new ArrayList<>();
        GroupSwipeAdapter groupAdapter = new GroupSwipeAdapter(app, null, groups);
        String[] titles = {"Work", "family", "Friends"};
        for (int i = 0; i < titles.length; i++) {
            groupAdapter.addToCache(new GroupListItem(i + 1, titles[i], 1, 0));
        }
        // "F" keeps family and Friends, and their order, family before Friends, also ignores case.
        groupAdapter.filter("F");
        assertEquals("[family, Friends]", titles(groups));
        // The hidden Work group is selected too: 3, not 2.
        groupAdapter.selectAll();
        assertEquals(3, groupAdapter.getSelected().size());
        // Deleting id 3 (Friends) also removes it from the selection, so 2 remain.
        groupAdapter.deleteItem(3);
        groupAdapter.filter("");
        assertEquals("[family, Work]", titles(groups));
        assertEquals(2, groupAdapter.getSelected().size());

        // History page: title or text, newest first
        List<HistoryItem> history = new ArrayList<>();
        HistoryAdapter historyAdapter = new HistoryAdapter(app, R.layout.history_list_item, history);
        // A FragmentHistory instance is the comparator that orders the results.
        historyAdapter.setComparator(new FragmentHistory());
        historyAdapter.addToCache(item(1, "Work", "Meeting at noon", 100));
        historyAdapter.addToCache(item(2, "Friends", "Lunch at work?", 300));
        historyAdapter.addToCache(item(3, "Family", "Dinner", 200));
        // "WORK" matches the title Work and the text "Lunch at work?" regardless of case; Friends
        // (time 300) comes before Work (100).
        historyAdapter.filter("WORK");
        assertEquals("[Friends, Work]", titles(history));
        // A blank query shows all three again, ordered by time 300, 200, 100.
        historyAdapter.filter(" ");
        assertEquals("[Friends, Family, Work]", titles(history));
    }

    /**
     * A history entry whose only recipient is a group with the same id and title; its time sets
     * its place in the order.
     */
    private static HistoryItem item(int id, String group, String text, long time) {
        ArrayList<SelectedContactsForMessage> to = new ArrayList<>();
        to.add(new GroupForNewMsg(new GroupListItem(id, group, 1, 0)));
        return new HistoryItem(id, to, text, 1, time, 0);
    }

    private static String names(List<ContactsEntity> contacts) {
        List<String> all = new ArrayList<>();
        for (ContactsEntity contact : contacts) {
            all.add(contact.fullName);
        }
        return all.toString();
    }

    private static String titles(List<?> items) {
        List<String> all = new ArrayList<>();
        for (Object item : items) {
            // Serves both lists, since every item here is either a group or a history entry.
            all.add(item instanceof GroupListItem ? ((GroupListItem) item).title : ((HistoryItem) item).title);
        }
        return all.toString();
    }
}
