/*
 * Takes one group through its details screen: opening it from the Groups page, renaming with
 * validation, adding a member through the contacts picker and numbers list, removing members by
 * swipe and by selection, and setting a cover that is cropped and stored. Each started screen is
 * rebuilt from the intent next() takes off its starter, and answer() returns each result to its
 * caller. memberRows reads the database directly, so the assertions check what was stored and not
 * only what the list shows. A later Home start confirms that the new name, member count and cover
 * reach the Groups page.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renratia.sms2grouppro.app.ContactsPickerActivity;
import com.renratia.sms2grouppro.app.GroupDetails;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.NumbersListActivity;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.CropActivity;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * A group's details, reached by a tap on the Groups page.
 * A tall screen, so that every member row is on it.
 */
@Config(qualifiers = "h800dp")
public class GroupDetailsTest extends AppCase {

    // The member rows of the group: each contact id with its numbers
    private String memberRows(long groupId) {
        // Builds one string per member: the contact id, then the text of each stored number id,
        // looked up through the contact in Shared.phoneBookHashMap, for example "1: +15550101
        // +15550102".
        DBHelper db = DBHelper.getInstance(app);
        // A TreeSet sorts the rows by contact id, so the result does not depend on cursor order.
        TreeSet<String> rows = new TreeSet<>();
        Cursor members = db.getAllGroupMembers(groupId);
        while (members.moveToNext()) {
            long contact = members.getLong(members.getColumnIndex("CONTACT_ID"));
            Cursor numbers = db.getGroupMemberNumbers(groupId, contact);
            String row = contact + ":";
            while (numbers.moveToNext()) {
                // Needs every member's contact to be in Shared.phoneBookHashMap; a stored id that
                // matches none of the contact's numbers adds nothing to the row.
                for (Number number : Shared.phoneBookHashMap.get(contact).numbers) {
                    if (number.id == numbers.getLong(numbers.getColumnIndex("CONTACT_NUMBER_ID"))) {
                        row += " " + number.number;
                    }
                }
            }
            rows.add(row);
        }
        return rows.toString();
    }

