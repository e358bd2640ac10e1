/*
 * Shows one contact, passed in through the intent, as a draggable screen: a header with name and
 * photo above a list of details built by ContactDetailsAdapter. onCreate fills the views first,
 * then configRecyclerView wires the list, and setTheme colours them from the shared theme. The
 * list's scroll callbacks turn the drag-to-dismiss gesture on or off, so it cannot fight with list
 * scrolling.
 */
package com.renratia.sms2grouppro.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ppamorim.dragger.DraggerActivity;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.ContactDetailsAdapter;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.Shared;
import com.squareup.picasso.Picasso;

public class ContactDetails extends DraggerActivity {

	private RelativeLayout container;
	private ImageView contactImage;
	private TextView contactName;
	private ContactsEntity contact;
	private LinearLayout root;
	private LinearLayoutManager layoutManager;
	@InjectView(R.id.contact_details_recyclerView)
	ObservableRecyclerView detailsRecyclerView;


	private ObservableScrollViewCallbacks observableScrollViewCallbacks = new ObservableScrollViewCallbacks() {
		@Override
		public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
			// Dragging the screen away is allowed only while the list is at its very top. At
			// scrollY 40 the gesture goes to the list instead.
			setSlideEnabled(scrollY == 0);
		}

		@Override
		public void onDownMotionEvent() {

		}

		@Override
		public void onUpOrCancelMotionEvent(ScrollState scrollState) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate so the system's default opening animation is replaced by no
		// animation and the dragger's own motion is seen.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setShadowView(R.layout.custom_shadow);
		setContentView(R.layout.activity_contact_details);
		// Must run before configRecyclerView, which uses the injected detailsRecyclerView.
		ButterKnife.inject(this);
		// Read before configRecyclerView because the adapter is built from this contact. Without a
		// "contact" extra, contact is null and contact.fullName below throws.
		contact = (ContactsEntity) getIntent().getSerializableExtra("contact");
		root = (LinearLayout) findViewById(R.id.root);
		container = (RelativeLayout) findViewById(R.id.contact_image_container);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		contactName = (TextView) findViewById(R.id.contact_name);
		configRecyclerView();


		// Runs after the header views are looked up, since setTheme colours container, root and
		// contactName.
		setTheme();
		contactName.setText(contact.fullName);
		Picasso.with(this).load(contact.imageURi).into(contactImage);
	}

	public void configRecyclerView() {
		// The list's own size does not change when its items change, so layout can skip measuring
		// it again.
		detailsRecyclerView.setHasFixedSize(true);
		detailsRecyclerView.setItemAnimator(new DefaultItemAnimator());
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		detailsRecyclerView.setLayoutManager(layoutManager);
		ContactDetailsAdapter adapter = new ContactDetailsAdapter(this, contact);
		detailsRecyclerView.setAdapter(adapter);
		// Connects list scrolling to the slide switch in observableScrollViewCallbacks.
		detailsRecyclerView.setScrollViewCallbacks(observableScrollViewCallbacks);
	}

	/**
	 * Set the theme for this activity
	 */
	private void setTheme() {

		// setStatusBarColor exists only from Lollipop on. The flag is needed for the window to
		// paint the status bar with that colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(Shared.selectedThemes.secondary);
		}

		container.setBackgroundColor(Shared.selectedThemes.primary);
		root.setBackgroundColor(Shared.selectedThemes.opaque);
		contactName.setTextSize(Shared.fontSizeHeading);
	}
}
