/*
 * Shows the user's contact groups in a swipeable list and lets them open, delete, multi-select and
 * message them. Groups load in the background through GetGroupsTask into onAllGroupsLoaded, which
 * fills groupsData and the adapter's cache and sorts them. The search view filters through the
 * adapter, and swipe or selection-mode deletions update the database and then the adapter. State
 * is shared through static fields on Shared: the fragment registers itself and its search listener
 * there, reads the current theme and font sizes, and hides or shows the main floating menu. An
 * optional native ad can be inserted as a list header, and while it is shown every list position
 * is one above its index in groupsData.
 */
package com.renratia.sms2grouppro.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.GroupSwipeAdapter;
import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.GroupDetails;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.Templates;
import com.renratia.sms2grouppro.asynctasks.DeleteGroupsTask;
import com.renratia.sms2grouppro.asynctasks.GetGroupsEmailsTask;
import com.renratia.sms2grouppro.asynctasks.GetGroupsTask;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.MySwipeListview;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for list clicks and long clicks, group loading, search queries and group
 * deletions, so all of those callbacks land on this one instance and work on its fields.
 */
public class FragmentGroups extends Fragment implements AdapterView.OnItemClickListener, Shared.OnGroupLoadedListener, Shared.OnActionListener, MaterialSearchView.OnQueryTextListener, AdapterView.OnItemLongClickListener, DeleteGroupsTask.OnGroupDeletedListener {
    /**
     * Built in initiateViews from groupsData; holds the selection and a cache that refreshGroups
     * and onAllGroupsLoaded clear and refill.
     */
    private GroupSwipeAdapter adapter;
    private ArrayList<GroupListItem> groupsData;
    private MySwipeListview groupList;
    private ActionMode mode;
    /**
     * Mirrors the adapter's selection mode; onResume skips reloading while it is true, and
     * onItemClick toggles selection instead of opening details.
     */
    private boolean isInSelectionMode = false;
    private LinearLayout selectionLayout;
    private TextView selectionText;
    private ImageView selectionImage;
    private DBHelper dbHelper;
    /**
     * First visible position seen at the last handled non-idle scroll state, used to tell
     * scrolling down from scrolling up; starts at 0.
     */
    private int mLastFirstVisibleItem;
    private NativeAd nativeAd;
    /**
     * Inflated once as an ad row; adContainer inside it is what gets added to and removed from the
     * list as a header.
     */
    private View view;
    private LinearLayout adContainer;
    /**
     * True while adContainer is attached as a header; onItemClick subtracts one from the position
     * when it is set.
     */
    private boolean isAdShown = false;
    private GPreferenceManager preferences;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper is taken once here and used later by the swipe delete handler.
        dbHelper = DBHelper.getInstance(getActivity());
        if (getArguments() != null) {
        }