    @Test
    public void groupDetails() throws Exception {
        phoneBook();
        // Together with Friends, this makes the two groups the page must show before the test goes
        // on.
        group("Work", 3);
        final ListView groups = (ListView) home().findViewById(R.id.group_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getChildCount() == 2;
            }
        });
        // A short press on row 0 opens Friends, which the extra's title then confirms.
        press(groups, 0, false);
        Intent opened = next(Shared.fragmentGroups.getActivity());
        final GroupListItem friends = (GroupListItem) opened.getSerializableExtra(GroupDetails.GROUP);
        assertEquals("Friends", friends.title);
        final GroupDetails details = Robolectric.buildActivity(GroupDetails.class, parcel(opened)).setup().get();
        final ListView members = (ListView) details.findViewById(R.id.members_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return members.getCount() == 2;
            }
        });
        // The members list holds Anna and Bruno, each with their initial letter and e-mail.
        assertEquals("A | Anna Berg | anna@example.com | B | Bruno Costa | bruno@example.com | ", rows(members));

        // Rename: empty and taken names are refused
        TextView name = (TextView) details.findViewById(R.id.group_name);
        EditText edit = (EditText) details.findViewById(R.id.group_name_edittext);
        // A tap on the name shows the edit field in its place.
        details.findViewById(R.id.group_name_layout).performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty name is refused with a toast.
        assertEquals("Name can't be empty", ShadowToast.getTextOfLatestToast());
        edit.setText("Work");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A name another group has is refused too, and the shown name stays Friends.
        assertEquals("Name Already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("Friends", name.getText().toString());
        edit.setText("Pals");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A valid name updates both the label and the stored row, checked next through DBHelper.
        assertEquals("Pals", name.getText().toString());
        Cursor row = DBHelper.getInstance(app).getLocalGroupsWithId(friends.groupId);
        row.moveToFirst();
        assertEquals("Pals", row.getString(row.getColumnIndex("GROUP_NAME")));

        // Add Chen: the picker, then his numbers list
        details.findViewById(R.id.action_bar_right_icon).performClick();
        Intent pick = next(details);
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, parcel(pick)).setup().get();
        // Row 2 is Chen, after Anna and Bruno; its tap opens his numbers list.
        tapRow((RecyclerView) picker.findViewById(R.id.contacts_list), 2);
        Intent numbersIntent = next(picker);
        NumbersListActivity numbers = Robolectric.buildActivity(NumbersListActivity.class, parcel(numbersIntent)).setup().get();
        // Row 0 is Chen's only number.
        tapRow((RecyclerView) numbers.findViewById(R.id.contact_details_recyclerView), 0);
        numbers.findViewById(R.id.action_bar_left_icon).performClick();
        // The numbers list's result goes back to the picker first, then the picker's choice goes
        // back to the details screen.
        answer(picker, numbersIntent, numbers);
        picker.findViewById(R.id.action_bar_right_icon).performClick();
        answer(details, pick, picker);
        assertEquals(3, members.getCount());
        // The stored numbers show up only after the background work has run, so this check polls;
        // Anna and Bruno keep what they had, and Chen gets his one number.
        assertSoon("[1: +15550101 +15550102, 2: +15550201, 3: +15550301]", new Callable<String>() {
            public String call() {
                return memberRows(friends.groupId);
            }
        });

        // Swipe removes Anna; a long press selects Chen and delete removes him
        swipeDelete(members, 0);
        assertEquals("[2: +15550201, 3: +15550301]", memberRows(friends.groupId));
        // A long press on row 1 selects Chen, so the right icon now deletes the selection instead
        // of opening the picker.
        press(members, 1, true);
        details.findViewById(R.id.action_bar_right_icon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return members.getCount() == 1;
            }
        });
        assertEquals("B | Bruno Costa | bruno@example.com | ", rows(members));
        assertEquals("[2: +15550201]", memberRows(friends.groupId));

        // Cover: a picked picture, cropped to 16:9, saved and shown
        File png = new File(app.getCacheDir(), "picked.png");
        // A square 200 by 200 picture is written for the chooser to return.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        details.findViewById(R.id.add_image_text).performClick();
        Intent chooser = next(details);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // Returning the file's Uri from the chooser makes the screen start the crop activity.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = next(details);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.action_bar_right_icon).performClick();
        answer(details, cropIntent, crop);
        Bitmap shown = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.cover)).getDrawable()).getBitmap();
        // 800 by 450 is 16:9, although the source picture is square.
        assertEquals(800, shown.getWidth());
        assertEquals(450, shown.getHeight());
        // The add-picture prompt is hidden once the group has a cover.
        assertEquals(View.GONE, details.findViewById(R.id.add_image_text).getVisibility());
        String file = DBHelper.getInstance(app).getGroupCover(friends.groupId);
        // The database holds only the file name, which is resolved in the images directory.
        assertTrue(new File(Constants.directories.images, file).length() > 0);
        // A freshly built screen loads the same cover from storage.
        GroupDetails again = Robolectric.buildActivity(GroupDetails.class, parcel(opened)).setup().get();
        assertEquals(800, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.cover)).getDrawable()).getBitmap().getWidth());

        // On a later start the Groups page lists it with its new name, count and cover
        Robolectric.buildActivity(Home.class).setup();
        final ListView list = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        View pals = list.getAdapter().getView(0, null, list);
        // "1 members" counts only Bruno, the one member left.
        assertEquals("P | Pals | 1 members | ", texts(pals));
        assertEquals(View.VISIBLE, pals.findViewById(R.id.icon).getVisibility());
        // Work never got a cover, so its icon stays hidden.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.icon).getVisibility());
    }
}
