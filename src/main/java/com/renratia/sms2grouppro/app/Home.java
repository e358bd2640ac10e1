/*
 * Builds the five-page pager and publishes the search view, menu and loading spinner through
 * Shared before the pages create their views. It then starts ContentObserverService and
 * SyncContactsService and the ad settings download. Two states drive the action bar. deletePage is
 * set by setupDeleteOptionInActionBar on a long press, and Shared.fabAction is set by the menu
 * buttons. setupBar picks the bar from them in that order, and leaveSelectionMode clears both. The
 * tick hands the selection to the page's compose call, and the exit waits for onResume. Ads are
 * prepared when a page is selected and again when the download completes.
 */
package com.renratia.sms2grouppro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.asynctasks.DownloadFileAsync;
import com.renratia.sms2grouppro.fragment.FragmentBirthdays;
import com.renratia.sms2grouppro.fragment.FragmentContacts;
import com.renratia.sms2grouppro.fragment.FragmentGroups;
import com.renratia.sms2grouppro.fragment.FragmentHistory;
import com.renratia.sms2grouppro.fragment.FragmentMore;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.services.ContentObserverService;
import com.renratia.sms2grouppro.services.SyncContactsService;
import com.renratia.sms2grouppro.utils.Constants.FAB_Actions;
import com.renratia.sms2grouppro.utils.CustomPagerAdapter;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the Groups, Contacts, History, Birthdays and More pages with tab buttons, the shared
 * search field, the main menu that starts a group or contact selection, and the action bar's
 * selection and delete modes.
 */
public class Home extends AppCompatActivity implements DownloadFileAsync.OnDownloadProgressListener {
    private static final int PAGE_GROUPS = 0;
    private static final int PAGE_CONTACTS = 1;
    private static final int PAGE_HISTORY = 2;
    /**
     * Position 3 is Birthdays, which needs no constant: neither the ads nor the modes here refer
     * to it.
     */
    private static final int PAGE_MORE = 4;
    /**
     * Indexed by pager position, so the order must match the fragments list built in onCreate and
     * the TABS ids.
     */
    private static final String[] TITLES = {"Groups", "Contacts", "History", "Birthdays", "More"};
    /**
     * Tab button i moves the pager to page i.
     */
    private static final int[] TABS = {R.id.home_tab_groups, R.id.home_tab_contacts,
            R.id.home_tab_history, R.id.home_tab_birthdays, R.id.home_tab_more};
    private ViewPager pager;
    private List<Fragment> fragments;
    private ActionBar actionBar;
    private GPreferenceManager preferences;
    /**
     * Page whose long press opened the delete mode, -1 when not in it.
     */
    private int deletePage = -1;
    /**
     * Set by tick: the selection is left only when Home comes back, because the next screen holds
     * the fragment's live selection list.
     */
    private boolean composeStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        preferences = GPreferenceManager.getInstance(this);
        actionBar = getSupportActionBar();

        // The fragments read these while creating their views, so they are set before the pager.
        Shared.searchView = (MaterialSearchView) findViewById(R.id.home_search);
        Shared.mainFabMenu = (FloatingActionMenu) findViewById(R.id.home_fab_menu);
        Shared.rotateLoading = (RotateLoading) findViewById(R.id.home_rotate_loading);
        Shared.rotateLoading.start();

        Shared.mainFabMenu.setClosedOnTouchOutside(true);
        findViewById(R.id.home_fab_group_message).setOnClickListener(fabClick);
        findViewById(R.id.home_fab_group_email).setOnClickListener(fabClick);
        findViewById(R.id.home_fab_contact_message).setOnClickListener(fabClick);
        findViewById(R.id.home_fab_contact_email).setOnClickListener(fabClick);

        // Added in the order of the PAGE_ constants and TITLES; a change here must change both.
        fragments = new ArrayList<>();
        fragments.add(new FragmentGroups());
        fragments.add(new FragmentContacts());
        fragments.add(new FragmentHistory());
        fragments.add(new FragmentBirthdays());
        fragments.add(new FragmentMore());