        // Publishes this instance through Shared so code elsewhere can reach it; initiateViews
        // sets the same field again.
        Shared.fragmentGroups = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_groups, container, false);

        initiateViews(viewGroup);

        // The views must be wired first, since refreshGroups clears groupsData and the adapter
        // that initiateViews creates.
        refreshGroups();
        return viewGroup;
    }

    private void initiateViews(ViewGroup viewGroup) {
        preferences = GPreferenceManager.getInstance(getActivity());
        groupList = (MySwipeListview) viewGroup.findViewById(R.id.group_list);
        selectionLayout = (LinearLayout) viewGroup.findViewById(R.id.selectionLayout);
        selectionText = (TextView) viewGroup.findViewById(R.id.selectionText);
        selectionImage = (ImageView) viewGroup.findViewById(R.id.selectionImage);

        groupsData = new ArrayList<GroupListItem>();
        adapter = new GroupSwipeAdapter(getActivity(), this, groupsData);

        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(this);

        // Registering again on every view creation makes the shared search view filter this
        // fragment's adapter; Shared.searchView must already exist when the view is built.
        Shared.searchQueryTextListener = this;
        Shared.searchView.setOnQueryTextListener(Shared.searchQueryTextListener);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 80 dp converted to pixels for the current screen density.
                deleteItem.setWidth(Utils.dpToPixels(getActivity(), 80));
                deleteItem.setIcon(R.drawable.delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        groupList.setMenuCreator(creator);

        // listener item click event
        groupList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete button.
                switch (index) {
                    case 0:
                        // The cover file is removed from storage before its database row is
                        // deleted, since the file path is read from that row.
                        String imageFile = dbHelper.getGroupCover(groupsData.get(position).groupId);
                        if (imageFile != null) {
                            Utils.deleteImageFromStorage(imageFile);
                        }

                        // Order: the shared title map entry, the cover row, the group row, and
                        // only then the adapter row by group ID, so the list changes after the
                        // database does.
                        Shared.groupsHashMap.remove(groupsData.get(position).title);
                        dbHelper.deleteGroupCover(groupsData.get(position).groupId);
                        dbHelper.deleteGroup(groupsData.get(position).groupId);
                        adapter.deleteItem(groupsData.get(position).groupId);
                        break;
                }

                // Returning false lets the swipe list close the menu after the click.
                return false;
            }
        });
        // Left
        groupList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        groupList.setOnItemLongClickListener(this);

        initFAB(viewGroup);

        Shared.fragmentGroups = this;


        // Inflated without a parent so it can be attached later as a list header.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_row,
                null);
        adContainer = (LinearLayout) view.findViewById(R.id.ad_container);


        groupList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The idle state only logs; the floating menu logic runs on the other scroll
                // states.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.i("a", "scrolling stopped...");
                } else {

                    // While selecting or searching, the main floating menu is left alone and
                    // mLastFirstVisibleItem is not updated.
                    if (adapter.isInSelectionMode() || Shared.searchView.isSearchOpen()) {

                    } else {

                        final int currentFirstVisibleItem = groupList.getFirstVisiblePosition();

                        // Example: a last position of 4 and a current one of 7 means scrolling
                        // down, so the main menu button hides; going from 7 back to 4 shows it
                        // again. Equal positions change nothing.
                        if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                            Log.i("a", "scrolling down...");

                            if (!adapter.isInSelectionMode()) {
                                Shared.mainFabMenu.hideMenuButton(true);
                            }


                        } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                            Log.i("a", "scrolling up...");

                            if (!adapter.isInSelectionMode()) {
                                Shared.mainFabMenu.showMenuButton(true);
                            }


                        }

                        mLastFirstVisibleItem = currentFirstVisibleItem;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

    }// end of initiateViews


    /**
     * Always hides the select-all bar; onItemLongClick shows it again after calling this with
     * true. Leaving selection turns swipe back on, shows the main menu and restores the long-click
     * listener that onItemLongClick removed, so a later long press can enter selection again.
     * Entering selection only turns swipe off, so rows cannot be swipe-deleted while they are
     * being picked.
     */
    public void setSelectionMode(boolean isInSelectionMode) {
        selectionLayout.setVisibility(View.GONE);
        adapter.setSelectionMode(isInSelectionMode);
        this.isInSelectionMode = isInSelectionMode;

        if (!isInSelectionMode) {
            groupList.setEnableSwipe(true);
            Shared.mainFabMenu.showMenu(true);
            groupList.setOnItemLongClickListener(this);
        } else {
            groupList.setEnableSwipe(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on every resume so a change made in another screen shows on
        // the floating menu.
        setTheme();
        if (!isInSelectionMode) {
            // The shared flag is cleared before reloading, so one request from elsewhere triggers
            // one reload; while selecting, it stays set and is handled on a later resume.
            if (Shared.refreshGroups) {
                Shared.refreshGroups = false;
                refreshGroups();
            }
        }
    }

    /**
     * Empties the list and cache at once, then loads groups off the main thread; the results
     * arrive in onAllGroupsLoaded.
     */
    private void refreshGroups() {
        groupsData.clear();
        adapter.clearCache();
        GetGroupsTask getGroups = new GetGroupsTask(getContext(), this);
        getGroups.execute();
    }

    /**
     * Counts calls in Shared.groups_adCount and requests an ad only on the call that reaches the
     * configured count, and only when the groups slot is set to the Facebook native type. Example
     * with a count of 3: calls one and two remove any ad header, and call three resets the counter
     * to 0 and requests a new ad. Any exception from showNativeAd is swallowed.
     */
    public void prepareAd() {
        if (Constants.AdOnEvent.groups == Constants.AdOnEvent.FACEBOOK_NATIVE) {
            Shared.groups_adCount += 1;
            if (Shared.groups_adCount == Constants.AdEventAppearanceCount.groups) {
                Shared.groups_adCount = 0;
                try {
                    showNativeAd();
                } catch (Exception e) {
                }
            } else {
                if (isAdShown) {
                    groupList.removeHeaderView(adContainer);
                    isAdShown = false;
                }
            }
        }
    }

    /**
     * Detaches and empties the old header before requesting, so at most one ad header is in the
     * list. The header is added only in onAdLoaded, so nothing appears if loading fails, and
     * isAdShown stays false until then.
     */
    public void showNativeAd() throws NullPointerException {

        if (adContainer != null) {

            if (isAdShown) {
                groupList.removeHeaderView(adContainer);
                isAdShown = false;
            }

            adContainer.removeAllViews();
            adContainer.invalidate();

            // Replacing the field makes older requests stale, because onAdLoaded compares the
            // loaded ad against it.
            nativeAd = new NativeAd(getActivity(), Constants.AdIds.facebookPlacement);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {

                }

                @Override
                @SuppressLint("NewApi")
                public void onAdLoaded(Ad ad) {
                    // Ignore ads that are not the one currently requested, or that arrive after
                    // the page has left its screen
                    if (ad == null || ad != nativeAd || getActivity() == null) {
                        return;
                    }

                    String titleForAd = nativeAd.getAdTitle();
                    NativeAd.Image iconForAd = nativeAd.getAdIcon();
                    nativeAd.getAdSocialContext();
                    String titleForAdButton = nativeAd.getAdCallToAction();
                    String textForAdBody = nativeAd.getAdBody();

                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    View adview = inflater.inflate(R.layout.ad_view, null, true);

                    RoundedImageView icon = (RoundedImageView) adview.findViewById(R.id.icon);
                    TextView title = (TextView) adview.findViewById(R.id.title);
                    TextView details = (TextView) adview.findViewById(R.id.details);
                    TextView adTag = (TextView) adview.findViewById(R.id.ad_tag);
                    TextView titleButton = (TextView) adview.findViewById(R.id.title_buttom);
                    RelativeLayout rootLayout = (RelativeLayout) adview.findViewById(R.id.root_layout);

                    adTag.setBackground(Utils.getAdTagBg(getActivity()));

                    title.setText(titleForAd);
                    details.setText(textForAdBody);
                    titleButton.setText(titleForAdButton);

                    // Picasso loads the icon image asynchronously into the view.
                    Picasso.with(getActivity()).load(iconForAd.getUrl()).into(icon);


                    titleButton.setTextColor(Shared.selectedThemes.secondary);

                    title.setTextSize(Shared.fontSizeTitle);
                    details.setTextSize(Shared.fontSizeSubTitle);
                    titleButton.setTextSize(Shared.fontSizeSubTitle2);

                    // The icon side is 30 dp plus the title font size taken as dp; with
                    // fontSizeTitle 16 it becomes a 46 dp square.
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.width = Utils.dpToPixels(getActivity(), 30) + Utils.dpToPixels(getActivity(), Shared.fontSizeTitle);
                    params.height = Utils.dpToPixels(getActivity(), 30) + Utils.dpToPixels(getActivity(), Shared.fontSizeTitle);
                    icon.setLayoutParams(params);


                    adContainer.addView(adview);

                    List<View> clickableList = new ArrayList<View>();

                    clickableList.add(rootLayout);

                    // The container is added as a header only after it holds the filled row; from
                    // here on, list positions shift by one.
                    groupList.addHeaderView(adContainer);
                    // The whole row is registered as the click target for the ad.
                    nativeAd.registerViewForInteraction(adview, clickableList);

                    isAdShown = true;


                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });


            // Initiate a request to load an ad.
            nativeAd.loadAd();
        }
    }


    public void setTheme() {

        // Reads the theme index from preferences into Shared.selectedThemes, which the rest of
        // this fragment reads for its colors.
        preferences = GPreferenceManager.getInstance(getActivity());


        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());


        fabMenu.setMenuButtonColorNormal(Shared.selectedThemes.primary);
        fabMenu.setMenuButtonColorPressed(Shared.selectedThemes.secondary);
        fabMenu.setMenuButtonColorRipple(Shared.selectedThemes.opaque);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ad header takes position 0. Example: tapping list position 3 while an ad is shown
        // maps to groupsData index 2.
        if (isAdShown) {
            position -= 1;
        }

        if (isInSelectionMode) {
            if (!Shared.mainFabMenu.isMenuHidden()) {
                Shared.mainFabMenu.hideMenu(true);
            }

            adapter.toggleSelection(position);
            // The label reflects the new count: when every group is selected it offers deselect,
            // otherwise select; the icon shows all, some or none selected.
            if (adapter.getSelected().size() == groupsData.size()) {
                selectionText.setText("Deselect all");
                selectionImage.setImageResource(R.drawable.multi_del_all);
            } else if (adapter.getSelected().size() > 0) {
                selectionText.setText("Select all");
                selectionImage.setImageResource(R.drawable.multi_del_few);
            } else {
                selectionText.setText("Select all");
                selectionImage.setImageResource(R.drawable.multi_del_empty);
            }

            // Setting a new image resource replaces the drawable, so the theme tint must be
            // applied again.
            selectionImage.getDrawable().setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_IN);

        } else {
            Intent intent = new Intent(getActivity(), GroupDetails.class);
            // The tapped group is passed whole as an extra to the details screen.
            intent.putExtra("GROUP", groupsData.get(position));
            startActivity(intent);
        }

    }

    @Override
    public void onSingleGroupLoaded(GroupListItem group) {

    }

    @Override
    public void onAllGroupsLoaded(ArrayList<GroupListItem> groups) {
        // The list and cache are rebuilt from scratch, so repeated loads do not duplicate rows.
        groupsData.clear();
        adapter.clearCache();
        GroupListItem group;
        for (int i = 0; i < groups.size(); i++) {
            group = groups.get(i);
            groupsData.add(group);
            adapter.addToCache(group);
            // Runs once per group, so the search view is closed only when at least one group
            // arrived.
            Shared.searchView.closeSearch();
        }

        // Sorted with GroupListItem's own ordering after the cache is filled.
        Collections.sort(groupsData);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActionDone(boolean actionVisible) {
    }

    /**
     * Starts with the menu button hidden without animation, colored from whatever theme
     * Shared.selectedThemes holds when the view is built; setTheme recolors it on each resume.
     */
    private void initFAB(ViewGroup viewGroup) {

        fabMenu = (FloatingActionMenu) viewGroup.findViewById(R.id.menu1);
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fabMenu.toggle(true);
            }
        });
        fabMenu.hideMenuButton(false);
        fabMenu.setClosedOnTouchOutside(true);

        fabMenu.setMenuButtonColorNormal(Shared.selectedThemes.primary);
        fabMenu.setMenuButtonColorPressed(Shared.selectedThemes.secondary);
        fabMenu.setMenuButtonColorRipple(Shared.selectedThemes.opaque);

        // fab1
        fab1 = (FloatingActionButton) viewGroup.findViewById(R.id.fab1);

        // fab2
        fab2 = (FloatingActionButton) viewGroup.findViewById(R.id.fab2);

        // fab3
        fab3 = (FloatingActionButton) viewGroup.findViewById(R.id.fab3);

        // The listener is a field initialized when the fragment is constructed, so it already
        // exists when initFAB runs.
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
    }

    /**
     * fab1 opens templates and fab2 opens compose for the selected groups; fab3 has no case and
     * only closes the menu. After every click the menu closes and its button hides, both without
     * animation.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab1:
                    Intent intent = new Intent(getActivity(), Templates.class);
                    intent.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_GROUPS);
                    // adapter.selected is passed as the selection for the template screen.
                    intent.putExtra(Constants.Keys.SELECTED, adapter.selected);
                    startActivity(intent);

                    break;

                case R.id.fab2:
                    startComposeMessage();

                    break;
            }

            fabMenu.close(false);
            fabMenu.hideMenuButton(false);
        }
    };

    public void startComposeMessage() {
        Intent intent = new Intent(getActivity(), ComposeMessage.class);
        intent.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_GROUPS);
        intent.putExtra(Constants.Keys.SELECTED, adapter.selected);
        startActivity(intent);
    }

    /**
     * Loads the emails of the selected groups in the background and opens a mail chooser with them
     * as recipients, or shows a toast when none are found.
     */
    public void startComposeEmail() {
        GetGroupsEmailsTask getEmails = new GetGroupsEmailsTask(getActivity(), adapter.selected,
                new Shared.OnGroupEmailLoadedListener() {

                    @Override
                    public void onEmailsLoaded(ArrayList<String> emails) {
                        if (emails.isEmpty()) {
                            Toast.makeText(getActivity(), "No email found!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Copied into an array because EXTRA_EMAIL takes a string array.
                            String[] emailsArray = new String[emails.size()];
                            for (int i = 0; i < emails.size(); i++) {
                                emailsArray[i] = emails.get(i);
                            }
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type narrows the chooser to mail apps.
                            emailIntent.setType("message/rfc822");

                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailsArray);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                            if (preferences.isSignatureON()) {
                                // With the signature on, the body starts with a newline and a
                                // separator line of two dashes, followed by the signature.
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n--\n" + preferences.getSignature());
                            } else {
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            }

                            // Starting the chooser throws when no app can handle it; the user gets
                            // a toast instead.
                            try {
                                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), "There are no email clients installed.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        getEmails.execute();
    }

    /**
     * Submitting and every text change both filter through the adapter; returning true marks the
     * query as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        adapter.filter(s);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        adapter.filter(s);

        return true;
    }

    /**
     * A long press enters selection mode. It removes this listener until setSelectionMode(false)
     * restores it, asks the host activity, which must be Home, to show the delete option, hides
     * the main menu and shows the select-all bar in the theme colors. It returns false, leaving
     * the press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        setSelectionMode(true);
        groupList.setOnItemLongClickListener(null);
        ((Home) getActivity()).setupDeleteOptionInActionBar();

        Shared.mainFabMenu.hideMenu(true);

        selectionImage.setImageResource(R.drawable.multi_del_empty);
        selectionText.setText("Select all");

        selectionLayout.setVisibility(View.VISIBLE);
        selectionText.setTextSize(Shared.fontSizeTitle);
        selectionText.setTextColor(Shared.selectedThemes.primary);
        selectionImage.getDrawable().setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_IN);

        selectionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When every group is selected, the bar clears the selection; a partial or empty
                // selection becomes all selected.
                if (adapter.getSelected().size() == groupsData.size()) {
                    adapter.deselectAll();
                    selectionText.setText("Select all");
                    selectionImage.setImageResource(R.drawable.multi_del_empty);
                } else if (adapter.getSelected().size() > 0) {
                    adapter.selectAll();
                    selectionText.setText("Deselect all");
                    selectionImage.setImageResource(R.drawable.multi_del_all);
                } else {
                    adapter.selectAll();
                    selectionText.setText("Deselect all");
                    selectionImage.setImageResource(R.drawable.multi_del_all);
                }

                selectionImage.getDrawable().setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_IN);

            }
        });

        return false;

    }

    /**
     * Wraps each selected entry in a new GroupListItem and deletes them in a background task; each
     * deleted ID comes back through onGroupDeleted.
     */
    public void deleteSelectedGroups() {
        ArrayList<GroupListItem> selectedGroups = new ArrayList<GroupListItem>();
        for (int i = 0; i < adapter.getSelected().size(); i++) {
            selectedGroups.add(new GroupListItem(adapter.getSelected().get(i)));
        }

        DeleteGroupsTask deleteGroupTask = new DeleteGroupsTask(getActivity(), selectedGroups, this);
        deleteGroupTask.execute();
    }

    @Override
    public void onGroupDeleted(long groupID) {
        // Removal goes by group ID, the same adapter call the swipe delete uses.
        adapter.deleteItem(groupID);
    }

    /**
     * Hides only the bar; selection mode and the adapter's selection are left as they are.
     */
    public void hideSelectionLayout() {
        selectionLayout.setVisibility(View.GONE);
    }


}
