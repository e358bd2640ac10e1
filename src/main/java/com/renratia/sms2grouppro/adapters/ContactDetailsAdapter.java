/*
 * Lists one contact's phone numbers followed by its email addresses in a RecyclerView, each with
 * an icon tinted in the theme color. When selection is turned on, the user can mark rows.
 * Selection is stored in each item's isSelected flag, and callers read the result through
 * getDataSet.
 */
package com.renratia.sms2grouppro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.models.ContactDetailItem;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;

public class ContactDetailsAdapter extends RecyclerView.Adapter<ContactDetailsAdapter.ViewHolder> {


    private ArrayList<ContactDetailItem> dataset;
    private final Context context;
    private boolean isSelectable;

    /**
     * Numbers come first, with type 0 and their own id, then emails, with type 1 and id 0; a
     * contact with two numbers and one email gives positions 0 and 1 for the numbers and 2 for the
     * email.
     */
    public ContactDetailsAdapter(final Context context, ContactsEntity contact) {
        this.context = context;
        dataset = new ArrayList<ContactDetailItem>();
        for (int i = 0; i < contact.numbers.size(); i++) {
            dataset.add(new ContactDetailItem(contact.numbers.get(i).id, 0, contact.numbers.get(i).number));
        }
        for (int i = 0; i < contact.emails.size(); i++) {
            dataset.add(new ContactDetailItem(0L, 1, contact.emails.get(i)));
        }
        // Selection is off until setSelectable is called, and that call does not refresh rows
        // already bound.
        isSelectable = false;
    }

    /**
     * Returns the live list, so isSelected flags set by clicks are visible to the caller.
     */
    public ArrayList<ContactDetailItem> getDataSet() {
        return dataset;
    }

    public void setSelectable(boolean flag) {
        isSelectable = flag;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView icon;
        public ImageView checkBox;
        public RelativeLayout rootLayout;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.title);
            icon = (ImageView) v.findViewById(R.id.icon);
            checkBox = (ImageView) v.findViewById(R.id.checkbox);
            rootLayout = (RelativeLayout) v.findViewById(R.id.root_layout);
        }
    }

    @Override
    public ContactDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_detial_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.textView.setText(dataset.get(position).content);


        // Type 0 is a number; any other type gets the email icon.
        if (dataset.get(position).type == 0) {
            holder.icon.setImageResource(R.drawable.contact);
        } else {
            holder.icon.setImageResource(R.drawable.email2);
        }

        // The icon is tinted with the current theme's primary color.
        holder.icon.getDrawable()
                .setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_ATOP);

        holder.textView.setTextSize(Shared.fontSizeTitle);

        ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
        // The icon's side is dpToPixels(25) plus dpToPixels(fontSizeTitle), so it grows with the
        // title text.
        params.width = Utils.dpToPixels(context, 25) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        params.height = Utils.dpToPixels(context, 25) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        holder.icon.setLayoutParams(params);


        // Both branches set the background and the check image, because a reused holder may still
        // show another row's state.
        if (dataset.get(position).isSelected) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
            holder.checkBox.setImageResource(R.drawable.checkbox_check);
        } else {
            holder.checkBox.setImageResource(R.drawable.check);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // Holders are reused, so a click listener set earlier is taken off the root layout when
        // isSelectable is false.
        if (isSelectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is toggled, then every row is rebound to
                    // show the change.
                    toggleSelection(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.rootLayout.setOnClickListener(null);
        }


    }

    private void toggleSelection(int position) {
        dataset.get(position).isSelected = !dataset.get(position).isSelected;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }
}
