/*
 * Drives the rows of the More page under Robolectric: the signature switch and its editor, font
 * size set from a dialog and from its own screen, and the share, feedback and About rows. openMore
 * builds the phone book and Home, opens the More tab and runs the main looper so that the list
 * gets laid out. The helpers row and click scroll a position into view before they touch it. They
 * work through the home and more fields, which openMore sets, so each test calls openMore first.
 * Intents are read with next and checked by action, type, extras or target class.
 */
package com.renratia.sms2grouppro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.renratia.sms2grouppro.app.AboutUs;
import com.renratia.sms2grouppro.app.EditSignature;
import com.renratia.sms2grouppro.app.FontSizeActivity;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The More page: signature, font size, share, feedback and About.
 */
public class SettingsTest extends AppCase {
    /**
     * Set by openMore; next(home) reads the activities this Home starts.
     */
    private Home home;
    private ListView more;

    private void openMore() throws Exception {
        phoneBook();
        home = home();
        home.findViewById(R.id.home_tab_more).performClick();
        more = (ListView) Shared.fragmentMore.getView().findViewById(R.id.list);
        layout();
    }

    private static void layout() {
        // Moves the paused main looper's clock on by 100 ms, which runs the layout passes and
        // posted tasks due by then; without this a newly scrolled list has no children to read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The laid-out row of the More list at this position
    private View row(int position) {
        // A ListView only has child views for the laid-out visible rows, so the list is scrolled
        // to the position and laid out again before it is read.
        more.setSelection(position);
        layout();
        // Child indexes count from the first visible row: position 8 with row 3 first visible is
        // child 5.
        return more.getChildAt(position - more.getFirstVisiblePosition());
    }

    private void click(int position) {
        // The position is also passed as the item id.
        more.performItemClick(row(position), position, position);
    }

    @Test
    public void signatureSwitchAndEditor() throws Exception {
        openMore();
        GPreferenceManager preferences = GPreferenceManager.getInstance(app);
        // Position 3 of the More list is the Signature row; its switch starts checked.
        View row = row(3);
        assertEquals("Signature", ((TextView) row.findViewById(R.id.title)).getText().toString());
        Switch on = (Switch) row.findViewById(R.id.switch_view);
        assertTrue(on.isChecked());
        on.performClick();
        // Turning the signature off only changes the preference and starts no activity; turning it
        // back on opens the editor.
        assertFalse(preferences.isSignatureON());
        assertNull(next(home));
        on.performClick();
        assertTrue(preferences.isSignatureON());
        assertEquals(EditSignature.class.getName(), next(home).getComponent().getClassName());
        // Tapping the row itself also opens the editor; this intent is used below to build it.
        row.performClick();
        Intent edit = next(home);
        assertEquals(EditSignature.class.getName(), edit.getComponent().getClassName());
        // the signature row's view, reused for Font Size, no longer opens the editor
        more.getAdapter().getView(4 + more.getHeaderViewsCount(), row, more).performClick();
        assertNull(next(home));

        EditSignature editor = Robolectric.buildActivity(EditSignature.class, edit).setup().get();
        layout();
        // The editor first shows the saved signature as plain text; Edit reveals the field.
        assertEquals(preferences.getSignature(), text(editor, R.id.textview));
        // Edit and Save are action bar items with no id used here, so they are found by their
        // label.
        find(editor.getWindow().getDecorView(), "Edit").performClick();
        EditText field = (EditText) editor.findViewById(R.id.edittext);
        assertEquals(View.VISIBLE, field.getVisibility());
        // Text of only spaces counts as empty: Save shows the toast and the editor stays open.
        field.setText("  ");
        find(editor.getWindow().getDecorView(), "Save").performClick();
        assertEquals("Signature can't be empty!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        field.setText("Kind regards, Anna");
        find(editor.getWindow().getDecorView(), "Save").performClick();
        assertTrue(editor.isFinishing());

        // A second editor built from the same intent shows the new text, so Save stored it rather
        // than only showing it.
        EditSignature again = Robolectric.buildActivity(EditSignature.class, edit).setup().get();
        assertEquals("Kind regards, Anna", text(again, R.id.textview));
    }

    @Test
    public void fontSizeFromDialogAndScreen() throws Exception {
        openMore();
        // Position 4 is Font Size; it opens a dialog with a seekbar.
        click(4);
        SeekBar seekbar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar);
        // progress is the size less 8; 18 at first
        assertEquals(10, seekbar.getProgress());
        // Progress 4 is size 4 + 8 = 12; it is stored in the preference and in
        // Shared.fontSizeTitle, and the More rows redraw with it.
        seekbar.setProgress(4);
        layout();
        assertEquals(12f, GPreferenceManager.getInstance(app).getFontSizeTitle(), 0);
        assertEquals(12f, Shared.fontSizeTitle, 0);
        // getTextSize is in pixels, so the expected value is 12 sp turned into pixels.
        assertEquals(sp(12), ((TextView) row(0).findViewById(R.id.title)).getTextSize(), 0);
        // the Contacts and Groups pages show it when the user goes to them
        home.findViewById(R.id.home_tab_contacts).performClick();
        layout();
        RecyclerView page = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        assertEquals(sp(12), ((TextView) page.getChildAt(0).findViewById(R.id.title)).getTextSize(), 0);
        home.findViewById(R.id.home_tab_groups).performClick();
        settle();
        ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        assertEquals(sp(12), ((TextView) row(groups, 0).findViewById(R.id.title)).getTextSize(), 0);

        // The screen starts at progress 4, the size of 12 saved above, so it reads the stored
        // value.
        FontSizeActivity screen = Robolectric.buildActivity(FontSizeActivity.class).setup().get();
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(4, bar.getProgress());
        // Progress 14 is size 14 + 8 = 22, and the screen's own preview list takes it at once.
        bar.setProgress(14);
        layout();
        assertEquals(22f, GPreferenceManager.getInstance(app).getFontSizeTitle(), 0);
        RecyclerView contacts = (RecyclerView) screen.findViewById(R.id.contacts_list);
        assertEquals(sp(22), ((TextView) contacts.getChildAt(0).findViewById(R.id.title)).getTextSize(), 0);
    }

    @Test
    public void shareFeedbackAndAbout() throws Exception {
        openMore();
        // Position 5 is Share: a plain-text ACTION_SEND with a link in its text.
        click(5);
        Intent share = next(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));

        // Position 7 is Feedback: a chooser that wraps the email intent, taken from EXTRA_INTENT.
        click(7);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@feedback.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body is also the failure message, so a failed check prints it.
        assertTrue(body, body.contains("App Id: com.renratia.sms2grouppro\n"));
        assertTrue(body, body.contains("OS Version: " + android.os.Build.VERSION.RELEASE + "\n"));

        // Position 8 is About; its activity is built from the intent that was started.
        click(8);
        Intent aboutIntent = next(home);
        assertEquals(AboutUs.class.getName(), aboutIntent.getComponent().getClassName());
        AboutUs about = Robolectric.buildActivity(AboutUs.class, aboutIntent).setup().get();
        String links = "";
        // Each of the three links starts an ACTION_VIEW intent; these are joined in the order
        // facebook, twitter, web.
        for (int id : new int[]{R.id.facebook, R.id.twitter, R.id.web}) {
            about.findViewById(id).performClick();
            Intent view = next(about);
            links += view.getAction() + " " + view.getData() + " | ";
        }
        assertEquals(Intent.ACTION_VIEW + " http://www.facebook.com/appmaker | "
                + Intent.ACTION_VIEW + " http://www.twitter.com/appmaker | "
                + Intent.ACTION_VIEW + " http://www.appmaker.example/ | ", links);
    }

    private float sp(float size) {
        // Converts sp to pixels with the app's display metrics, the same unit getTextSize gives.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The shown view with this text (an action bar item)
    private static View find(View view, String text) {
        // Searches depth first and returns the first view whose text equals the label exactly.
        // isShown also needs every ancestor to be visible, so hidden views with the same label are
        // passed over. Gives null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
