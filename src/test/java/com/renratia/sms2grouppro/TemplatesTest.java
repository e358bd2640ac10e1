/*
 * Drives the Templates screens: the four categories in Shared.templates, the dialog a tapped
 * template opens (edit, delete, use), the picker mode in which a caller starts Templates for a
 * result, and a new template made through the category screen and the editor. Activity results are
 * passed on by hand: the test takes the intent started for a result, builds the next activity from
 * it and hands that activity's result code and intent to the caller's shadow with receiveResult.
 * The helpers shown and tap read the expandable list through its adapter and find a category by
 * its header text.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.TemplateCategories;
import com.renratia.sms2grouppro.app.TemplateEditor;
import com.renratia.sms2grouppro.app.Templates;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/** Templates: list, use, edit, delete, picker mode, and a new template. */
public class TemplatesTest extends AppCase {

    @Test
    public void templatesFromRawThenDatabaseUsedEditedDeleted() throws Exception {
        phoneBook();
        Home home = home();
        home.findViewById(R.id.home_tab_more).performClick();
        ListView more = (ListView) Shared.fragmentMore.getView().findViewById(R.id.list);
        settle();
        assertEquals("Message Templates | ", texts(more.getChildAt(0)));
        more.performItemClick(more.getChildAt(0), 0, 0);
        // Maps header text to the joined row texts. Both sides are TreeMaps, so the comparison
        // does not depend on the order the categories are drawn in.
        Templates templates = templates(next(home));
        Map<String, String> expected = new TreeMap<>();
        expected.put("Greetings | ", "Hi <F>, hope you are well! | Good morning <N>! | Have a great weekend, <F>. | ");
        expected.put("Birthday | ", "Happy birthday <F>! | Many happy returns, <N>. | ");
        expected.put("Meetings | ", "Reminder: meeting today at 10:00. | Dear <F> <L>, the meeting is moved to tomorrow. | ");
        expected.put("Thanks | ", "Thank you <F>! | Thanks for coming, <N>. | ");
        assertEquals(expected, shown(templates));

        // Delete one
        tap(templates, "Thanks | ", 0).findViewById(R.id.delete).performClick();
        // Child 0 of Thanks is deleted, so only the second template is left.
        expected.put("Thanks | ", "Thanks for coming, <N>. | ");
        assertEquals(expected, shown(templates));

        // Edit one in the editor, after a look at the editor's template picker
        tap(templates, "Greetings | ", 1).findViewById(R.id.edit).performClick();
        // The dialog's edit button starts TemplateEditor for a result, with the template's text
        // already in the field.
        ShadowActivity.IntentForResult edit = shadowOf(templates).getNextStartedActivityForResult();
        TemplateEditor editor = Robolectric.buildActivity(TemplateEditor.class, edit.intent).setup().get();
        EditText text = (EditText) editor.findViewById(R.id.edittext);
        assertEquals("Good morning <N>!", text.getText().toString());
        // The text set next overwrites whatever the pick put in the field, so only the picker's
        // round trip to the editor is tried here.
        pick(editor, "Thanks | ", 0);
        text.setText("Good evening <N>!");
        // The right icon saves; the editor's result is then handed to Templates, which updates
        // that row.
        editor.findViewById(R.id.action_bar_right_icon).performClick();
        shadowOf(templates).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        expected.put("Greetings | ", "Hi <F>, hope you are well! | Good evening <N>! | Have a great weekend, <F>. | ");
        assertEquals(expected, shown(templates));

        // Use one: choose contacts, compose opens with the text
        tap(templates, "Birthday | ", 0).findViewById(R.id.use).performClick();
        // Choosing contacts finishes Templates and starts ComposeMessage with COMPOSE_TYPE 0 and
        // the template's text.
        ShadowDialog.getLatestDialog().findViewById(R.id.contacts_card).performClick();
        assertTrue(templates.isFinishing());
        Intent compose = next(templates);
        assertEquals(0, compose.getIntExtra("COMPOSE_TYPE", -1));
        ComposeMessage message = Robolectric.buildActivity(ComposeMessage.class, compose).setup().get();
        assertEquals("Happy birthday <F>!", ((EditText) message.findViewById(R.id.message_text)).getText().toString());

        // Opened again, the list comes from the database with the changes
        assertEquals(expected, shown(templates(new Intent(app, Templates.class))));
    }

