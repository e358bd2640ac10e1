/*
 * Checks the date and time strings that HistoryItem and Utils build, the three forms
 * BirthdaysListItem accepts for a birthday, and how GPreferenceManager stores the birthday switch
 * and time per contact. The last test runs GetTemplatesTask twice and compares the
 * category-to-template maps of both runs. Expected history dates are worked out from the current
 * clock, so each assert holds on any run date, whether or not the subtraction crosses a month or
 * year boundary.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renratia.sms2grouppro.asynctasks.GetTemplatesTask;
import com.renratia.sms2grouppro.models.BirthdaysListItem;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsForNewMsg;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.HistoryItem;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;
import com.renratia.sms2grouppro.models.TemplateGroupItem;
import com.renratia.sms2grouppro.models.TemplateItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/** Rules under History, Birthdays and Templates: dates and times shown, birthday settings, the first template import. */
public class ModelsTest extends AppCase {

    /**
     * Indexed by DAY_OF_WEEK minus 1, because Calendar numbers Sunday as 1.
     */
    private static final String[] DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    @Test
    public void historyItemTitleAndDate() {
        // One contact and one group as recipients. The title joins their names in order with ", ".
        ArrayList<SelectedContactsForMessage> to = new ArrayList<>(Arrays.asList(
                new ContactsForNewMsg(new ContactsEntity(1, new ArrayList<com.renratia.sms2grouppro.models.Number>(),
                        new ArrayList<String>(), "Ann", "Lee", "Ann Lee", null, 0)),
                new GroupForNewMsg(new GroupListItem(4, "Team", 2, 0, 1))));
        Calendar now = Calendar.getInstance();
        int hours = now.get(Calendar.HOUR_OF_DAY);
        // Expected 12-hour time: hour 0 shows as 12 AM, 12 as 12 PM, and 13 as 01 PM.
        String today = String.format("%02d:%02d %s", hours % 12 == 0 ? 12 : hours % 12, now.get(Calendar.MINUTE), hours < 12 ? "AM" : "PM");
        HistoryItem item = new HistoryItem(1, to, "Hi", 0, now.getTimeInMillis(), 0);
        assertEquals("Ann Lee, Team", item.title);
        assertEquals(today, item.dateString);

        // Day names for the six days before today within this month, the full date before that
        // and for the same day of another month or year
        SimpleDateFormat full = new SimpleDateFormat("MMM dd, yyyy");
        // How far back each case lands decides the expected form. For example, six days back from
        // early in a month falls in the previous month, so the full date is expected instead of a
        // day name.
        for (int daysBack : new int[]{1, 6, 7}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysBack);
            boolean thisMonth = day.get(Calendar.MONTH) == now.get(Calendar.MONTH);
            String expected = thisMonth && daysBack < 7 ? DAYS[day.get(Calendar.DAY_OF_WEEK) - 1] : full.format(day.getTime());
            assertEquals(expected, new HistoryItem(1, to, "Hi", 0, day.getTimeInMillis(), 0).dateString);
        }
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The same day one year back gets the full date, not a day name.
        assertEquals(full.format(lastYear.getTime()), new HistoryItem(1, to, "Hi", 0, lastYear.getTimeInMillis(), 0).dateString);
        // The deprecated Date constructor counts the year from 1900 and the month from 0, which
        // gives the expected string.
        assertEquals("Mar 05, 2021", new HistoryItem(1, to, "Hi", 0, new Date(121, 2, 5, 8, 0).getTime(), 0).dateString);
    }

    @Test
    public void utilsTimeAndDayFormats() {
        // Hour 0 prints as 12 AM and hour 12 as 12 PM, with zero-padded hours and minutes.
        assertEquals("12:05 AM", Utils.getTimeFormate(new Date(124, 2, 3, 0, 5)));
        assertEquals("09:00 AM", Utils.getTimeFormate(new Date(124, 2, 3, 9, 0)));
        assertEquals("12:30 PM", Utils.getTimeFormate(new Date(124, 2, 3, 12, 30)));
        assertEquals("01:07 PM", Utils.getTimeFormate(new Date(124, 2, 3, 13, 7)));
        assertEquals("11:59 PM", Utils.getTimeFormate(new Date(124, 2, 3, 23, 59)));
        // 3 March 2024 was a Sunday
        assertEquals("SUN", Utils.getDayName(new Date(124, 2, 3)));
        // Three days after the Sunday above is a Wednesday, and six days after is a Saturday.
        assertEquals("WED", Utils.getDayName(new Date(124, 2, 6)));
        assertEquals("SAT", Utils.getDayName(new Date(124, 2, 9)));
    }

    @Test
    public void birthdayDateForms() {
        Date march5 = new Date(90, 2, 5);
        BirthdaysListItem shown = new BirthdaysListItem(1, "Ann", "Mar 05, 1990", null, false, 0);
        BirthdaysListItem iso = new BirthdaysListItem(1, "Ann", "1990-03-05", null, false, 0);
        BirthdaysListItem millis = new BirthdaysListItem(1, "Ann", march5.getTime(), null, false, 0);
        // A display string, an ISO string and milliseconds all yield the same date at midnight and
        // the same display string.
        for (BirthdaysListItem item : new BirthdaysListItem[]{shown, iso, millis}) {
            assertEquals("Mar 05, 1990", item.dateString);
            assertEquals(march5, item.date);
        }
    }

    @Test
    public void birthdaySettingsKeptPerContact() {
        GPreferenceManager preferences = GPreferenceManager.getInstance(app);
        // Missing entry: off at 9:00, the day kept
        BirthdaysListItem missing = preferences.getBirthdayData(new BirthdaysListItem(7, "Ann", "1990-03-05", null, true, 0));
        assertFalse(missing.isOn);
        assertEquals(new Date(90, 2, 5, 9, 0), missing.date);

        missing.isOn = true;
        // The returned item is changed and stored, so the next read for id 7 sees these values.
        missing.date.setHours(18);
        missing.date.setMinutes(30);
        preferences.insertBirthdayData(missing);
        // Same id but a different birthday: the switch and the 18:30 time come from storage, while
        // the day comes from the item passed in.
        BirthdaysListItem kept = preferences.getBirthdayData(new BirthdaysListItem(7, "Ann", "1985-07-14", null, false, 0));
        assertTrue(kept.isOn);
        assertEquals(new Date(85, 6, 14, 18, 30), kept.date);
        // Id 8 has no entry, so it gets the defaults, which shows that settings are kept per
        // contact id.
        BirthdaysListItem other = preferences.getBirthdayData(new BirthdaysListItem(8, "Bo", "1985-07-14", null, true, 0));
        assertFalse(other.isOn);
        assertEquals(new Date(85, 6, 14, 9, 0), other.date);
    }

    @Test
    public void firstTemplateImportIsReadBackFromTheDatabase() throws Exception {
        Map<String, String> imported = templates();
        assertTrue(GPreferenceManager.getInstance(app).isTemplatesLoaded());
        assertEquals(4, imported.size());
        // The Birthday category holds two templates with <F> and <N> in their text. Ids can be any
        // digits.
        assertTrue(imported.get("Birthday"), imported.get("Birthday").matches("\\d+:Happy birthday <F>!, \\d+:Many happy returns, <N>\\., "));
        // A second run gives the same texts and ids, so the templates are read back and not
        // inserted again.
        assertEquals(imported, templates());
    }

    // One run of the task: category -> "id:text, " of its templates
    private Map<String, String> templates() throws Exception {
        // Collects results from the callback, so the polling below can see when the task has
        // completed.
        final ArrayList<ArrayList<TemplateGroupItem>> done = new ArrayList<>();
        // Only the completion callback is used. The per-group callback is ignored.
        new GetTemplatesTask(app, new Shared.OnTemplatesLoadedListener() {
            public void onTemplateLoaded(TemplateGroupItem group) {
            }

            public void onCompleteTemplatesLoaded(ArrayList<TemplateGroupItem> templates) {
                done.add(templates);
            }
        }).execute();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !done.isEmpty();
            }
        });
        // A TreeMap keeps the categories sorted by title, whatever order the task returns them in.
        Map<String, String> byCategory = new TreeMap<>();
        // Uses the first completion, the only one a single run is expected to give.
        for (TemplateGroupItem group : done.get(0)) {
            String texts = "";
            for (TemplateItem template : group.templates) {
                texts += template.id + ":" + template.templateText + ", ";
            }
            byCategory.put(group.categoryTitle, texts);
        }
        return byCategory;
    }
}
