/*
 * Shows saved message history as a swipeable, searchable list with the newest first, and lets the
 * user reopen an entry in the compose screen or delete entries one at a time or in bulk. onResume
 * starts a background task that feeds items one by one into onHistoryLoaded, which appends, sorts
 * and caches each item in the adapter; search text then filters that adapter. A long press puts
 * the adapter into selection mode, where taps toggle rows and the selection bar follows the count,
 * and deleteSelectedHistories removes the chosen rows off the UI thread. A native ad can sit in
 * the list as a header, which shifts every tapped position by one.
 */
package com.renratia.sms2grouppro.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.HistoryAdapter;
import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.asynctasks.GetHistoryThreadsTask;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.ContactsForNewMsg;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.HistoryItem;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.MySwipeListview;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own sort comparator, list click handler, search listener and receiver of loaded
 * history items, so all of these work on the one historyData list and adapter.
 */
public class FragmentHistory extends Fragment implements Shared.OnHistoryLoadedListener, Comparator<HistoryItem>,
        AdapterView.OnItemClickListener, MaterialSearchView.OnQueryTextListener {

    private MySwipeListview historyList;
    private HistoryAdapter adapter;
    private ArrayList<HistoryItem> historyData;
    /**
     * The load currently running; it is kept so the next resume can cancel it.
     */
    private GetHistoryThreadsTask getHistoryThreadsTask;
    private DBHelper dbHelper;
    private GPreferenceManager preferences;
    /**
     * The "Select all" bar, shown only while the adapter is in selection mode.
     */
    private LinearLayout selectionLayout;
    private TextView selectionText;
    private ImageView selectionImage;
    /**
     * The most recent ad request; onAdLoaded ignores any callback whose ad is not this object.
     */
    private NativeAd nativeAd;
    //Ads
    private LinearLayout adContainer;
    /**
     * A row inflated only to host adContainer; adContainer is what gets added to the list as the
     * header.
     */
    private View view;
    /**
     * True while adContainer is attached as a list header; onItemClick then subtracts one from
     * every tapped position.
     */
    private boolean isAdShown = false;


    public FragmentHistory() {
        // Required empty public constructor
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
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_history, container, false);
        dbHelper = DBHelper.getInstance(getActivity());
        initiateViews(viewGroup);
        // Set on every view creation, so the shared reference points at the instance whose views
        // currently exist.
        Shared.fragmentHistory = this;
        return viewGroup;
    }

    private void initiateViews(ViewGroup viewGroup) {
        preferences = GPreferenceManager.getInstance(getActivity());
        selectionLayout = (LinearLayout) viewGroup.findViewById(R.id.selectionLayout);
        selectionText = (TextView) viewGroup.findViewById(R.id.selectionText);
        selectionImage = (ImageView) viewGroup.findViewById(R.id.selectionImage);
        historyList = (MySwipeListview) viewGroup.findViewById(R.id.history_list);
        // The adapter is built on this same list object, so items added to historyData show up
        // after notifyDataSetChanged without being copied.
        historyData = new ArrayList<>();
        adapter = new HistoryAdapter(getActivity(), R.layout.history_list_item, historyData);
        adapter.setComparator(this);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(this);

        // The menu has a single item, so index 0 in the click listener below is always this delete
        // action.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(Utils.dpToPixels(getActivity(), 80));
                // set a icon
                deleteItem.setIcon(R.drawable.delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

// set creator
        historyList.setMenuCreator(creator);


        historyList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row is deleted from the database first, then from the in-memory
                        // list and the search cache; both calls read historyData at the same
                        // position, so it must not be removed before the delete.
                        dbHelper.deleteHistory(historyData.get(position).id, historyData.get(position).type);
                        adapter.deleteItem(historyData.get(position).id);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // Only a left swipe opens the delete menu.
        historyList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        //Ad
        view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_row, null);
        // Kept as a field so prepareAd and showFacebookNativeAd can add it to and remove it from
        // the list header.
        adContainer = (LinearLayout) view.findViewById(R.id.ad_container);
        //Ad end

        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Enters selection mode: swiping is turned off so swipe menus don't compete with
                // taps, the action bar gets a delete option (the host must be Home), the menu
                // button is hidden and the bar starts as "Select all" with the empty icon.
                adapter.setSelectionMode(true);
                historyList.setEnableSwipe(false);
                ((Home) getActivity()).setupDeleteOptionInActionBar();
                Shared.mainFabMenu.hideMenu(true);
                selectionImage.setImageResource(R.drawable.multi_del_empty);
                selectionText.setText("Select all");
                selectionLayout.setVisibility(View.VISIBLE);
                selectionText.setTextSize(Shared.fontSizeTitle);
                selectionText.setTextColor(Shared.selectedThemes.primary);
                // The tint must be set again whenever setImageResource installs a new drawable,
                // which is why every icon change below repeats it.
                selectionImage.getDrawable().setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_IN);
                selectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Bar taps toggle between everything and nothing. If all rows are selected
                        // they are cleared; otherwise, whether some or none are selected, all are
                        // selected. For example, with 5 rows and 3 selected, one tap selects all 5
                        // and the label becomes "Deselect all".
                        if (adapter.getSelected().size() == historyData.size()) {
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
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // An idle scroll state only logs; the menu button keeps whatever state the last
                // movement gave it.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.i("a", "scrolling stopped...");
                } else {
                    // While search is closed, the floating menu button hides when the first
                    // visible row moves down the list and shows when it moves back up. For
                    // example, going from row 4 to row 6 hides it and going back to row 2 shows
                    // it; no change in the row leaves it as it is.
                    if (!Shared.searchView.isSearchOpen()) {
                        final int currentFirstVisibleItem = historyList.getFirstVisiblePosition();

                        if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                            mIsScrollingUp = false;
                            Log.i("a", "scrolling down...");
                            Shared.mainFabMenu.hideMenuButton(true);
                        } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                            mIsScrollingUp = true;
                            Log.i("a", "scrolling up...");
                            Shared.mainFabMenu.showMenuButton(true);
                        }

                        mLastFirstVisibleItem = currentFirstVisibleItem;

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    private boolean mIsScrollingUp;
    /**
     * First visible position seen at the previous scroll event; it starts at 0, so the first
     * upward scroll from the top changes nothing.
     */
    private int mLastFirstVisibleItem;

    /**
     * Counts calls in Shared.history_adCount and only loads a fresh ad on every Nth call, where N
     * is Constants.AdEventAppearanceCount.history, resetting the count to 0 at that point. If N
     * were 3, calls 1 and 2 would remove any ad header and call 3 would request a new ad. Nothing
     * happens unless this event is set to the native ad type.
     */
    public void prepareAd() {
        if (Constants.AdOnEvent.history == Constants.AdOnEvent.FACEBOOK_NATIVE) {
            Shared.history_adCount++;
            if (Shared.history_adCount == Constants.AdEventAppearanceCount.history) {
                Shared.history_adCount = 0;
                showFacebookNativeAd();
            } else {
                if (isAdShown) {
                    historyList.removeHeaderView(adContainer);
                    isAdShown = false;
                }
            }
        }
    }


    /**
     * Removes any current ad header and its content before asking for a new ad; the header is
     * added back only in onAdLoaded, so the list has no ad while a request is pending.
     */
    public void showFacebookNativeAd() {
        if (adContainer != null) {
            if (isAdShown) {
                historyList.removeHeaderView(adContainer);
                isAdShown = false;
            }
            // Drops the previous ad's views so that a new ad never sits beside an old one in the
            // container.
            adContainer.removeAllViews();
            adContainer.invalidate();
            // Replacing the field here is what makes callbacks from any earlier request fail the
            // check in onAdLoaded.
            nativeAd = new NativeAd(getActivity(), Constants.AdIds.facebookPlacement);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A newer NativeAd may have replaced this one since loading started; only the
                    // ad held in nativeAd is rendered, so a late callback from an older request is
                    // ignored, as is one that arrives after the page left its screen.
                    if (ad != nativeAd || getActivity() == null) {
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
                    TextView title_buttom = (TextView) adview.findViewById(R.id.title_buttom);
                    TextView adTag = (TextView) adview.findViewById(R.id.ad_tag);
                    RelativeLayout rootLayout = (RelativeLayout) adview.findViewById(R.id.root_layout);
                    adTag.setBackground(Utils.getAdTagBg(getActivity()));
                    title.setText(titleForAd);
                    details.setText(textForAdBody);
                    title_buttom.setText(titleForAdButton);
                    // Picasso fetches the icon asynchronously, so it can appear after the rest of
                    // the ad.
                    Picasso.with(getActivity()).load(iconForAd.getUrl()).into(icon);

                    title_buttom.setTextColor(Shared.selectedThemes.secondary);

                    title.setTextSize(Shared.fontSizeTitle);
                    details.setTextSize(Shared.fontSizeSubTitle);
                    title_buttom.setTextSize(Shared.fontSizeSubTitle2);

                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    // The icon side grows with the title font: each part is converted to pixels on
                    // its own, so with a title size of 16 the icon is 30 dp plus 16 dp, about 46
                    // dp.
                    params.width = Utils.dpToPixels(getActivity(), 30) + Utils.dpToPixels(getActivity(), Shared.fontSizeTitle);
                    params.height = Utils.dpToPixels(getActivity(), 30) + Utils.dpToPixels(getActivity(), Shared.fontSizeTitle);
                    icon.setLayoutParams(params);
                    // Order matters: the ad view goes into the container, the container becomes
                    // the list header, and only then are clicks on the root layout registered with
                    // the ad; isAdShown is set last so onItemClick starts shifting positions only
                    // once the header really exists.
                    adContainer.addView(adview);
                    List<View> clickableList = new ArrayList<>();
                    clickableList.add(rootLayout);
                    historyList.addHeaderView(adContainer);
                    nativeAd.registerViewForInteraction(adview, clickableList);
                    isAdShown = true;
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            // The load is asynchronous; the result arrives later through the listener set above.
            nativeAd.loadAd();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The task delivers items one at a time through onHistoryLoaded. A load still running is
        // cancelled, so its remaining items are dropped, and the list and cache are cleared before
        // any item of the new one can arrive: each resume rebuilds the history from scratch.
        if (getHistoryThreadsTask != null) getHistoryThreadsTask.cancel(false);
        getHistoryThreadsTask = new GetHistoryThreadsTask(getActivity(), this);
        getHistoryThreadsTask.execute();
        historyData.clear();
        adapter.clearCache();
        adapter.notifyDataSetChanged();
        // The theme is refreshed on each resume so that views styled later pick up a theme changed
        // on another screen.
        setTheme();
    }

    public void setTheme() {
        // Looks up the shared theme chosen in preferences; the selection bar and ad views read
        // their colours from Shared.selectedThemes.
        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
    }

    @Override
    public void onHistoryLoaded(HistoryItem history) {
        // Each arriving item is appended, the whole list is re-sorted with compare, and the item
        // is added to the search cache, so rows appear in time order whatever order the task
        // delivers them in. The search view is closed on every arrival.
        historyData.add(history);
        adapter.notifyDataSetChanged();
        adapter.sort(this);
        adapter.addToCache(history);
        Shared.searchView.closeSearch();
    }

    @Override
    public void onCompleteHistoryLoaded(ArrayList<HistoryItem> historyData) {

    }

    @Override
    public int compare(HistoryItem self, HistoryItem other) {
        // Sorts newest first; items with the same time keep their order.
        return self.time < other.time ? 1 : self.time > other.time ? -1 : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int pos;
        if (isAdShown) {
            pos = i - 1;
        } else {
            pos = i;
        }
        // In selection mode a tap only toggles the row and updates the bar: all rows selected
        // shows "Deselect all" with the full icon, some shows "Select all" with the partial icon,
        // and none shows "Select all" with the empty icon.
        if (adapter.getSelectionMode()) {
            adapter.toggleSelection(pos);
            if (adapter.getSelected().size() == historyData.size()) {
                selectionText.setText("Deselect all");
                selectionImage.setImageResource(R.drawable.multi_del_all);
            } else if (adapter.getSelected().size() > 0) {
                selectionText.setText("Select all");
                selectionImage.setImageResource(R.drawable.multi_del_few);
            } else {
                selectionText.setText("Select all");
                selectionImage.setImageResource(R.drawable.multi_del_empty);
            }
            selectionImage.getDrawable().setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_IN);
        } else {
            // An entry's contacts list holds contact items for contact messages and group items
            // otherwise; the casts below depend on the stored type matching what the list holds.
            ArrayList<SelectedContactsForMessage> selectedContacts = historyData.get(pos).contacts;
            int composeType = historyData.get(pos).type;
            // Reopening an entry starts the compose screen with its message text and the same
            // recipients, passed as contact ids or group items along with the matching compose
            // type.
            Intent composeMessage = new Intent(getActivity(), ComposeMessage.class);
            composeMessage.putExtra(Constants.Keys.MESSAGE_TEXT, historyData.get(pos).messageText);
            if (composeType == Constants.MessageType.TYPE_CONTACTS) {
                ArrayList<Long> selected = new ArrayList<Long>();
                for (int j = 0; j < selectedContacts.size(); j++) {
                    ContactsForNewMsg contactsItem = (ContactsForNewMsg) selectedContacts.get(j);
                    // Each contact's id once, as the Contacts page passes them; compose sends to all
                    // of its numbers.
                    selected.add(Long.valueOf(contactsItem.contactsItem.id));
                }
                composeMessage.putExtra(Constants.Keys.SELECTED, selected);
                composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_CONTACTS);
            } else {
                ArrayList<GroupListItem> selected = new ArrayList<>();
                for (int j = 0; j < selectedContacts.size(); j++) {
                    GroupForNewMsg groupItem = (GroupForNewMsg) selectedContacts.get(j);
                    selected.add(groupItem.group);
                }
                composeMessage.putExtra(Constants.Keys.SELECTED, selected);
                composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_GROUPS);
            }
            startActivity(composeMessage);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting and typing both filter the adapter with the current text.
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        return false;
    }

    /**
     * Undoes the adapter and swipe parts of a long press; the selection bar is hidden and swiping
     * works again.
     */
    public void hideSelectionLayout() {
        selectionLayout.setVisibility(View.GONE);
        adapter.setSelectionMode(false);
        historyList.setEnableSwipe(true);
    }

    public void deleteSelectedHistories() {

        // Deletes run off the UI thread, while each row leaves the adapter on the UI thread as
        // soon as its database delete finishes.
        new AsyncTask<Void, Integer, Void>() {

            public List<HistoryItem> selected;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the background work and copies each selected item,
                // so the loop in doInBackground does not read the adapter's selection while rows
                // are being removed from it.
                selected = new ArrayList<>();
                List<HistoryItem> selectedH = adapter.getSelected();
                for (int i = 0; i < selectedH.size(); i++) {
                    selected.add(new HistoryItem(selectedH.get(i)));
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < selected.size(); i++) {
                    HistoryItem h = selected.get(i);
                    dbHelper.deleteHistory(h.id, h.type);
                    // Passes the id to onProgressUpdate, which removes the row on the UI thread
                    // right after its database delete.
                    publishProgress(h.id);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Selection mode ends only after every selected row has been deleted.
                adapter.setSelectionMode(false);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                adapter.deleteItem(values[0]);
            }
        }.execute();
    }
}