    @Test
    public void pickerReturnsTextToComposeAndEditor() throws Exception {
        phoneBook();
        launch();
        Intent intent = new Intent(app, ComposeMessage.class).putExtra("COMPOSE_TYPE", 0)
                .putExtra("SELECTED", new ArrayList<>(Arrays.asList(2L)));
        ComposeMessage compose = Robolectric.buildActivity(ComposeMessage.class, intent).setup().get();
        EditText message = (EditText) compose.findViewById(R.id.message_text);
        message.setText("Hi. ");
        // The caret goes to index 4, after "Hi. ", and the picked text lands there: "Hi. " plus
        // "Many happy returns, <N>.".
        message.setSelection(4);
        pick(compose, "Birthday | ", 1);
        assertEquals("Hi. Many happy returns, <N>.", message.getText().toString());

        // An editor for a new template in category 0, opened with an empty field.
        TemplateEditor editor = Robolectric.buildActivity(TemplateEditor.class,
                new Intent(app, TemplateEditor.class).putExtra(TemplateEditor.CATEGORY_INDEX, 0)).setup().get();
        pick(editor, "Thanks | ", 0);
        assertEquals("Thank you <F>!", ((EditText) editor.findViewById(R.id.edittext)).getText().toString());
    }

    @Test
    public void newTemplateThroughCategoriesAndEditor() throws Exception {
        Templates templates = templates(new Intent(app, Templates.class));
        templates.findViewById(R.id.action_bar_right_icon).performClick();
        TemplateCategories categories = Robolectric.buildActivity(TemplateCategories.class, next(templates)).setup().get();
        ListView list = (ListView) categories.findViewById(R.id.categories_list);
        settle();
        // Looks up the Meetings row by the adapter's item, so the test does not depend on the
        // order of the categories.
        int meetings = 0;
        while (!"Meetings".equals(list.getAdapter().getItem(meetings))) {
            meetings++;
        }
        // The category tap starts TemplateEditor for a result for a new template in Meetings.
        list.performItemClick(list.getChildAt(meetings), meetings, 0);
        ShadowActivity.IntentForResult create = shadowOf(categories).getNextStartedActivityForResult();
        TemplateEditor editor = Robolectric.buildActivity(TemplateEditor.class, create.intent).setup().get();

        // Empty text is refused
        editor.findViewById(R.id.action_bar_right_icon).performClick();
        assertEquals("Text can't be empty!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.edittext)).setText("See you at <N>.");
        editor.findViewById(R.id.action_bar_right_icon).performClick();
        // Once the editor's result is received, the category screen finishes.
        shadowOf(categories).receiveResult(create.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(categories.isFinishing());
        String withNew = "Reminder: meeting today at 10:00. | Dear <F> <L>, the meeting is moved to tomorrow. | See you at <N>. | ";
        // The screen opened at the start shows the new template at the end of Meetings, and so
        // does a new screen.
        assertEquals(withNew, shown(templates).get("Meetings | "));
        assertEquals(withNew, shown(templates(new Intent(app, Templates.class))).get("Meetings | "));
    }

    // Templates' picker mode from a compose or editor screen, the chosen text handed back
    private void pick(Activity caller, String category, int child) throws Exception {
        // fab1 starts Templates for a result, in picker mode.
        caller.findViewById(R.id.fab1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Templates picker = templates(request.intent);
        Dialog dialog = tap(picker, category, child);
        // In picker mode the dialog hides edit and delete, leaving only use.
        assertEquals(View.GONE, dialog.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.delete).getVisibility());
        dialog.findViewById(R.id.use).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is delivered to the caller as the answer to its own request.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    // The Templates screen started with this intent, its categories loaded
    private static Templates templates(Intent intent) throws Exception {
        Templates templates = Robolectric.buildActivity(Templates.class, intent).setup().get();
        // The screen is returned only once all four categories are loaded; reading the list
        // earlier could find it empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shared.templates.size() == 4;
            }
        });
        return templates;
    }

    // Category header -> its template rows, as the list draws them
    private static Map<String, String> shown(Templates templates) {
        ExpandableListView list = (ExpandableListView) templates.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> shown = new TreeMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            String rows = "";
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child row is inflated fresh from the adapter, so templates are listed even
                // when their group is collapsed.
                rows += texts(adapter.getChildView(g, c, false, null, list));
            }
            // One entry per category, for example "Birthday | " to "Happy birthday <F>! | Many
            // happy returns, <N>. | ".
            shown.put(texts(adapter.getGroupView(g, false, null, list)), rows);
        }
        return shown;
    }

    // Taps a template row; returns the dialog it opens
    private static Dialog tap(Templates templates, String category, int child) {
        ExpandableListView list = (ExpandableListView) templates.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int g = 0;
        while (!category.equals(texts(adapter.getGroupView(g, false, null, list)))) {
            g++;
        }
        // Flat positions exist only for the children of expanded groups; without this,
        // getFlatListPosition would not give the child's row.
        list.expandGroup(g);
        // With group 0 and nothing above it expanded, child 1 is flat position 2: the header is 0
        // and child 0 is 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child));
        // The click opens the template's dialog, which is then read as the latest dialog.
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, 0);
        return ShadowDialog.getLatestDialog();
    }
}
