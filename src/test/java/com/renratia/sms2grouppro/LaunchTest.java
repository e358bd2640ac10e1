/*
 * Runs the launch flow: Loading asks for contacts permission, loads the phone book when granted,
 * and hands off to the tutorial or to Home. The first test covers a denied request, a first
 * granted launch that reads the device's contacts, and a later launch that rebuilds the in-memory
 * phone book from the local copy. The second test pages through the tutorial, checking the button
 * label and the indicator dots, and checks where Finish, Skip and Back lead.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.Loading;
import com.renratia.sms2grouppro.app.Tutorials;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/**
 * The launch through Loading and the tutorial.
 */
public class LaunchTest extends AppCase {

    /**
     * Builds Loading and checks that its first permission request is READ_CONTACTS. It then takes
     * the started intent so that later next(...) calls see only what Loading opens afterwards.
     */
    private Loading loadingAsked() {
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(loading).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        next(loading); // the system's permission dialog
        return loading;
    }

    /**
     * Answers as the system would, reusing the last request code so Loading matches the answer to
     * its own request.
     */
    private void answer(Loading loading, int result) {
        loading.onRequestPermissionsResult(shadowOf(loading).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{result});
    }

    @Test
    public void launchLoadsThePhoneBook() throws Exception {
        phoneBook();
        // Denied: Loading closes and opens nothing
        Loading denied = loadingAsked();
        // A denied answer finishes Loading and starts no activity.
        answer(denied, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.isFinishing());
        assertNull(next(denied));

        // Granted on the first launch: the device's contacts, then the tutorial
        final Loading first = loadingAsked();
        // Granted before answering, so reading the device's contacts can succeed.
        grant();
        answer(first, PackageManager.PERMISSION_GRANTED);
        // Polled, because the contacts load off the main thread before the tutorial starts.
        Intent tutorial = waitFor(new Callable<Intent>() {
            public Intent call() {
                return next(first);
            }
        });
        assertEquals(Tutorials.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // Three contacts are loaded, the first with two numbers, and only two of the three have an
        // email.
        assertEquals(3, Shared.phoneBookHashMap.size());
        assertEquals(2, Shared.phoneBookHashMap.get(1L).numbers.size());
        assertEquals(2, Shared.phoneBookWithEmailHashMap.size());

        // A later launch in a new process: Home, with the phone book from the local copy, which
        // does not hold a contact added to the device since
        contact(4, "Dana", "Ek", "+15550401");
        // Clearing the static map stands for a new process that has no phone book in memory.
        Shared.phoneBookHashMap = null;
        assertEquals(Home.class.getName(), launch().getComponent().getClassName());
        // Still three entries, so the phone book came from the local copy and not from the device.
        assertEquals(3, Shared.phoneBookHashMap.size());
        assertEquals("Anna Berg", Shared.phoneBookHashMap.get(1L).fullName);
        assertEquals("Berg", Shared.phoneBookHashMap.get(1L).lastName);
        assertEquals(2, Shared.phoneBookHashMap.get(1L).numbers.size());
        assertEquals("bruno@example.com", Shared.phoneBookWithEmailHashMap.get(2L).emails.get(0));
    }

    /**
     * Reads the solid fill colour of indicator dot i. The cast assumes each dot's background is a
     * GradientDrawable.
     */
    private static int dotColor(ViewGroup indicator, int i) {
        return ((GradientDrawable) indicator.getChildAt(i).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void tutorial() throws Exception {
        Tutorials tutorials = Robolectric.buildActivity(Tutorials.class).setup().get();
        ViewPager pager = (ViewPager) tutorials.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) tutorials.findViewById(R.id.indicator);
        Button next = (Button) tutorials.findViewById(R.id.next);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(8, dots.getChildCount());
        // The dot for the current page differs in colour from the others.
        assertTrue(dotColor(dots, 0) != dotColor(dots, 1));
        // Seven clicks take the pager from page 0 to 7, and the button reads Next before each one.
        for (int page = 1; page < 8; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            settle();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the button reads Finish.
        assertEquals("Finish", next.getText().toString());
        // Dot 6 is back to the inactive colour that dot 0 has, and dot 7 differs from it.
        assertEquals(dotColor(dots, 0), dotColor(dots, 6));
        assertTrue(dotColor(dots, 7) != dotColor(dots, 6));
        next.performClick();
        // Finish opens Home and closes the tutorial.
        assertEquals(Home.class.getName(), next(tutorials).getComponent().getClassName());
        assertTrue(tutorials.isFinishing());

        // Skip on the first launch opens Home
        Tutorials skipped = Robolectric.buildActivity(Tutorials.class).setup().get();
        // The same Skip button, opened without the "from" extra, leads to Home.
        skipped.findViewById(R.id.skip).performClick();
        assertEquals(Home.class.getName(), next(skipped).getComponent().getClassName());
        assertTrue(skipped.isFinishing());

        // From More, Skip reads Back and only closes
        Tutorials fromMore = Robolectric.buildActivity(Tutorials.class,
                new Intent(app, Tutorials.class).putExtra("from", "more")).setup().get();
        // With "from" set to "more", the skip button is relabelled Back.
        Button back = (Button) fromMore.findViewById(R.id.skip);
        assertEquals("Back", back.getText().toString());
        back.performClick();
        // Back starts nothing and only closes.
        assertNull(next(fromMore));
        assertTrue(fromMore.isFinishing());
    }
}
