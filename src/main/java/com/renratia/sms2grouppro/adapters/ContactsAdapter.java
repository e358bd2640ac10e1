/*
 * Shows contacts in a list with a letter badge, a photo and a name. When the adapter is
 * selectable, a tap on the icon marks or unmarks a contact by id. Rows come from the backing list,
 * which filter refills from a cache. The picked ids are kept in selected, and after each tap the
 * action listener is told whether any contact remains selected.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.ContactsItem;
import com.renratia.sms2grouppro.utils.Shared;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter<ContactsItem> {

    private int resource;
    private List<ContactsItem> data;
    private List<ContactsItem> cache;
    private Context context;
    /**
     * Ids of marked contacts; filter leaves this list unchanged, so marked contacts stay marked
     * when the list is narrowed.
     */
    public ArrayList<Long> selected;
    private boolean isSelectable;
    private Shared.OnActionListener actoinListener;

    public ContactsAdapter(Context _context, Shared.OnActionListener _actoinListener, boolean _isSelectable, int _resource, List<ContactsItem> _items) {
        super(_context, _resource, _items);
        resource = _resource;
        data = _items;
        context = _context;
        actoinListener = _actoinListener;
        isSelectable = _isSelectable;
        selected = new ArrayList<>();
        cache = new ArrayList<>();
    }

    /**
     * Also drops the selection, so reloading the cache starts with nothing selected.
     */
    public void clearCache() {
        cache.clear();
        selected.clear();
    }

    public void addToCache(ContactsItem contact) {
        cache.add(contact);
    }

    /**
     * This is a case-insensitive substring search on title: text that is blank after trimming
     * restores all cached items, and other text is matched untrimmed. No sorting is done, so the
     * cache order is kept.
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
                String title = cache.get(i).title.toLowerCase();
                if (title.contains(text)) {
                    data.add(cache.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are reused, and the holder is kept in the view tag, so views are looked up only
        // when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, null, true);
            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
            viewHolder.selectedIcon = (RoundedImageView) convertView.findViewById(R.id.selected_icon);
            viewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Shared.selectedThemes.primary);

        viewHolder.letter.setTextSize(Shared.fontSizeHeading);
        viewHolder.title.setTextSize(Shared.fontSizeTitle);
        viewHolder.letter.setBackgroundDrawable(shape);
        viewHolder.title.setText(data.get(position).title);

        // The title must be non-empty; its first letter, upper-cased, fills the oval badge.
        String first = "" + data.get(position).title.charAt(0);
        viewHolder.letter.setText(first.toUpperCase());

        // Both branches set the visibility and the background, because a reused row may carry
        // another contact's marked look.
        if (selected.contains(data.get(position).id)) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.selectedIcon.setImageResource(R.drawable.check);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // Picasso loads the photo into the icon on every bind, including for reused rows.
        Picasso.with(context).load(data.get(position).imageURi).into(viewHolder.icon);

        // A new listener is set on each bind so it refers to this row's position; taps do nothing
        // unless the adapter was made selectable.
        viewHolder.iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isSelectable) {
                    if (selected.contains(data.get(position).id)) {
                        // Boxing with Long.valueOf makes this call remove(Object), which removes
                        // the id rather than the element at an index.
                        selected.remove(Long.valueOf(data.get(position).id));
                    } else {
                        selected.add(Long.valueOf(data.get(position).id));
                    }
                    notifyDataSetChanged();
                    if (actoinListener != null) {
                        // The listener gets true while one or more contacts are selected and false
                        // once the last one is unmarked; marking two contacts and then unmarking
                        // both sends true, true, true, false.
                        if (selected.isEmpty())
                            actoinListener.onActionDone(false);
                        else
                            actoinListener.onActionDone(true);
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public RoundedImageView icon;
        public RoundedImageView selectedIcon;
        public RelativeLayout iconLayout;
        public TextView title;
        public TextView letter;
        public LinearLayout rootLayout;
    }
}
