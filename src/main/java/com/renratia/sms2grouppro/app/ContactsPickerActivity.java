/*
 * Lets the user mark phone book contacts, or pick some of a contact's numbers, and returns the
 * chosen set to the caller. The caller's selections arrive in ALREADY_SELECTED_CONTACTS. That list
 * is the running result: updateSelectedContacts replaces or drops entries as whole contacts are
 * ticked (onSelectCompleteContact) or numbers come back from a number chooser (onActivityResult).
 * fetchContacts rebuilds the shown list from the shared phone book maps whenever the All/Email
 * segment changes. The action bar gains a done tick only while onActionDone(true) is in effect.
 */
package com.renratia.sms2grouppro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.RadioButton;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.PhoneBookRecyclerAdapter;
import com.renratia.sms2grouppro.models.ContactDetailItem;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class finds and displays list of contacts from you phonebook. User can check
 * to select the contact. If the contact has more than 1 number, a new board will be opened for 
 * choosing the numbers
 *
 */
public class ContactsPickerActivity extends AppCompatActivity implements Shared.OnActionListener,
		SearchView.OnQueryTextListener, PhoneBookRecyclerAdapter.OnSelectCompleteContactListener {
	public static final int PICK_CONTACT_CONTENT = 1;
	public static final String ALREADY_SELECTED_CONTACTS = "ALREADY_SELECTED_CONTACTS";
	private int skip = 0;
	private int CONTACT_WITH_EMAIL = 1;
	private int ALL_CONTACT = 0;
	/**
	 * Filled in place by fetchContacts and never reassigned, so it stays the list handed to the
	 * adapter.
	 */
	private ArrayList<ContactsEntity> contactsData;
	private RecyclerView contactsList;
	private PhoneBookRecyclerAdapter adapter;
	private GPreferenceManager preferences;
	public static final String SELECTED_CONTACTS = "SELECTED_CONTACTS";
	private ArrayList<ContactsEntity> alreadySelectedContacts;
	private SegmentedGroup segment;
	/**
	 * Position in contactsData of the contact whose numbers are being chosen. It is -1 when none
	 * is pending.
	 */
	public int currentSelecton = -1;
	private RadioButton buttonAll, buttonEmail;
	private ActionBar actionBar;
	private View.OnClickListener onBackClickedListener;
	private View.OnClickListener onDoneClickedListener;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_picker);
		actionBar = getSupportActionBar();
		preferences = GPreferenceManager.getInstance(this);
		// Must be present: fetchContacts and onResume read its size without a null check.
		alreadySelectedContacts = (ArrayList<ContactsEntity>) getIntent().getSerializableExtra(ALREADY_SELECTED_CONTACTS);
		segment = (SegmentedGroup) findViewById(R.id.segmentedGroup);
		segment.setTintColor(Shared.selectedThemes.secondary);
		buttonAll = (RadioButton) findViewById(R.id.button_all);
		buttonEmail = (RadioButton) findViewById(R.id.button_email);
		contactsList = (RecyclerView) findViewById(R.id.contacts_list);
		contactsData = new ArrayList<>();
		adapter = new PhoneBookRecyclerAdapter(this, this, this, contactsData);
		contactsList.setAdapter(adapter);
		adapter.setSelectionMode(true);
		contactsList.setLayoutManager(new LinearLayoutManager(this));
		MaterialScrollBar scroll = new MaterialScrollBar(this, contactsList, false);
		scroll.addIndicator(new AlphabetIndicator(this));
		scroll.setBarColour(Shared.selectedThemes.opaque);
		scroll.setHandleColour(Shared.selectedThemes.primary);
		// Loads the full phone book at start. alreadySelectedContacts must already be set here,
		// because fetchContacts marks those ids as selected.
		fetchContacts(ALL_CONTACT);
		buttonAll.setChecked(true);
		buttonAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchContacts(ALL_CONTACT);

			}
		});
		buttonEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchContacts(CONTACT_WITH_EMAIL);
			}
		});
		// Created here, before onResume first passes these listeners to the action bar setup.
		onBackClickedListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Utils.alert(ContactsPickerActivity.this, "Discard Selection",
						"All you selection will be discarded. Do you want to proceed?", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_CANCELED);
								finish();
							}
						}, null);

			}
		};
		onDoneClickedListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The caller gets the edited contact list as an extra. The adapter's selected ids
				// are kept in Shared.selectedContactIds.
				Intent resultData = new Intent();
				resultData.putExtra(ContactsPickerActivity.SELECTED_CONTACTS, alreadySelectedContacts);
				Shared.selectedContactIds = adapter.selected;
				setResult(RESULT_OK, resultData);
				finish();

			}
		};

	}

	/**
	 * Rebuilds contactsData and the adapter cache from the same map, so search filtering and the
	 * list hold the same contacts. The list is sorted before the adapter is told it changed. The
	 * caller's selected ids are then marked again, since clearing the cache may drop them.
	 */
	private void fetchContacts(int type) {
		contactsData.clear();
		adapter.clearCache();
		if (type == ALL_CONTACT) {
			buttonAll.setSelected(true);
			for (ContactsEntity c : Shared.phoneBookHashMap.values()) {
				contactsData.add(c);
				adapter.addToCache(c);
			}
		} else if (type == CONTACT_WITH_EMAIL) {
			buttonEmail.setSelected(true);
			for (ContactsEntity c : Shared.phoneBookWithEmailHashMap.values()) {
				contactsData.add(c);
				adapter.addToCache(c);
			}
		}

		Collections.sort(contactsData);
		adapter.notifyDataSetChanged();
		for (int i = 0; i < alreadySelectedContacts.size(); i++) {
			adapter.addToSelected(alreadySelectedContacts.get(i).id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setTheme();
		// The tick appears only when at least one contact is already chosen. With none chosen,
		// only the back button is shown.
		if (alreadySelectedContacts.size() > 0) {
			onActionDone(true);
		} else {
			onActionDone(false);
		}
	}

	public void setTheme() {
		Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
		Utils.setupActionBar(this, actionBar, "Contacts", R.drawable.back, -1,
				onBackClickedListener, null);

	}

	@Override
	public void onActionDone(boolean visibility) {
		if (visibility) {
			Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
			Utils.setupActionBar(this, actionBar, "Contacts", R.drawable.back, R.drawable.tick, onBackClickedListener,
					onDoneClickedListener);
		} else {
			// setTheme sets up the action bar with the back button and no done action, which hides
			// the tick.
			setTheme();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The returned items carry number ids and an isSelected flag. A copy of the contact at
		// currentSelecton keeps only the numbers whose id matches a selected item. Example: a
		// contact with numbers 1, 2 and 3, where items 1 and 3 come back selected, keeps two
		// numbers. currentSelecton must be a valid index here, since -1 makes get throw.
		if (resultCode == RESULT_OK && requestCode == PICK_CONTACT_CONTENT) {
			ArrayList<ContactDetailItem> selectedContactDetails = (ArrayList<ContactDetailItem>) data
					.getSerializableExtra("selected_contact");
			ContactsEntity contactsEntity = new ContactsEntity(contactsData.get(currentSelecton));
			ArrayList<com.renratia.sms2grouppro.models.Number> selectedNumber = new ArrayList<>();
			for (int i = 0; i < selectedContactDetails.size(); i++) {
				if (selectedContactDetails.get(i).isSelected == true) {
					for (int j = 0; j < contactsEntity.numbers.size(); j++) {
						if (contactsEntity.numbers.get(j).id == selectedContactDetails.get(i).id) {
							selectedNumber.add(contactsEntity.numbers.get(j));
						}
					}
				}
			}
			contactsEntity.numbers = selectedNumber;
			updateSelectedContacts(contactsEntity);
			// A contact with no numbers left is shown as unselected, and updateSelectedContacts
			// has already removed it from the result.
			if (contactsEntity.numbers.size() > 0) {
				adapter.addToSelected(currentSelecton);
			} else {
				adapter.removeFromSelected(currentSelecton);
			}
			adapter.notifyDataSetChanged();
			currentSelecton = -1;
		}
	}

	/**
	 * Removes the first entry with the same id, then adds the new one only if it has numbers.
	 * Example: contact 7 stored with three numbers, coming back with one, is replaced by the
	 * one-number copy. Coming back with none, it is just removed. So each id appears at most once.
	 */
	private void updateSelectedContacts(ContactsEntity contactsEntity) {

		for (int i = 0; i < alreadySelectedContacts.size(); i++) {
			if (alreadySelectedContacts.get(i).id == contactsEntity.id) {
				alreadySelectedContacts.remove(i);
				break;
			}
		}
		if (contactsEntity.numbers.size() > 0) {
			alreadySelectedContacts.add(contactsEntity);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter.filter(query);
		// Returns true because the query has been handled by filtering the adapter.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.filter(newText);
		// Filters as the user types. Returns false so SearchView's default handling of the change
		// still runs.
		return false;
	}

	@Override
	public void onSelectCompleteContact(ContactsEntity selectedContact, boolean selectedAll) {
		// A whole-contact tick keeps all numbers. An untick clears them, so updateSelectedContacts
		// only removes the contact.
		ContactsEntity contactsEntity = new ContactsEntity(selectedContact);
		if (!selectedAll)
			contactsEntity.numbers.clear();
		updateSelectedContacts(contactsEntity);
	}
}
