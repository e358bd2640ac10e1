/*
 * Shows a filterable, sortable contact list in a RecyclerView and tracks which contacts are
 * selected by their id. The caller fills a full copy with addToCache, and filter rebuilds the
 * displayed list from that copy. The displayed list is the one passed to the constructor, so
 * filter changes the caller's list in place. Selection lives in `selected`, and every change to it
 * redraws all rows. Clicks report whether anything is still selected through the action listener,
 * and the first letter of each name feeds the scrollbar index.
 */
package com.renratia.sms2grouppro.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.app.ContactDetails;
import com.renratia.sms2grouppro.app.ContactsPickerActivity;
import com.renratia.sms2grouppro.app.NumbersListActivity;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneBookRecyclerAdapter extends RecyclerView.Adapter<PhoneBookRecyclerAdapter.ViewHolder> implements INameableAdapter {
    /**
     * Rows currently shown; filter clears and refills it from cache.
     */
    private List<ContactsEntity> data;
    /**
     * Ids of selected contacts, kept free of duplicates by the add methods; public, so callers can
     * read or change it directly.
     */
    public ArrayList<Long> selected;
    /**
     * Unfiltered contacts that filter draws from; it must be filled before filter runs, or the
     * list shows nothing.
     */
    private List<ContactsEntity> cache;
    private Shared.OnActionListener onActionListener;
    private boolean isInSelectionMode;
    private Activity activity;
    private OnSelectCompleteContactListener completeContactListener;

    /**
     * Told about each toggle together with the contact's new selected state.
     */
    public interface OnSelectCompleteContactListener {
        void onSelectCompleteContact(ContactsEntity entity, boolean isSelected);
    }

    /**
     * When true, tapping the icon toggles selection; when false, taps open the contact's details
     * instead.
     */
    private boolean isSelectable;


    public static class ViewHolder extends RecyclerView.ViewHolder {
       public int position;
        public RoundedImageView icon, selectedIcon;
        public RelativeLayout iconLayout;
        public LinearLayout rootLayout;
        public TextView title, email;
        public TextView letter;
        public ImageView checkBox;

        public ViewHolder(View v) {
            super(v);
            icon = (RoundedImageView) v.findViewById(R.id.icon);
            selectedIcon = (RoundedImageView) v.findViewById(R.id.selected_icon);
            iconLayout = (RelativeLayout) v.findViewById(R.id.icon_layout);
            rootLayout = (LinearLayout) v.findViewById(R.id.root_layout);
            title = (TextView) v.findViewById(R.id.title);
            email = (TextView) v.findViewById(R.id.email);
            letter = (TextView) v.findViewById(R.id.letter);
            checkBox = (ImageView) v.findViewById(R.id.checkbox);


        }


    }

    /**
     * This constructor always makes the adapter selectable and keeps the toggle listener.
     */
    public PhoneBookRecyclerAdapter(Activity activity, Shared.OnActionListener onActionListener, OnSelectCompleteContactListener listener, List<ContactsEntity> data) {
        this.activity = activity;
        this.data = data;
        selected = new ArrayList<>();
        cache = new ArrayList<>();
        this.onActionListener = onActionListener;
        this.completeContactListener = listener;

        isSelectable = true;
    }

    /**
     * This constructor sets no toggle listener, so toggleSelection skips that callback.
     */
    public PhoneBookRecyclerAdapter(boolean selectable, Activity activity, Shared.OnActionListener onActionListener, List<ContactsEntity> data) {
        this.activity = activity;
        this.data = data;
        selected = new ArrayList<>();
        cache = new ArrayList<>();
        this.onActionListener = onActionListener;


        this.isSelectable = selectable;
    }


    /**
     * Also drops every selection, since cached contacts may be replaced.
     */
    public void clearCache() {
        cache.clear();
        selected.clear();
    }

    public void addToCache(ContactsEntity entity) {
        cache.add(entity);
    }

    /**
     * Replaces the entry at updateIndex in place; the index must be within 0..size-1, or remove
     * throws.
     */
    public void updateCache(ContactsEntity entity, int updateIndex) {
        cache.remove(updateIndex);
        cache.add(updateIndex, entity);

    }

    /**
     * The match is a case-insensitive substring test on fullName. For example, "An" becomes "an",
     * which matches "Anna" and "Dylan". The query is not trimmed for matching, so " jo" matches
     * only names containing a space before "jo".
     */
    public void filter(String string) {
        data.clear();
        string = string.toLowerCase();
        // A blank or whitespace-only query restores every cached contact.
        if (string.trim().isEmpty()) {
            for (int i = 0; i < cache.size(); i++) {
                data.add(cache.get(i));
            }
        } else {
            for (int i = 0; i < cache.size(); i++) {
                String title = cache.get(i).fullName.toLowerCase();
                if (title.contains(string)
                        ) {
                    data.add(cache.get(i));
                }

            }
        }
        // Sorts by ContactsEntity's own natural ordering after each rebuild, so display order does
        // not depend on cache order.
        Collections.sort(data);
        notifyDataSetChanged();
    }


    public boolean isInSelectionMode() {
        return isInSelectionMode;
    }

    /**
     * Leaving selection mode drops all selected ids, so re-entering it starts empty.
     */
    public void setSelectionMode(Boolean selectionMode) {
        isInSelectionMode = selectionMode;
        if (!isInSelectionMode) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the contact's id in or out of selected, reports the new state, then redraws all rows.
     */
    public void toggleSelection(int position) {
        boolean isSelected;


        if (selected.contains(data.get(position).id)) {
            selected.remove(data.get(position).id);
            isSelected = false;
        } else {
            selected.add(data.get(position).id);
            isSelected = true;
        }
        if (completeContactListener != null) {
            completeContactListener.onSelectCompleteContact(data.get(position), isSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * The int overload takes a row position, and the long overload takes a contact id; an int
     * argument picks this one.
     */
    public void removeFromSelected(int position) {
        if (selected.contains(data.get(position).id)) {
            selected.remove(data.get(position).id);
        }
        notifyDataSetChanged();
    }

    public void addToSelected(int position) {
        if (!selected.contains(data.get(position).id)) {
            selected.add(data.get(position).id);
        }
        notifyDataSetChanged();
    }

    public void removeFromSelected(long id) {
        if (selected.contains(id)) {
            // The long argument boxes to Long, so this removes by value, not by index.
            selected.remove(id);
        }
        notifyDataSetChanged();
    }

    public void addToSelected(long id) {
        if (!selected.contains(id)) {
            selected.add(id);
        }
        notifyDataSetChanged();
    }

    @Override
    public PhoneBookRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.phone_recycler_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final PhoneBookRecyclerAdapter.ViewHolder holder, final int position) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Shared.selectedThemes.primary);

        holder.position=position;

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode inside the contacts picker, a tap opens the numbers list for a
                // result and saves the row in currentSelecton. Elsewhere, a tap toggles the row.
                if (isInSelectionMode) {
                    if (activity instanceof ContactsPickerActivity) {
                        Intent intent = new Intent(activity, NumbersListActivity.class);
                        intent.putExtra("contact", data.get(position));
                        ((ContactsPickerActivity) activity).currentSelecton=position;
                        activity.startActivityForResult(intent, ContactsPickerActivity.PICK_CONTACT_CONTENT);
                    } else {
                        toggleSelection(position);
                    }
                } else {
                    // Outside selection mode, only non-selectable lists open details on a row tap.
                    if (!isSelectable) {
                        openDetails(position);
                    }

                }
                // Tells the host whether any contact remains selected, for example to show or hide
                // actions.
                if (onActionListener != null) {
                    if (selected.isEmpty()) {
                        onActionListener.onActionDone(false);
                    } else {
                        onActionListener.onActionDone(true);
                    }
                }
            }
        });

        holder.iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selectable list toggles on an icon tap even outside selection mode.
                if (isSelectable) {
                    toggleSelection(position);
                } else {
                    openDetails(position);


                }
                if (onActionListener != null) {
                    if (selected.isEmpty()) {
                        onActionListener.onActionDone(false);
                    } else {
                        onActionListener.onActionDone(true);
                    }
                }
            }
        });
        // Only the first email is shown; the line is hidden when there is none.
        if (data.get(position).emails.isEmpty()) {
            holder.email.setVisibility(View.GONE);
        } else {
            String email = data.get(position).emails.get(0);

            holder.email.setVisibility(View.VISIBLE);
            holder.email.setText(email);
        }

        holder.letter.setBackgroundDrawable(gradientDrawable);

        holder.title.setText(data.get(position).fullName);
        // fullName must be non-empty, or charAt(0) throws.
        String letter = "" + data.get(position).fullName.charAt(0);
        holder.letter.setText(letter.toUpperCase());
        holder.letter.setTextSize(Shared.fontSizeHeading);
        holder.title.setTextSize(Shared.fontSizeTitle);
        holder.email.setTextSize(Shared.fontSizeSubTitle);
        ViewGroup.LayoutParams params = holder.iconLayout.getLayoutParams();
        // The icon square grows with the title font. For example, a font size of 16 gives 30 + 16
        // = 46 dp on each side, converted to pixels.
        params.width = Utils.dpToPixels(activity, 30) + Utils.dpToPixels(activity, Shared.fontSizeTitle);
        params.height = Utils.dpToPixels(activity, 30) + Utils.dpToPixels(activity, Shared.fontSizeTitle);
        holder.iconLayout.setLayoutParams(params);
        if (selected.contains(data.get(position))) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
            holder.checkBox.setImageResource(R.drawable.checkbox_check);
        } else {
            holder.checkBox.setImageResource(R.drawable.check);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // This id check runs last, so it sets the final checkbox and background: light gray when
        // selected, transparent when not.
        if (selected.contains(data.get(position).id)) {
            holder.checkBox.setImageResource(R.drawable.checkbox_check);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        } else {
            holder.checkBox.setImageResource(R.drawable.check);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        if (isInSelectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        Picasso.with(activity).load(data.get(position).imageURi).into(holder.icon);


    }

    private void openDetails(int position) {
        Intent contactDetails = new Intent(activity, ContactDetails.class);
        contactDetails.putExtra("contact", data.get(position));
        activity.startActivity(contactDetails);
        // Closes the shared search view when leaving for details.
        Shared.searchView.closeSearch();
    }

    public int getSelectedCount() {
        return selected.size();
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Character getCharacterForElement(int i) {
        Character c = data.get(i).fullName.charAt(0);
        if (Character.isDigit(c)) {
            c = '#';
        }
        return c;
    }
}
