/*
 * Shows phone book contacts in a RecyclerView and lets the user select several of them. The
 * selection can then go into a new group, be added to an existing group, or be passed to the
 * compose screen. Contacts come from Shared.phoneBookHashMap when it is already filled; otherwise
 * a load task calls onPhoneContactLoaded for each contact. That task reads the local copy when
 * preferences say contacts are synced, and the phone book when they don't. contactsData and the
 * adapter's search cache are changed together on every load, update and refetch. adapter.selected
 * holds keys into Shared.phoneBookHashMap; the group actions copy those entries, insert them with
 * InsertGroupMembersTask, set Shared.refreshGroups, then clear the selection and hide the menu.
 * The fragment registers itself in Shared and lets go of it in onDestroy.
 */
package com.renratia.sms2grouppro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.GroupAdapter;
import com.renratia.sms2grouppro.adapters.PhoneBookRecyclerAdapter;
import com.renratia.sms2grouppro.app.ComposeMessage;
import com.renratia.sms2grouppro.app.ContactDetails;
import com.renratia.sms2grouppro.asynctasks.GetGroupsTask;
import com.renratia.sms2grouppro.asynctasks.GetLocalPhoneBookTask;
import com.renratia.sms2grouppro.asynctasks.GetPhoneBookTask;
import com.renratia.sms2grouppro.asynctasks.InsertGroupMembersTask;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FragmentContacts extends Fragment implements Shared.OnPhoneBookLoadedListener,
        Shared.OnActionListener, AdapterView.OnItemClickListener,
        MaterialSearchView.OnQueryTextListener, PhoneBookRecyclerAdapter.OnSelectCompleteContactListener {

    private RecyclerView contactsList;
    private List<ContactsEntity> contactsData;
    /**
     * Last value given to onActionDone; the scroll listener shows the main menu again only while
     * this is true.
     */
    private boolean actionVisible = true;
    private FloatingActionButton fab1, fab2, fab3;
    private FloatingActionMenu fabMenu;
    private LinearLayoutManager layoutManager;
    private PhoneBookRecyclerAdapter adapter;
    private MaterialScrollBar materialScrollBar;
    /**
     * Kept in step with the adapter by setSelectionMode; onItemClick uses it to pick between
     * toggling a row and opening the contact's details.
     */
    private boolean isInSelectionMode;
    private GPreferenceManager preferences;
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;
    private int firstVisibleInListview;

    public FragmentContacts() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // The page is registered here in onCreate, while the phone book listener is registered in
        // onCreateView; onDestroy clears both, but only if they still point at this instance.
        Shared.fragmentContacts = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_contacts,
                container, false);
        initiateViews(viewGroup);
        Shared.onPhoneBookLoadedListener = FragmentContacts.this;
        return viewGroup;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shared lets go of a destroyed page, so it keeps neither the page nor its screen alive.
        if (Shared.fragmentContacts == this) {
            Shared.fragmentContacts = null;
        }
        if (Shared.onPhoneBookLoadedListener == this) {
            Shared.onPhoneBookLoadedListener = null;
        }
    }

    private void initiateViews(ViewGroup viewGroup) {
        preferences = GPreferenceManager.getInstance(getActivity());
        contactsList = (RecyclerView) viewGroup.findViewById(R.id.contacts_list);
        contactsData = new ArrayList<>();

        // With no phone book in Shared, a task fills the list through onPhoneContactLoaded, and
        // contactsData starts empty.
        if(Shared.phoneBookHashMap == null) {
            if(preferences.isContactsSynced()){
                GetLocalPhoneBookTask task = new GetLocalPhoneBookTask(getActivity(), FragmentContacts.this);
                task.execute();
            }
            else {
                GetPhoneBookTask task = new GetPhoneBookTask(getActivity(), FragmentContacts.this);
                task.execute();
            }
        }
        else {
            // No task runs on this path, so the loading spinner is stopped here; on the task path
            // onCompletePhoneBookLoaded stops it.
            Shared.rotateLoading.stop();
            Shared.rotateLoading.setVisibility(View.GONE);
            for (ContactsEntity contact : Shared.phoneBookHashMap.values())
                contactsData.add(contact);
            // Uses ContactsEntity's own natural ordering, because values from a hash map come in
            // no fixed order.
            Collections.sort(contactsData);
        }

        // The adapter is handed contactsData itself, so later edits to that list show after
        // notifyDataSetChanged.
        adapter = new PhoneBookRecyclerAdapter(false, getActivity(),
                FragmentContacts.this, contactsData);
        // A phone book already in memory goes into the search cache as well.
        for (ContactsEntity contact : contactsData)
            adapter.addToCache(contact);
        contactsList.setAdapter(adapter);
        materialScrollBar = new MaterialScrollBar(getActivity(),contactsList, false);
        materialScrollBar.addIndicator(new AlphabetIndicator(getActivity()));
        layoutManager = new LinearLayoutManager(getActivity());
        contactsList.setLayoutManager(layoutManager);
        // fabMenu is only created here, so setTheme and onActionDone depend on onCreateView having
        // already run.
        initFAB(viewGroup);
        contactsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // During selection or search the main menu is left in whatever state those modes
                // set.
                if (adapter.isInSelectionMode() || Shared.searchView.isSearchOpen()) {
                    return;
                }

                // Hides the menu once the last row is on screen. Example: with 20 contacts the
                // limit is 18, so position 19 hides it. With an empty list the result -1 is still
                // above -2, so the menu is hidden too.
                if (layoutManager.findLastVisibleItemPosition() > contactsData.size()-2) {
                    Shared.mainFabMenu.hideMenuButton(true);
                } else {
                    // The menu reappears only if the last action left actions visible.
                    if(actionVisible)
                        Shared.mainFabMenu.showMenuButton(true);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTheme();
    }

    public void setTheme(){
        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
        // The menu and scroll bar colours are reapplied from the current theme on every resume,
        // and then the rows are redrawn.
        fabMenu.setMenuButtonColorNormal(Shared.selectedThemes.primary);
        fabMenu.setMenuButtonColorPressed(Shared.selectedThemes.secondary);
        fabMenu.setMenuButtonColorRipple(Shared.selectedThemes.opaque);
        materialScrollBar.setBarColour(Shared.selectedThemes.opaque);
        materialScrollBar.setHandleColour(Shared.selectedThemes.primary);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActionDone(boolean actionVisible) {
        // Stored so the scroll listener keeps to this choice later; the menu is closed first, then
        // shown or hidden with animation.
        this.actionVisible = actionVisible;
        fabMenu.close(true);
        if(actionVisible)
            fabMenu.showMenuButton(true);
        else
            fabMenu.hideMenuButton(true);
    }

    /**
     * Opens a dialog listing the given groups; tapping one adds every selected contact to that
     * group.
     */
    private void addContactsToExisitingGroup(final ArrayList<GroupListItem> groups) {
        final Dialog groupsDialog = new Dialog(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        groupsDialog.setContentView(R.layout.list_dialog);
        groupsDialog.setTitle("Groups");
        ListView groupList = (ListView)groupsDialog
                .findViewById(R.id.list);
        GroupAdapter groupsAdapter = new GroupAdapter(getActivity(), null, false,
                R.layout.group_list_item, groups);
        groupList.setAdapter(groupsAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ArrayList<ContactsEntity> newContacts = new ArrayList<>();
                for (int i = 0; i < adapter.selected.size(); i++) {
                    // Each selected key is looked up in the shared phone book map and the entry is
                    // copied into a new ContactsEntity before it is inserted.
                    ContactsEntity contactsItem = new ContactsEntity(Shared.phoneBookHashMap.get(adapter.selected.get(i)));
                    newContacts.add(contactsItem);
                }
                InsertGroupMembersTask insertGroups = new InsertGroupMembersTask(getActivity(),
                        groups.get(position).groupId, newContacts);
                insertGroups.execute();
                groupsDialog.dismiss();
                // The toast and the refresh below run as soon as execute returns; they do not wait
                // for the insert to finish.
                Toast.makeText(getActivity(), "Added to " + groups.get(position).title,
                        Toast.LENGTH_SHORT).show();
                // Sets the refresh flag, then calls onResume on the groups page directly.
                Shared.refreshGroups = true;
                Shared.fragmentGroups.onResume();
                // Clearing the selection and hiding the menu without animation returns the list to
                // its normal state.
                adapter.selected.clear();
                adapter.notifyDataSetChanged();
                fabMenu.close(false);
                fabMenu.hideMenuButton(false);
            }
        });
        groupsDialog.show();
    }

    private void createGroupWithContacts() {

        final Dialog createGroupDialog = new Dialog(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        createGroupDialog.setContentView(R.layout.create_group_dialog);
        createGroupDialog.setTitle("Create Group");
        final EditText groupNameEdittext = (EditText) createGroupDialog
                .findViewById(R.id.group_name_edittext);
        final TextView alertText = (TextView) createGroupDialog
                .findViewById(R.id.alert_text);
        final Button create = (Button) createGroupDialog.findViewById(R.id.create);
        final Button cancel = (Button) createGroupDialog.findViewById(R.id.cancel);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = groupNameEdittext.getText()
                        .toString().trim();
                // The name is trimmed, so a blank or all-space name shows the alert and disables
                // Create.
                if (!title.isEmpty()) {
                    Date currentDate = new Date();
                    long date = currentDate.getTime();
                    // The new group is stored as a local group with the current time in
                    // milliseconds, and the id returned is used to insert the members.
                    long groupId = DBHelper.getInstance(
                            getActivity()).createGroup(title, Constants.GroupType.TYPE_LOCAL, date);
                    createGroupDialog.dismiss();
                    ArrayList<ContactsEntity> newContacts = new ArrayList<>();
                    for (int i = 0; i < adapter.selected.size(); i++) {
                        ContactsEntity contactsItem = new ContactsEntity(Shared.phoneBookHashMap
                                .get(adapter.selected.get(i)));
                        newContacts.add(contactsItem);
                    }
                    InsertGroupMembersTask insertGroups = new InsertGroupMembersTask(
                            getActivity(), groupId, newContacts);
                    insertGroups.execute();
                    Toast.makeText(getActivity(), "Group created!", Toast.LENGTH_SHORT).show();
                    Shared.refreshGroups = true;
                    Shared.fragmentGroups.onResume();
                    adapter.selected.clear();
                    adapter.notifyDataSetChanged();
                    fabMenu.close(false);
                    fabMenu.hideMenuButton(false);
                } else {
                    alertText.setText("Group name can't be empty!");
                    alertText.setVisibility(View.VISIBLE);
                    // Create stays disabled until the text watcher below sees a valid name.
                    create.setEnabled(false);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createGroupDialog.dismiss();
            }
        });

        groupNameEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Checked on every keystroke against the trimmed text: an empty name or an exact
                // match with a key in Shared.groupsHashMap disables Create, and anything else
                // enables it.
                if (charSequence.toString().trim()
                        .isEmpty()) {
                    alertText
                            .setText("Group name can't be empty!");
                    alertText.setVisibility(View.VISIBLE);
                    create.setEnabled(false);

                } else if (Shared.groupsHashMap
                        .containsKey(charSequence.toString().trim())) {
                    alertText
                            .setText("Group name already exits!");
                    alertText.setVisibility(View.VISIBLE);
                    create.setEnabled(false);

                } else {
                    alertText.setVisibility(View.GONE);
                    create.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        createGroupDialog.show();
    }


    @Override
    public void onPhoneContactLoaded(ContactsEntity contact, int updateIndex) {
        // A positive index replaces the contact at that position in both the list and the cache;
        // zero or any negative value appends instead.
        if(updateIndex>0){
            contactsData.remove(updateIndex);
            contactsData.add(updateIndex, contact);
            adapter.updateCache(contact, updateIndex);
        }
        else {
            contactsData.add(contact);
            adapter.addToCache(contact);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * CONTACT_MESSGE shows all phone book contacts and CONTACT_EMAIL only those with email; any
     * other value leaves the list empty. The cache and list are rebuilt together so they match.
     */
    public void fetchContacts(int fabActon){
        adapter.clearCache();
        contactsData.clear();
        if(fabActon == Constants.FAB_Actions.CONTACT_MESSGE) {
            for (ContactsEntity c : Shared.phoneBookHashMap.values()){
                adapter.addToCache(c);
                contactsData.add(c);
            }
        }
        else if(fabActon == Constants.FAB_Actions.CONTACT_EMAIL){
            for (ContactsEntity c : Shared.phoneBookWithEmailHashMap.values()) {
                adapter.addToCache(c);
                contactsData.add(c);
            }
        }
        // Sorted after refilling, since map values come in no fixed order.
        Collections.sort(contactsData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompletePhoneBookLoaded(ArrayList<ContactsEntity> contacts, boolean needToSync) {
        // Only stops the spinner; the list itself is built from the per-contact callbacks.
        Shared.rotateLoading.stop();
        Shared.rotateLoading.setVisibility(View.GONE);
    }

    private void initFAB(ViewGroup viewGroup) {
        fabMenu = (FloatingActionMenu) viewGroup.findViewById(R.id.menu1);
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the menu button opens or closes the menu with animation.
                fabMenu.toggle(true);
            }
        });
        // The menu starts hidden and colours itself from the current theme; onActionDone later
        // shows it.
        fabMenu.hideMenuButton(false);
        fabMenu.setClosedOnTouchOutside(true);

        fabMenu.setMenuButtonColorNormal(Shared.selectedThemes.primary);
        fabMenu.setMenuButtonColorPressed(Shared.selectedThemes.secondary);
        fabMenu.setMenuButtonColorRipple(Shared.selectedThemes.opaque);

        fab1 = (FloatingActionButton) viewGroup.findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) viewGroup.findViewById(R.id.fab2);
        fab3 = (FloatingActionButton) viewGroup.findViewById(R.id.fab3);
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
    }

    /**
     * Built as a field initializer, so it already exists when initFAB attaches it to all three
     * buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab1: {
                    createGroupWithContacts();
                    break;
                }
                case R.id.fab2: {
                    // Groups are loaded first; an empty result offers to create a group, and
                    // otherwise the pick-a-group dialog opens.
                    GetGroupsTask getGroups = new GetGroupsTask(getActivity(), new Shared.OnGroupLoadedListener() {
                        @Override
                        public void onSingleGroupLoaded(GroupListItem group) {
                        }

                        @Override
                        public void onAllGroupsLoaded(final ArrayList<GroupListItem> groups) {
                            if (groups.isEmpty()) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("No Group Exists!")
                                        .setMessage("Do you want to create new group?")
                                        .setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        createGroupWithContacts();
                                                    }
                                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing "No" drops the selection.
                                                adapter.selected.clear();
                                                adapter.notifyDataSetChanged();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                            } else {
                                addContactsToExisitingGroup(groups);
                            }
                        }
                    });
                    getGroups.execute();
                    break;
                }
                case R.id.fab3: {
                    Intent composeMessage = new Intent(getActivity(), ComposeMessage.class);
                    composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_CONTACTS);
                    // The selected key list goes to the compose screen in the intent.
                    composeMessage.putExtra(Constants.Keys.SELECTED, adapter.selected);
                    startActivity(composeMessage);
                    // adapter.selected gets a new list instead of being cleared, so the list
                    // object already placed in the intent is left untouched.
                    adapter.selected = new ArrayList<>();
                    adapter.notifyDataSetChanged();
                    fabMenu.close(false);
                    fabMenu.hideMenuButton(false);
                    break;
                }
            }
        }
    };

    /**
     * Same hand-off as the fab3 button, but it keeps the selection and the menu state.
     */
    public void startComposeMessage(){
        Intent composeMessage = new Intent(getActivity(), ComposeMessage.class);
        composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_CONTACTS);
        composeMessage.putExtra(Constants.Keys.SELECTED, adapter.selected);
        startActivity(composeMessage);
    }

    /**
     * Leaving selection mode reloads the full phone book into the list and shows the main menu
     * again.
     */
    public void setSelectionMode(boolean mode){
        adapter.setSelectionMode(mode);
        isInSelectionMode = mode;
        if(!mode) {
            fetchContacts(Constants.FAB_Actions.CONTACT_MESSGE);
            Shared.mainFabMenu.showMenu(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(isInSelectionMode){
            adapter.toggleSelection(i);
        }
        else{
            Intent contactDetails = new Intent(getActivity(), ContactDetails.class);
            // Position i is read from contactsData, which the adapter shows in the same order.
            contactDetails.putExtra("contact", contactsData.get(i));
            startActivity(contactDetails);
        }
    }

    public void startComposeEmail(){
        String[] emailsArray;
        ArrayList<String> emails = new ArrayList<>();
        int i;
        for (i = 0; i < adapter.selected.size(); i++) {
            // Email addresses are gathered in selection order; contacts without email add nothing,
            // and duplicates are kept.
            ContactsEntity contact = Shared.phoneBookHashMap.get(adapter.selected.get(i));
            for(int j=0;j<contact.emails.size();j++)
                emails.add(contact.emails.get(j));
        }
        // Copied into a String array, because that is the type EXTRA_EMAIL expects.
        emailsArray = new String[emails.size()];
        for(i=0;i<emails.size();i++)
            emailsArray[i] = emails.get(i);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailsArray);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        // When the signature is on, the body is the "--" separator line followed by the signature;
        // otherwise the body is empty.
        if(preferences.isSignatureON())
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n--\n" + preferences.getSignature());
        else
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // If no app can take the intent, ActivityNotFoundException is caught and a toast is
            // shown instead.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        // As on the birthdays page, every change re-filters; change returns false and submit
        // returns true.
        return false;
    }

    @Override
    public void onSelectCompleteContact(ContactsEntity contact, boolean autoHide) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