        pager = (ViewPager) findViewById(R.id.home_pager);
        // All pages stay alive: Home and the pages reach each other through Shared.fragmentX.
        pager.setOffscreenPageLimit(fragments.size() - 1);
        pager.setAdapter(new CustomPagerAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A search left open on the previous page is closed so it does not stay open over
                // the next page.
                Shared.searchView.closeSearch();
                // Only pages that implement the listener take over the search field; on the others
                // the bar shows no search button, so the old listener is not reached.
                if (fragments.get(position) instanceof MaterialSearchView.OnQueryTextListener) {
                    Shared.searchQueryTextListener = (MaterialSearchView.OnQueryTextListener) fragments.get(position);
                    Shared.searchView.setOnQueryTextListener(Shared.searchQueryTextListener);
                }
                // prepareAd does nothing for Contacts and Birthdays.
                prepareAd(position);
                // The title follows the new page; the search icon depends on whether that page is
                // searchable.
                setupBar();
                // The pages stay alive, so the one shown is refreshed as on a resume (font size).
                fragments.get(position).onResume();
            }
        });

        for (int i = 0; i < TABS.length; i++) {
            // A final copy of i, so each anonymous listener keeps its own page number.
            final int page = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
        }

        // The phone book is in memory by now (Loading), so the contact sync can start.
        startService(new Intent(this, ContentObserverService.class));
        startService(new Intent(this, SyncContactsService.class));

        // Home is the listener, so when the task ends, onDownloadCompleted prepares the ad for the
        // page current at that moment.
        new DownloadFileAsync(this, this, Shared.LOCAL_DIR, Shared.GT_ADs_ANDROID)
                .execute(getString(R.string.ad_settings_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the flag is still false, so nothing is left.
        if (composeStarted) {
            leaveSelectionMode();
        }
        // Reapplied on every resume, reading the theme from preferences each time, so a change
        // made on another screen shows when Home returns.
        setTheme();
    }

    public void setTheme() {
        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
        Shared.mainFabMenu.setMenuButtonColorNormal(Shared.selectedThemes.primary);
        Shared.mainFabMenu.setMenuButtonColorPressed(Shared.selectedThemes.secondary);
        Shared.mainFabMenu.setMenuButtonColorRipple(Shared.selectedThemes.opaque);
        setupBar();
    }

    // Title of the page with search, or close with delete / tick while selecting
    private void setupBar() {
        // Delete mode wins over a menu selection, which wins over search. For example, after a
        // long press on History (page 2) deletePage is 2 and the bar shows close and delete
        // whatever fabAction holds.
        String title = TITLES[pager.getCurrentItem()];
        if (deletePage != -1) {
            Utils.setupActionBar(this, actionBar, title, R.drawable.close, R.drawable.delete, closeClick, deleteClick);
        } else if (Shared.fabAction != FAB_Actions.NONE) {
            Utils.setupActionBar(this, actionBar, title, R.drawable.close, R.drawable.tick, closeClick, tickClick);
        } else if (fragments.get(pager.getCurrentItem()) instanceof MaterialSearchView.OnQueryTextListener) {
            Utils.setupActionBar(this, actionBar, title, -1, R.drawable.search, null, searchClick);
        } else {
            Utils.setupActionBar(this, actionBar, title, -1, -1, null, null);
        }
    }

    // The pager's own instances: the download may end before the pages have their views
    private void prepareAd(int page) {
        // Only Groups, History and More get an ad call.
        if (page == PAGE_GROUPS) {
            ((FragmentGroups) fragments.get(page)).prepareAd();
        } else if (page == PAGE_HISTORY) {
            ((FragmentHistory) fragments.get(page)).prepareAd();
        } else if (page == PAGE_MORE) {
            ((FragmentMore) fragments.get(page)).prepareAd();
        }
    }

    /**
     * Called by the Groups and History pages on a long press.
     */
    public void setupDeleteOptionInActionBar() {
        // Records the page that is current, not the caller; deleteClick later treats Groups as
        // Groups and any other value as History.
        deletePage = pager.getCurrentItem();
        setupBar();
    }

    // Ends the delete mode and the main menu's selection, then restores the bar and the menu
    private void leaveSelectionMode() {
        // A page's selection is cleared only if it was in use: History for a delete, Groups for a
        // delete or a group action, and Contacts for a contact action.
        if (deletePage == PAGE_HISTORY) {
            Shared.fragmentHistory.hideSelectionLayout();
        }
        if (deletePage == PAGE_GROUPS || Shared.fabAction == FAB_Actions.GROUP_MESSGE
                || Shared.fabAction == FAB_Actions.GROUP_EMAIL) {
            Shared.fragmentGroups.setSelectionMode(false);
        }
        if (Shared.fabAction == FAB_Actions.CONTACT_MESSGE || Shared.fabAction == FAB_Actions.CONTACT_EMAIL) {
            Shared.fragmentContacts.setSelectionMode(false);
        }
        // Both modes are reset before setupBar, which reads deletePage and fabAction to choose the
        // bar.
        deletePage = -1;
        composeStarted = false;
        Shared.fabAction = FAB_Actions.NONE;
        // Brings back the menu that fabClick hid.
        Shared.mainFabMenu.showMenu(true);
        setupBar();
    }

    private View.OnClickListener fabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the four menu buttons registered in onCreate use this listener, so one case
            // always matches.
            switch (v.getId()) {
                case R.id.home_fab_group_message:
                    Shared.fabAction = FAB_Actions.GROUP_MESSGE;
                    break;
                case R.id.home_fab_group_email:
                    Shared.fabAction = FAB_Actions.GROUP_EMAIL;
                    break;
                case R.id.home_fab_contact_message:
                    Shared.fabAction = FAB_Actions.CONTACT_MESSGE;
                    break;
                case R.id.home_fab_contact_email:
                    Shared.fabAction = FAB_Actions.CONTACT_EMAIL;
                    break;
            }
            if (Shared.fabAction == FAB_Actions.GROUP_MESSGE || Shared.fabAction == FAB_Actions.GROUP_EMAIL) {
                // The page is switched first, and then its selection is turned on.
                pager.setCurrentItem(PAGE_GROUPS);
                Shared.fragmentGroups.setSelectionMode(true);
            } else {
                pager.setCurrentItem(PAGE_CONTACTS);
                Shared.fragmentContacts.setSelectionMode(true);
                // The chosen action, a message or an email, is passed to the Contacts page.
                Shared.fragmentContacts.fetchContacts(Shared.fabAction);
            }
            // The open menu is closed, then hidden until leaveSelectionMode shows it again.
            Shared.mainFabMenu.close(false);
            Shared.mainFabMenu.hideMenu(true);
            setupBar();
        }
    };

    private View.OnClickListener tickClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tick is shown only while a menu action is set and no delete mode is on; the action
            // picks both the page and the compose call.
            switch (Shared.fabAction) {
                case FAB_Actions.GROUP_MESSGE:
                    Shared.fragmentGroups.startComposeMessage();
                    break;
                case FAB_Actions.GROUP_EMAIL:
                    Shared.fragmentGroups.startComposeEmail();
                    break;
                case FAB_Actions.CONTACT_MESSGE:
                    Shared.fragmentContacts.startComposeMessage();
                    break;
                case FAB_Actions.CONTACT_EMAIL:
                    Shared.fragmentContacts.startComposeEmail();
                    break;
            }
            // The selection stays on here; onResume leaves it when Home comes back.
            composeStarted = true;
        }
    };

    private View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            leaveSelectionMode();
        }
    };

    private View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any delete page other than Groups is handled as History.
            if (deletePage == PAGE_GROUPS) {
                Shared.fragmentGroups.deleteSelectedGroups();
            } else {
                Shared.fragmentHistory.deleteSelectedHistories();
            }
            // After deleting, the bar, the menu and the page's selection go back to normal.
            leaveSelectionMode();
        }
    };

    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Shared.searchView.showSearch();
        }
    };

    @Override
    public void onBackPressed() {
        // Back unwinds one level at a time: first a mode, then an open search, and only then the
        // default, which finishes the activity.
        if (deletePage != -1 || Shared.fabAction != FAB_Actions.NONE) {
            leaveSelectionMode();
        } else if (Shared.searchView.isSearchOpen()) {
            Shared.searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    @Override
    public void onDownloadCompleted(boolean status) {
        // The ad settings are in now; the first page gets its call here.
        prepareAd(pager.getCurrentItem());
    }
}
