/*
 * Opens in a read-only view of the stored signature. The Edit menu action swaps to an input field
 * and retitles itself "Save". Pressing it again stores the trimmed text and closes the screen. The
 * menu reference kept by onCreateOptionsMenu is what the option helpers use to find items, so they
 * work only after the menu exists.
 */
package com.renratia.sms2grouppro.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Utils;

/**
 * Lets the user view and edit the saved message signature
 */
public class EditSignature extends AppCompatActivity {
	private Menu menu;
	private EditText edittext;
	private TextView textview;
	private GPreferenceManager preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_signature);
		// Sets up the action bar only and reads no preferences, so it can run before preferences
		// is assigned.
		setTheme();
		preferences = GPreferenceManager.getInstance(this);
		edittext = (EditText) findViewById(R.id.edittext);
		textview = (TextView) findViewById(R.id.textview);
		// Both views start with the saved text: textview for viewing, edittext ready for editing.
		edittext.setText(preferences.getSignature());
		textview.setText(preferences.getSignature());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.edit_signature, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = false;

		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
		}
		default: {
			handle = super.onOptionsItemSelected(item);
			break;
		}

		// The item's current title tells the two modes apart: "Edit" means viewing, anything else
		// means editing.
		case R.id.action_edit: {
			if (item.getTitle().equals("Edit")) {
				setOptionTitle(R.id.action_edit, "Save");
				textview.setVisibility(View.GONE);
				edittext.setVisibility(View.VISIBLE);
				showSoftKeyboard(edittext);
			} else {
				String newSignature = edittext.getText().toString().trim();
				// Text that is only spaces trims to empty. It is refused with a toast, and the
				// screen stays in edit mode.
				if (!newSignature.isEmpty()) {
					preferences.saveSignature(newSignature);
					hideSoftKeyboard(edittext);
					finish();
				} else
					Toast.makeText(this, "Signature can't be empty!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}

		return handle;

	}

	/**
	 * Does nothing if the menu has not been created yet. The other option helpers assume it has.
	 */
	private void hideOption(int id) {
		if (menu != null) {
			MenuItem item = menu.findItem(id);
			item.setVisible(false);
		}
	}

	private void showOption(int id) {

		MenuItem item = menu.findItem(id);
		item.setVisible(true);
	}

	private void setOptionTitle(int id, String title) {

		MenuItem item = menu.findItem(id);
		item.setTitle(title);
	}

	private void setOptionIcon(int id, int iconRes) {
		MenuItem item = menu.findItem(id);
		item.setIcon(iconRes);
	}

	public void setTheme() {
		ActionBar bar = getSupportActionBar();
		// No custom icons or listeners are given here. Instead the standard up button shows the
		// back drawable, and its taps reach onOptionsItemSelected as android.R.id.home.
		Utils.setupActionBar(this, bar, "Signature", -1, -1, null, null);
		bar.setHomeAsUpIndicator(R.drawable.back);

		bar.setDisplayHomeAsUpEnabled(true);
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is given first because the input method shows for the focused view.
		view.requestFocus();
		inputMethodManager.showSoftInput(view, 0);
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token to close the keyboard shown for that window.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
