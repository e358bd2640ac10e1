/*
 * Tests Home's Birthdays page, its reminder alarms and the reminder's notification. Each test
 * fills the phone book, opens Home through the app's start with `home()`, and uses `birthdays` to
 * switch to the page and wait until its two rows are listed. Alarms are read back from
 * Robolectric's alarm shadow, and `assertAlarmAt` rebuilds the expected trigger on the elapsed
 * clock. The kept reminder time is checked by building a second Home from a plain intent.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.Loading;
import com.renratia.sms2grouppro.services.ScheduledService;
import com.renratia.sms2grouppro.utils.Shared;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The Birthdays page and its reminder alarms, and the reminder's notification. */
public class BirthdaysTest extends AppCase {

    @Test
    public void birthdayReminderIsScheduledMovedKeptAndCancelled() throws Exception {
        phoneBook();
        // Anna gets a birthday too, so the page lists Anna and Chen, while Bruno has no birthday
        // row; `birthdays` waits for exactly these two rows.
        birthday(1, "1985-07-14");
        Home home = home();
        ListView list = birthdays(home);
        // Before any reminder is set, each row shows the 09:00 AM default time.
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).contains("Anna Berg | Jul 14, 1985 | 09:00 AM"));
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).contains("Chen Li | Dec 25, 1990 | 09:00 AM"));

        // Search, then switch Chen's reminder on: an alarm for the next Dec 25 at 9:00
        home.findViewById(R.id.action_bar_right_icon).performClick();
        ((EditText) ((ViewGroup) home.findViewById(R.id.home_search)).getChildAt(0)).setText("chen");
        // The search filters the adapter at once, so the count is checked before the looper runs;
        // the `settle` after it lets the list lay out Chen's row at child 0.
        assertEquals(1, list.getAdapter().getCount());
        settle();
        ((Switch) list.getChildAt(0).findViewById(R.id.Switch)).performClick();
        assertAlarmAt(9, 0);

        // The time picker that opened: set 18:30 and OK moves the alarm
        settle();
        // The time picker is the one opened by switching the reminder on, found by its fragment
        // tag.
        TimePickerDialog picker = (TimePickerDialog) home.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(18, 30);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // `assertAlarmAt` requires exactly one scheduled alarm, so the new time must replace the
        // 9:00 alarm, not add a second one.
        assertAlarmAt(18, 30);

        // After a restart the page shows the kept time and switch; off cancels the alarm
        Home again = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();
        list = birthdays(again);
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).contains("Anna Berg | Jul 14, 1985 | 09:00 AM"));
        // With no search active, Chen is back at child 1, and his row shows the time picked before
        // the restart.
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).contains("Chen Li | Dec 25, 1990 | 06:30 PM"));
        Switch chen = (Switch) list.getChildAt(1).findViewById(R.id.Switch);
        assertTrue(chen.isChecked());
        chen.performClick();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void reminderPostsNotificationThatOpensLoading() throws Exception {
        // The service is started directly, not through the alarm, so only its notification is
        // tested here.
        Robolectric.buildIntentService(ScheduledService.class, new Intent(app, ScheduledService.class))
                .create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after the service's work finishes, so the looper is run
        // until id 0 appears.
        Notification notification = waitFor(new Callable<Notification>() {
            public Notification call() {
                return shadowOf(manager).getNotification(0);
            }
        });
        assertEquals("Group Sms", shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(Loading.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // The Birthdays page of this Home, loaded and laid out
    private ListView birthdays(Home home) throws Exception {
        home.findViewById(R.id.home_tab_birthdays).performClick();
        final ListView list = (ListView) Shared.fragmentBirthdays.getView().findViewById(R.id.birthdays_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        settle();
        return list;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    // One alarm for ScheduledService at the next Dec 25 at this time, on the elapsed clock
    private void assertAlarmAt(int hours, int minutes) {
        Calendar now = Calendar.getInstance();
        Calendar when = (Calendar) now.clone();
        when.set(Calendar.MONTH, Calendar.DECEMBER);
        when.set(Calendar.DAY_OF_MONTH, 25);
        when.set(Calendar.HOUR_OF_DAY, hours);
        when.set(Calendar.MINUTE, minutes);
        when.set(Calendar.SECOND, 0);
        // A date already past this year moves to the next: at Dec 25 09:00:30 with hours 9,
        // minutes 0, `when` is 30 s behind `now` and becomes the next year's Dec 25; `after` is
        // strict, so an equal time stays this year.
        if (now.after(when)) {
            when.add(Calendar.YEAR, 1);
        }
        // The alarm uses the elapsed clock, so the wall-clock gap is added to the current elapsed
        // time; `when` keeps `now`'s milliseconds, and that under-a-second offset stays inside the
        // 5000 ms tolerance below.
        long expected = SystemClock.elapsedRealtime() + when.getTimeInMillis() - now.getTimeInMillis();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).getType());
        assertTrue(scheduled.get(0).getTriggerAtMs() + " vs " + expected,
                Math.abs(scheduled.get(0).getTriggerAtMs() - expected) < 5000);
        assertEquals(ScheduledService.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
    }
}
