/*
 * Shows a group's contacts as rows with an avatar loaded through Picasso, an initial badge, the
 * name and the first email, and supports search and multi-selection. addToCache and updateCache
 * fill a master list, and filter copies matches into the displayed list passed to the constructor.
 * Selection lives in the public selected list; setSelectionMode, toggleSelection, selectAll and
 * deselectAll change it and call notifyDataSetChanged so rows redraw. delete removes one contact
 * by id from the shown list, the cache and the selection.
 */
package com.renratia.sms2grouppro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {

    private List<ContactsEntity> data;
    private Context context;

    public ArrayList<ContactsEntity> selected;

    private Shared.OnActionListener actoinListener;
    private boolean isSelectable;

    /**
     * Complete member list; data is a filtered view rebuilt from it by filter.
     */
    private List<ContactsEntity> cache;

    private long groupId;

    private DBHelper dbHelper;
    private boolean isInSelectionMode;

    public GroupMembersAdapter(Context context, Shared.OnActionListener actionListener, long groupId, List<ContactsEntity> objects) {
        this.data = objects;
        this.groupId = groupId;
        this.context = context;
        this.actoinListener = actionListener;

        this.isSelectable = true;
        this.selected = new ArrayList<>();

        cache = new ArrayList<>();

        dbHelper = DBHelper.getInstance(context);


    }

    /**
     * Unlike clearData, leaves the displayed rows in place until the next filter call.
     */
    public void clearCache() {
        cache.clear();
        selected.clear();
    }

    public void clearData() {
        data.clear();
        cache.clear();
        selected.clear();
    }

    public void addToCache(ContactsEntity contact) {
        cache.add(contact);
    }

    /**
     * Replaces the entry at updateIndex while keeping the others in order; the index must lie
     * within the cache or remove throws.
     */
    public void updateCache(ContactsEntity contact, int updateIndex) {
        cache.remove(updateIndex);
        cache.add(updateIndex, contact);
    }

    /**
     * Case-insensitive substring match on fullName, so 'jo' keeps both 'John Doe' and 'Majorie'; a
     * blank or all-space query restores the whole cache.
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
                String title = cache.get(i).fullName.toLowerCase();
                if (title.contains(query)) {
                    data.add(cache.get(i));
                }
            }
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The position serves as the id, so ids shift after filter or delete.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_swipeview_item, null);
            viewHolder = new ViewHolder();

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


        // The badge colour comes from the current theme, not from each contact.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Shared.selectedThemes.primary);

        viewHolder.letter.setTextSize(Shared.fontSizeHeading);
        viewHolder.title.setTextSize(Shared.fontSizeTitle);
        viewHolder.email.setTextSize(Shared.fontSizeSubTitle);


        // The icon box side is 30 dp plus the title font size in dp, each converted by
        // Utils.dpToPixels; with a title size of 16 the box is 46 dp square, so it grows with the
        // text.
        ViewGroup.LayoutParams params = viewHolder.iconLayout.getLayoutParams();
        params.width = Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        params.height = Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);

        viewHolder.iconLayout.setLayoutParams(params);

        // Only the first stored email is shown; with none, the line is set to GONE.
        if (data.get(position).emails.isEmpty()) {
            viewHolder.email.setVisibility(View.GONE);
        } else {
            String email = data.get(position).emails.get(0);
            viewHolder.email.setVisibility(View.VISIBLE);

            viewHolder.email.setText(email);
        }

        viewHolder.letter.setBackgroundDrawable(shape);

        viewHolder.title.setText(data.get(position).fullName);


        // Requires a non-empty fullName; charAt(0) throws on an empty string.
        String titleLetter = data.get(position).fullName.charAt(0) + "";

        viewHolder.letter.setText(titleLetter.toUpperCase());

        // Both branches set the checkbox image and the background, so a recycled view never keeps
        // a previous row's state.
        if (selected.contains(data.get(position))) {
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
            viewHolder.checkBox.setImageResource(R.drawable.checkbox_check);
        } else {
            viewHolder.checkBox.setImageResource(R.drawable.check);
            viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        if (isInSelectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // Picasso loads imageURi asynchronously into the icon; targeting the same view lets it
        // replace a recycled row's earlier request.
        Picasso.with(context).load(data.get(position).imageURi).into(viewHolder.icon);


        return convertView;
    }

    private class ViewHolder {
        public ImageView checkBox;
        public TextView emails;
        public RoundedImageView icon;
        public RoundedImageView selectedIcon;
        public TextView title;
        public TextView email;
        public TextView letter;
        public RelativeLayout iconLayout;
        public LinearLayout rootLayout;
    }

    /**
     * Returns the selection-mode flag set by setSelectionMode.
     */
    public boolean isSelectable() {
        return isInSelectionMode;
    }

    /**
     * Entering or leaving the mode always clears the selection, then redraws to show or hide the
     * checkboxes.
     */
    public void setSelectionMode(boolean b) {
        selected.clear();
        isInSelectionMode = b;
        notifyDataSetChanged();
    }


    public ArrayList<ContactsEntity> getSelected() {
        return selected;
    }

    /**
     * Position indexes the filtered list, so it must come from the rows currently displayed.
     */
    public void toggleSelection(int position) {
        if (selected.contains(data.get(position))) {
            selected.remove(data.get(position));
        } else {
            selected.add(data.get(position));
        }
        notifyDataSetChanged();
    }

    /**
     * Each list is searched on its own and only its first item with a matching id is removed; an
     * absent id leaves that list unchanged.
     */
    public void delete(long id) {

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id == id) {
                data.remove(i);
                break;
            }
        }

        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i).id == id) {
                cache.remove(i);
                break;
            }
        }

        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).id == id) {
                selected.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns 0 when no row has the id, which cannot be told apart from a match on the first row.
     */
    public int getPosition(long id) {
        int position = 0;

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id == id) {
                position = i;
                break;
            }
        }

        return position;
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Selects only the rows the current filter shows, not hidden cached ones.
     */
    public void selectAll() {
        selected.clear();
        for (int i = 0; i < data.size(); i++) {
            selected.add(data.get(i));
        }
        notifyDataSetChanged();
    }
}
