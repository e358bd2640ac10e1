/*
 * Backs a searchable, optionally multi-selectable list of GroupListItem rows. Callers fill the
 * cache with addToCache, then call filter to rebuild the shown list from it; clearCache empties
 * the cache and the selection together. The list given to the constructor is the same one
 * ArrayAdapter displays, so filter changes it in place. Tapping a row's icon toggles that item in
 * the public selected list, redraws, and tells the listener whether anything is still selected.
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
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends ArrayAdapter<GroupListItem> {
    private int resource;

    /**
     * Shared with the ArrayAdapter superclass; filter empties and refills it, so the caller's list
     * changes too.
     */
    private List<GroupListItem> data;
    private Context context;

    public ArrayList<GroupListItem> selected;

    private Shared.OnActionListener actoinListener;
    private boolean isSelectable;

    /**
     * Full, unfiltered set of groups; filter reads from it but never changes it.
     */
    private List<GroupListItem> cache;

    public GroupAdapter(Context context, Shared.OnActionListener actionListener, boolean isSelectable, int resource, List<GroupListItem> data) {
        super(context, resource, data);
        this.resource = resource;
        this.data = data;
        this.context = context;
        this.selected = new ArrayList<>();
        this.actoinListener = actionListener;
        this.isSelectable = isSelectable;
        this.cache = new ArrayList<>();
    }

    public void clearCache() {
        selected.clear();
        cache.clear();
    }

    public void addToCache(GroupListItem group) {
        cache.add(group);
    }

    /**
     * Matching is a case-insensitive substring test on title: query 'Fam' becomes 'fam' and keeps
     * 'My Family'. A query of only spaces restores every cached item, but spaces around a
     * non-blank query are kept, so ' fam' does not match 'Family'.
     */
    public void filter(String query) {
        data.clear();
        query = query.toLowerCase();
        if (query.trim().isEmpty()) {
            for (int i = 0; i < cache.size(); i++) {
                data.add(cache.get(i));
            }
        } else {
            for (int i = 0; i < cache.size(); i++) {
                String title = cache.get(i).title.toLowerCase();
                if (title.contains(query)) {
                    data.add(cache.get(i));
                }
            }
        }

        // Makes the list re-read the count and rebuild rows after data was refilled.
        notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The cast means the context passed in must be an Activity, or the first bind throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, null, true);

            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
            viewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.selectedIcon = (RoundedImageView) convertView.findViewById(R.id.selected_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(data.get(position).iconBackgroundcolor);

        // Membership uses equals on GroupListItem; a selected row gets the check icon and a grey
        // background, others a transparent one so recycled rows lose earlier highlighting.
        if (selected.contains(data.get(position))) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.selectedIcon.setImageResource(R.drawable.check);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // A new listener is attached on every bind so it captures this call's position, replacing
        // whatever a recycled view carried.
        viewHolder.iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSelectable) {
                    if (selected.contains(data.get(position))) {
                        selected.remove(data.get(position));
                    } else {
                        selected.add(data.get(position));
                    }
                    // The redraw runs before the callback, and the callback receives true while at
                    // least one item remains selected.
                    notifyDataSetChanged();


                    if (actoinListener != null) {
                        actoinListener.onActionDone(!selected.isEmpty());
                    }
                }

            }
        });


        viewHolder.letter.setBackgroundDrawable(shape);
        viewHolder.title.setText(data.get(position).title);

        // Requires a non-empty title, since charAt(0) throws on an empty string.
        String titleLetter = data.get(position).title.charAt(0) + "";

        viewHolder.letter.setText(titleLetter.toUpperCase());


        return convertView;
    }

    private class ViewHolder {
        public RoundedImageView icon;
        public TextView title;
        public TextView letter;
        public RelativeLayout iconLayout;
        public RoundedImageView selectedIcon;
        public LinearLayout rootLayout;

    }
}
