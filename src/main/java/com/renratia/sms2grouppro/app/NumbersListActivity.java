/*
 * Shows the phone numbers of one contact, received as a serializable "contact" extra, in a
 * selectable vertical list. Tapping the back icon hands the adapter's data set back to the caller
 * as the "selected_contact" result. The activity finishes at once when no contact extra is
 * present.
 */
package com.renratia.sms2grouppro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.ContactDetailsAdapter;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.Utils;

public class NumbersListActivity extends AppCompatActivity{

    private View.OnClickListener backClick;
    private RecyclerView detailsRecyclerView;
    private ContactDetailsAdapter adapter;
    private ContactsEntity contact;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers_list);

        actionBar = getSupportActionBar();

        // Back returns RESULT_OK with whatever the adapter now holds, so selections made in the
        // list reach the caller; this button has no cancel path.
        backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data=new Intent();
                data.putExtra("selected_contact",adapter.getDataSet());
                setResult(RESULT_OK,data);
                finish();
            }
        };


        contact = (ContactsEntity) getIntent().getSerializableExtra("contact");

        if (contact != null) {
            // The adapter is given a new ContactsEntity built from the received one rather than
            // the deserialized instance itself.
            contact = new ContactsEntity(contact);
        } else {
            finish();
        }

        detailsRecyclerView = (RecyclerView) findViewById(R.id.contact_details_recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailsRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new ContactDetailsAdapter(this, contact);
        adapter.setSelectable(true);
        detailsRecyclerView.setAdapter(adapter);

        setTheme();
    }

    public void setTheme()
    {
        Utils.setupActionBar(this,actionBar, "Contact Details",R.drawable.back,-1, backClick, null);
    }
}
