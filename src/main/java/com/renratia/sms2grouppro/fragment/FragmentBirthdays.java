/*
 * Shows a list of birthdays sorted by title that fills in one entry at a time as a background task
 * reports them. initiateViews binds the list to a BirthdaysAdapter and starts GetBirthdaysTask
 * with this fragment as its listener. Each onSingleBirthdayLoaded call appends the entry to the
 * backing list and the adapter cache, then re-sorts. Search text from the MaterialSearchView goes
 * to the adapter's filter. A scroll listener hides or shows the main floating menu held in Shared
 * by comparing first visible positions, and each resume reapplies the theme from preferences.
 */
package com.renratia.sms2grouppro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.BirthdaysAdapter;
import com.renratia.sms2grouppro.asynctasks.GetBirthdaysTask;
import com.renratia.sms2grouppro.models.BirthdaysListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Comparator;

public class FragmentBirthdays extends Fragment implements Shared.OnBirthdaysLoadedListener,
        Comparator<BirthdaysListItem>, MaterialSearchView.OnQueryTextListener {

    private ListView birthdayList;
    private ArrayList<BirthdaysListItem> birthdaysData;
    private BirthdaysAdapter adapter;
    private GPreferenceManager preferences;
    /**
     * First visible row seen at the last non-idle scroll-state change, starting at 0; the next
     * change is compared against it to tell scroll direction.
     */
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;

    public FragmentBirthdays() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_birthdays,
                container, false);
        initiateViews(viewGroup);
        // Publishes this instance through Shared so code elsewhere can reach this page.
        Shared.fragmentBirthdays = this;
        return viewGroup;
    }

    private void initiateViews(ViewGroup viewGroup) {
        preferences = GPreferenceManager.getInstance(getActivity());
        birthdayList = (ListView) viewGroup.findViewById(R.id.birthdays_list);
        birthdaysData = new ArrayList<>();
        // The adapter gets birthdaysData itself, so entries appended to that list show after
        // notifyDataSetChanged.
        adapter = new BirthdaysAdapter(getActivity(),
                R.layout.birthday_list_item, birthdaysData,this);
        birthdayList.setAdapter(adapter);
        birthdayList.setOnItemClickListener(adapter);
        GetBirthdaysTask task = new GetBirthdaysTask(getActivity(), this);
        // The task gets this fragment as its listener, so its results come back through the
        // listener methods below.
        task.execute();

        birthdayList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle and open-search events return before mLastFirstVisibleItem is updated, so
                // direction is only judged between non-idle changes made outside search.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // scrolling stopped
                    Log.i("a", "scrolling stopped...");
                    return;
                } else if (Shared.searchView.isSearchOpen()) {
                    return;
                }

                int currentFirstVisibleItem = birthdayList.getFirstVisiblePosition();

                // Example: last first row 3, now 7, hides the menu; now 2 shows it; still 3 leaves
                // it as it is.
                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    Log.i("a", "scrolling down...");
                    Shared.mainFabMenu.hideMenuButton(true);
                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    Log.i("a", "scrolling up...");
                    Shared.mainFabMenu.showMenuButton(true);
                }

                mLastFirstVisibleItem = currentFirstVisibleItem;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        setTheme();
    }

    public void setTheme(){
        // Looks up the theme chosen in preferences, stores it in Shared.selectedThemes, then
        // redraws every row.
        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSingleBirthdayLoaded(BirthdaysListItem birthday) {
        // Added to the backing list and to the adapter cache, which filter works from,
        // so both hold the same items.
        birthdaysData.add(birthday);
        adapter.notifyDataSetChanged();
        adapter.addToCache(birthday);
        // Any open search is closed on each arrival, so the full list is showing again when the
        // entry is sorted in.
        Shared.searchView.closeSearch();
        // Sorts with compare below. String.compareTo is case-sensitive, so "Zoe" comes before
        // "adam", because uppercase letters have lower code points.
        adapter.sort(FragmentBirthdays.this);
    }

    @Override
    public void onAllBirthdaysLoaded(ArrayList<BirthdaysListItem> birthdaysList) {

    }

    @Override
    public int compare(BirthdaysListItem lhs, BirthdaysListItem rhs) {
        return lhs.title.compareTo(rhs.title);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        // Filtering happens on every keystroke; change returns false and submit returns true.
        return false;
    }
}
