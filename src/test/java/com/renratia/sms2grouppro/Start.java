/*
 * Prints the app's screens for a person to read and asserts nothing. It fills the phone book,
 * starts Tutorials with the launch intent and presses Skip. It then builds Home from the activity
 * that Tutorials started and waits until both the groups and contacts adapters have rows. Finally
 * it prints Home's title and the texts of each row.
 */
package com.renratia.sms2grouppro;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.Tutorials;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * The start command: runs the app under Robolectric on a few made-up contacts, from Loading
 * through the tutorial to Home, and prints what Home shows.
 */
public class Start extends AppCase {

    @Test
    public void start() throws Exception {
        phoneBook();
        Tutorials tutorials = Robolectric.buildActivity(Tutorials.class, launch()).setup().get();
        tutorials.findViewById(R.id.skip).performClick();
        // The next started activity is the one Skip launched; it is built as Home.
        Home home = Robolectric.buildActivity(Home.class, shadowOf(tutorials).getNextStartedActivity()).setup().get();
        final ListView groups = (ListView) Shared.fragmentGroups.getView().findViewById(R.id.group_list);
        final RecyclerView contacts = (RecyclerView) Shared.fragmentContacts.getView().findViewById(R.id.contacts_list);
        // Printing before both adapters have rows would show an empty page, so the wait checks
        // both counts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getCount() > 0 && contacts.getAdapter().getItemCount() > 0;
            }
        });

        System.out.println("Home: " + ((TextView) home.findViewById(R.id.action_bar_title)).getText());
        System.out.println("Groups page:");
        ListAdapter groupRows = groups.getAdapter();
        for (int i = 0; i < groupRows.getCount(); i++) {
            // Inflating every position with a null recycled view prints all rows, including those
            // that are not on screen.
            System.out.println("  " + texts(groupRows.getView(i, null, groups)));
        }
        System.out.println("Contacts page:");
        RecyclerView.Adapter contactRows = contacts.getAdapter();
        for (int i = 0; i < contactRows.getItemCount(); i++) {
            // Each item is bound into a new view holder instead of the RecyclerView's laid-out
            // children, so rows off screen print too.
            RecyclerView.ViewHolder holder = contactRows.createViewHolder(contacts, contactRows.getItemViewType(i));
            contactRows.bindViewHolder(holder, i);
            System.out.println("  " + texts(holder.itemView));
        }
    }
}
