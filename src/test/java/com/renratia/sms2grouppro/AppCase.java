package com.renratia.sms2grouppro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.Loading;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.SMS;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import devicecontacts.DeviceContactsProvider;

/**
 * Base of the tests (and the start): the contacts stand-in registered, helpers that put contacts
 * in, run the main looper while the app's tasks work, and reset the app's process-wide state after
 * each test, since Robolectric keeps static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;
    protected ContentResolver resolver;

    @Before
    public void registerContacts() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Registered before each test so every contacts query through the resolver reaches
        // DeviceContactsProvider.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    protected void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
    }

    // One contact: its name row and a phone row per number
    protected void contact(long id, String first, String last, String... numbers) {
        // The same joined name goes into DISPLAY_NAME on every row of this contact, so all its
        // rows carry one name.
        String name = first + " " + last;
        data(id, name, StructuredName.CONTENT_ITEM_TYPE, name, first, last);
        for (String number : numbers) {
            // Each number becomes its own phone row, and repeated numbers are not merged here, so
            // phoneBook can give Anna a duplicate row.
            data(id, name, Phone.CONTENT_ITEM_TYPE, number, String.valueOf(Phone.TYPE_MOBILE), null);
        }
    }

    protected void email(long id, String address) {
        data(id, null, Email.CONTENT_ITEM_TYPE, address, "1", null);
    }

    protected void birthday(long id, String date) {
        data(id, null, Event.CONTENT_ITEM_TYPE, date, String.valueOf(Event.TYPE_BIRTHDAY), null);
    }

    // A system group with these members; returns its id
    protected long group(String title, long... members) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, title);
        // The new group's id is read from the returned URI, and each membership row stores it as a
        // string in DATA1.
        long group = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values));
        for (long member : members) {
            data(member, null, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group), null, null);
        }
        return group;
    }

    protected void data(long id, String name, String mimetype, String data1, String data2, String data3) {
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, id);
        values.put(Data.MIMETYPE, mimetype);
        // Rows inserted without a name leave DISPLAY_NAME out entirely.
        if (name != null) {
            values.put(Data.DISPLAY_NAME, name);
        }
        values.put(Data.DATA1, data1);
        values.put(Data.DATA2, data2);
        values.put(Data.DATA3, data3);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /**
     * Anna (two numbers, one of them on two rows, an e-mail), Bruno (an e-mail), Chen (a
     * birthday), and the system group Friends with Anna and Bruno.
     */
    protected void phoneBook() {
        // The third number repeats the first, so Anna has two distinct numbers spread over three
        // phone rows.
        contact(1, "Anna", "Berg", "+15550101", "+15550102", "+15550101");
        email(1, "anna@example.com");
        contact(2, "Bruno", "Costa", "+15550201");
        email(2, "bruno@example.com");
        contact(3, "Chen", "Li", "+15550301");
        birthday(3, "1990-12-25");
        group("Friends", 1, 2);
    }

    /**
     * The app's own start with the permissions granted: Loading loads the phone book, then opens
     * the tutorial (first launch) or Home; returns the started intent.
     */
    protected Intent launch() throws Exception {
        grant();
        final Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        // getNextStartedActivity stays null until Loading has finished loading, and waitFor keeps
        // polling while it is null.
        return waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(loading).getNextStartedActivity();
            }
        });
    }

    // Home after a launch that is not the first, with the phone book loaded and Groups listed
    protected Home home() throws Exception {
        // Marking the first launch as done makes Loading start Home instead of the tutorial.
        GPreferenceManager.getInstance(app).setFirstLaunched();
        final ActivityController<Home> home = Robolectric.buildActivity(Home.class, launch()).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both null and false mean "not yet" to waitFor.
                return Shared.groupsItems != null && !Shared.groupsItems.isEmpty() ? true : null;
            }
        });
        return home.get();
    }

    // An intent as the system hands it over: a copy through a Parcel
    protected static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    // The screen a finished activity returns to gets its result
    protected static void answer(Activity caller, Intent started, Activity callee) {
        // The result intent goes through a Parcel so its extras arrive as the system would deliver
        // them.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), parcel(shadowOf(callee).getResultIntent()));
    }

    // Home's main menu, group message, these rows of the Groups page ticked: compose with their tags
    protected static ComposeMessage composeToGroups(Home home, int... rows) throws Exception {
        home.findViewById(R.id.home_fab_group_message).performClick();
        for (int row : rows) {
            ((ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list)).performItemClick(null, row, 0);
        }
        home.findViewById(R.id.action_bar_right_icon).performClick();
        final ComposeMessage compose = Robolectric.buildActivity(ComposeMessage.class, next(home)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A tag starting with "G:" shows once the chosen groups have loaded.
                return texts(compose.findViewById(R.id.container)).contains("G:");
            }
        });
        settle();
        return compose;
    }

    // The SMS that compose sends with this text (tests with the SMSTest.Sent shadow)
    protected static List<String> send(ComposeMessage compose, String text) {
        // The list is static and shared, so it is cleared first. The returned list is that same
        // object, and later sends change it.
        SMSTest.Sent.all.clear();
        ((EditText) compose.findViewById(R.id.message_text)).setText(text);
        compose.findViewById(R.id.action_bar_right_icon).performClick();
        return SMSTest.Sent.all;
    }

    // The next screen an activity started
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    // Runs the main looper (timers, task results) until the answer is there; tasks work on a
    // background thread
    protected static <T> T waitFor(Callable<T> answer) throws Exception {
        // Each round moves the looper clock 50 ms and sleeps 10 ms of real time for the background
        // thread. With 400 rounds that is at most 20 s of looper time and about 4 s of real time.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = answer.call();
            // Any other value, including an empty list, counts as the answer.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    // Lets the started tasks finish
    protected static void settle() throws Exception {
        // 20 rounds give 1 s of looper time, which is longer than the long-press timeout that
        // press relies on.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected static String rows(ListView list) {
        String all = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position, including rows off
            // screen.
            all += texts(list.getAdapter().getView(i, null, list));
        }
        return all;
    }

    // A finger on a list row, in the list's coordinates
    protected static void touch(View list, int action, float x, float y) {
        // Down time 0, meta state 0. The coordinates are in the receiving view's space.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static View row(ListView list, int position) {
        // The child index is the adapter position plus the headers, minus the first visible
        // position. It only works for rows on screen; otherwise getChildAt returns null.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    // Drags a row to the left until its swipe menu shows, then taps the menu's item
    protected static void swipeDelete(ListView list, int position) throws Exception {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 10, y);
        for (int step = 1; step <= 5; step++) {
            // Five moves of 1/8 of the width each, starting 10 px from the right edge, drag the
            // finger about 5/8 of the row to the left.
            touch(list, MotionEvent.ACTION_MOVE, row.getRight() - 10 - step * row.getWidth() / 8f, y);
        }
        touch(list, MotionEvent.ACTION_UP, row.getRight() - row.getWidth() * 5 / 8f, y);
        settle();
        // After the swipe, the menu item sits near the right edge, where this tap lands.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 10, y);
        touch(list, MotionEvent.ACTION_UP, row.getRight() - 10, y);
        settle();
    }

    // A finger held on a row past the long-press time (held = true), or a short tap
    protected static void press(ListView list, int position, boolean held) throws Exception {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, y);
        if (held) {
            // Holding through settle's 1 s of looper time passes the long-press timeout before the
            // finger lifts.
            settle();
        }
        touch(list, MotionEvent.ACTION_UP, row.getWidth() / 2f, y);
        settle();
    }

    // Waits for the app's tasks to give the expected value
    protected static void assertSoon(final String expected, final Callable<String> actual) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return expected.equals(actual.call());
                }
            });
        } catch (AssertionError timedOut) {
            // Checking again on timeout reports expected against actual, instead of a bare "timed
            // out".
            assertEquals(expected, actual.call());
        }
    }

    protected static void tapRow(RecyclerView list, int position) throws Exception {
        // The list must be laid out first; findViewHolderForAdapterPosition returns null for a row
        // that has no holder yet.
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root_layout).performClick();
        settle();
    }

    // The shown texts of a view, joined with " | "
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView with text ends the recursion. An empty TextView adds nothing, since it is not
        // a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText() + " | ";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }

    @After
    public void resetProcess() throws Exception {
        // Background tasks finish before the database is closed under them.
        settle();
        // Closed before the singleton is dropped, so the next test's getInstance opens a fresh
        // one.
        DBHelper.getInstance(app).close();
        clear(DBHelper.class, "dbHelper");
        clear(GPreferenceManager.class, "ourInstance");
        clear(SMS.class, "instance");
        // The application sets the themes, font sizes and folders again for the next test.
        for (Field field : Shared.class.getFields()) {
            Class<?> type = field.getType();
            // Strings are kept, per the comment above. Only int, float and boolean get a zero
            // value; any other primitive field would be set to null and throw.
            if (!Modifier.isFinal(field.getModifiers()) && type != String.class) {
                field.set(null, type == int.class ? (Object) 0 : type == float.class ? (Object) 0f
                        : type == boolean.class ? (Object) false : null);
            }
        }
        // These two lists were set to null by the loop and are given back empty.
        Shared.selectedContactIds = new ArrayList<>();
        Shared.selectedGroups = new ArrayList<>();
        for (Class<?> counts : new Class<?>[]{Constants.AdOnEvent.class, Constants.AdEventAppearanceCount.class}) {
            for (Field field : counts.getFields()) {
                if (!Modifier.isFinal(field.getModifiers())) {
                    // Setting the value 0 assumes int fields; a field of another type would throw
                    // here.
                    field.set(null, 0);
                }
            }
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works because these are static fields.
        field.set(null, null);
    }
}
