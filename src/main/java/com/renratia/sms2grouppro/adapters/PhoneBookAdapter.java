/*
 * Shows contacts in a ListView, each row with the name, the first email, an initial on a themed
 * oval and a photo loaded by Picasso. The constructor list is the one displayed, while a separate
 * cache, filled through addToCache and updateCache, holds the full set. filter() refills the shown
 * list from that cache by matching fullName. Selection is a public list of contact ids that
 * getView reads to draw checked rows. setSelectionMode controls whether checkboxes appear and
 * empties the selection when it is turned off.
 */
package com.renratia.sms2grouppro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.Shared;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookAdapter extends ArrayAdapter<ContactsEntity> {

    private Context context;
    private Shared.OnActionListener actoinListener;
    private boolean isSelectable;
    /**
     * The list that ArrayAdapter renders; filter() and clearData() change it in place.
     */
    private List<ContactsEntity> data;
    private List<ContactsEntity> cache;
    private int resource;
    private boolean isInSelectionMode;
    /**
     * Public so callers can read the chosen ids directly; storing ids rather than positions keeps
     * choices attached to the same contacts across filtering.
     */
    public ArrayList<Long> selected;

    public PhoneBookAdapter(Context context, Shared.OnActionListener actoinListener, boolean isSelectable, int resource, List<ContactsEntity> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.data = objects;
        this.context = context;
        this.actoinListener = actoinListener;
        this.isSelectable = isSelectable;
        this.selected = new ArrayList<>();
        this.cache = new ArrayList<>();
    }

    /**
     * Same as the other constructor, with isSelectable fixed to true.
     */
    public PhoneBookAdapter(Context context, Shared.OnActionListener actoinListener, int resource, List<ContactsEntity> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.data = objects;
        this.context = context;
        this.actoinListener = actoinListener;
        this.isSelectable = true;
        this.selected = new ArrayList<>();
        this.cache = new ArrayList<>();
    }

    /**
     * Dropping the cache also drops the selection, so reloading contacts starts with nothing
     * chosen.
     */
    public void clearCache() {
        this.cache.clear();
        this.selected.clear();
    }

    /**
     * Empties the shown list as well; no notifyDataSetChanged is called here, so the visible list
     * updates on the next redraw request.
     */
    public void clearData() {
        this.data.clear();
        this.cache.clear();
        this.selected.clear();
    }

    public void addToCache(ContactsEntity contact) {
        this.cache.add(contact);
    }

    /**
     * Replaces the entry at updateIndex and keeps the rest in order; the index must already exist
     * in the cache, or remove throws IndexOutOfBoundsException.
     */
    public void updateCache(ContactsEntity contact, int updateIndex) {
        this.cache.remove(updateIndex);
        this.cache.add(updateIndex, contact);
    }

    /**
     * Case-insensitive substring match on fullName only; for example "ann" keeps any full name
     * containing "Ann". Blank text restores the full cache in cache order, and there is no sorting
     * step.
     */
    public void filter(String text) {
        data.clear();
        text = text.toLowerCase();
        if (text.trim().isEmpty()) {
            for (int i = 0; i < cache.size(); i++) {
                data.add(cache.get(i));
            }
        } else {
            for (int i = 0; i < cache.size(); i++) {
                String title = cache.get(i).fullName.toLowerCase();
                if (title.contains(text)) {
                    data.add(cache.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public RoundedImageView icon;
        public RoundedImageView selectedIcon;
        public RelativeLayout iconLayout;
        public LinearLayout rootLayout;
        public TextView title;
        public TextView email;
        public TextView letter;
        public ImageView checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(resource, null, true);

            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
            viewHolder.selectedIcon = (RoundedImageView) convertView.findViewById(R.id.selected_icon);
            viewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.email = (TextView) convertView.findViewById(R.id.email);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setShape(GradientDrawable.OVAL);
        iconBg.setColor(Shared.selectedThemes.primary);

        // Only the first address is shown. The view is hidden when there are none and made visible
        // again otherwise, because the row may be a recycled one.
        if(data.get(position).emails.isEmpty()) {
            viewHolder.email.setVisibility(View.GONE);
        } else {
            String email = data.get(position).emails.get(0);
            viewHolder.email.setVisibility(View.VISIBLE);
            viewHolder.email.setText(email);
        }
        // The themed oval goes behind the initial letter; the contact photo is loaded into the
        // icon view separately.
        viewHolder.letter.setBackgroundDrawable(iconBg);

        viewHolder.title.setText(data.get(position).fullName);
        // fullName must not be empty, or charAt(0) throws.
        String letter = data.get(position).fullName.charAt(0) + "";
        letter = letter.toUpperCase();
        viewHolder.letter.setText(letter);

        // The block after this one sets the same two properties again by contact id, so its
        // outcome is what the row finally shows.
        if(selected.contains(data.get(position)))
        {
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
            viewHolder.checkBox.setImageResource(R.drawable.checkbox_check);
        }
        else
        {
            viewHolder.checkBox.setImageResource(R.drawable.check);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // Selection is tracked by contact id
        if(selected.contains(data.get(position).id))
        {
            viewHolder.checkBox.setImageResource(R.drawable.checkbox_check);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        }
        else
        {
            viewHolder.checkBox.setImageResource(R.drawable.check);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // Checkboxes show only in selection mode; the gray background follows the selection either
        // way.
        if(isInSelectionMode)
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        else
            viewHolder.checkBox.setVisibility(View.GONE);

        // Picasso loads the photo asynchronously and, on a recycled row, replaces any pending
        // request aimed at the same ImageView.
        Picasso.with(context)
                .load(data.get(position).imageURi)
                .into(viewHolder.icon);

        return convertView;
    }

    /**
     * A null Boolean throws on unboxing. Leaving selection mode clears all chosen ids.
     */
    public void setSelectionMode(Boolean selectionMode) {
        this.isInSelectionMode = selectionMode;
        if(!isInSelectionMode)
            selected.clear();
        notifyDataSetChanged();
    }

    /**
     * The position is in the filtered data. Ids are boxed to Long so remove() takes an object,
     * not an index.
     */
    public void toggleSelection(int position) {
        // contains takes any Object, so the id is boxed automatically here.
        if(selected.contains(data.get(position).id)){
            selected.remove(Long.valueOf(data.get(position).id));
        }else {
            selected.add(Long.valueOf(data.get(position).id));
        }
        notifyDataSetChanged();
    }
}
