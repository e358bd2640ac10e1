/*
 * Lets the user pick groups that the caller has not already chosen. It reads the caller's selected
 * groups from the intent, starts GetGroupsTask, and adds each loaded group to the list unless its
 * id is already selected. onActionDone switches the action bar between back-only and
 * back-plus-tick. The tick hands the adapter's selection back through the static
 * Shared.selectedGroups and finishes with RESULT_OK, while back finishes with RESULT_CANCELED and
 * leaves that field unchanged.
 */
package com.renratia.sms2grouppro.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.GroupAdapter;
import com.renratia.sms2grouppro.asynctasks.GetGroupsTask;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupsPickerActivity extends AppCompatActivity implements Shared.OnGroupLoadedListener, Shared.OnActionListener {

    /**
     * Intent extra key whose value must be a non-null ArrayList of GroupListItem, because onCreate
     * iterates it directly.
     */
    public static final String ALREADY_SELECTED_GROUPS = "ALREADY_SELECTED_GROUPS";

    private ListView groupsList;
    private ActionBar actionBar;

    private View.OnClickListener onBackClickedListener;
    private View.OnClickListener onDoneClickedListener;

    private GroupAdapter adapter;
    private GPreferenceManager preferences;
    private ArrayList<GroupListItem> groupsData;
    private ArrayList<GroupListItem> alreadySelectedGroups;

    /**
     * Keyed by groupId so each loaded group's exclusion check is a single lookup; if two entries
     * share an id, the later one wins.
     */
    private HashMap<Long, GroupListItem> alreadySelectedGroupsHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_picker);

        actionBar       = getSupportActionBar();
        preferences     = GPreferenceManager.getInstance(this);

        alreadySelectedGroups   = (ArrayList<GroupListItem>) getIntent().getSerializableExtra(ALREADY_SELECTED_GROUPS);

        alreadySelectedGroupsHash = new HashMap<>();

        for ( int i = 0; i < alreadySelectedGroups.size(); i++ ) {
            GroupListItem groups = alreadySelectedGroups.get(i);
            alreadySelectedGroupsHash.put(groups.groupId, groups);
        }

        groupsList      = (ListView) findViewById(R.id.groups_list);
        // Starts empty and grows only through onSingleGroupLoaded as the task reports groups.
        groupsData      = new ArrayList<>();
        adapter         = new GroupAdapter(this, this, true, R.layout.group_list_item, groupsData);

        groupsList.setAdapter(adapter);
        adapter.clearCache();

        // This activity is passed as the listener, so loaded groups come back through
        // onSingleGroupLoaded.
        GetGroupsTask getGroups = new GetGroupsTask(this, this);
        getGroups.execute();

        onBackClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        };

        onDoneClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection travels in a static field, not in the result intent, so the caller
                // must read Shared.selectedGroups after RESULT_OK.
                Shared.selectedGroups = adapter.selected;
                setResult(Activity.RESULT_OK);
                finish();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, which reapplies the current theme and resets the action bar to
        // show only the back button.
        setTheme();
    }

    public void setTheme() {
        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
        Utils.setupActionBar(this, actionBar, "Groups", R.drawable.back, -1, onBackClickedListener, null);
    }

    @Override
    public void onActionDone(boolean actionVisible) {
        // True shows the tick beside the back button; false falls back to the back-only bar
        // through setTheme.
        if ( actionVisible ) {
            Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
            Utils.setupActionBar(this, actionBar, "Groups", R.drawable.back, R.drawable.tick, onBackClickedListener, onDoneClickedListener);
        } else {
            setTheme();
        }
    }



    @Override
    public void onSingleGroupLoaded(GroupListItem group) {

        // If the caller passed groups with ids 3 and 7, a loaded group with id 7 is skipped and
        // one with id 5 is added and shown.
        if ( !alreadySelectedGroupsHash.containsKey(group.groupId) ) {
            groupsData.add(group);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAllGroupsLoaded(ArrayList<GroupListItem> groups) {

    }
}
