/*
 * Lets the user pick the contact list font size with a seek bar while previewing the sorted phone
 * book below it. Every change of the bar is saved through GPreferenceManager and redraws the
 * preview. The bar's scale is offset by 8 from the stored size.
 */
package com.renratia.sms2grouppro.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.PhoneBookRecyclerAdapter;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class FontSizeActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

	private RecyclerView contactsList;
	private PhoneBookRecyclerAdapter adapter;
	private ArrayList<ContactsEntity> contactsData;
	private GPreferenceManager gPreferenceManager;
	private SeekBar seekbar;
	private View.OnClickListener onBackPressed;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_size);
		actionBar = getSupportActionBar();
		gPreferenceManager = GPreferenceManager.getInstance(this);
		contactsList = (RecyclerView) findViewById(R.id.contacts_list);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// Attached before setProgress below, so restoring the saved size also goes through
		// onProgressChanged and writes the same size back when the bar's position changes.
		seekbar.setOnSeekBarChangeListener(this);
		
	
		onBackPressed = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FontSizeActivity.this.finish();

			}
		};
		
		
		

		contactsData = new ArrayList<>();
		for (ContactsEntity c : Shared.phoneBookHashMap.values()) {
			contactsData.add(c);
		}

		Collections.sort(contactsData);
		adapter = new PhoneBookRecyclerAdapter(false, this, null, contactsData);
		contactsList.setAdapter(adapter);
		contactsList.setLayoutManager(new LinearLayoutManager(this));
		// Bar position is stored size minus 8. For example, a saved size of 14 puts the bar at 6.
		seekbar.setProgress((int)gPreferenceManager.getFontSizeTitle()-8);
		// Called after onBackPressed exists, because that listener is passed to the action bar
		// setup.
		setTheme();

	}

	public void setTheme() {

		Utils.setupActionBar(this, actionBar, "Font Size", R.drawable.back, -1,
				onBackPressed, null);

	}

	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 saves size 8, and progress 6 saves 14. The adapter is then told to redraw, so
		// the preview shows the new size.
		gPreferenceManager.saveFontSize(progress+8);
		adapter.notifyDataSetChanged();
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
