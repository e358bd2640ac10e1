/*
 * Lists history entries for an Android ListView and lets the user search them and select several
 * at once. The list handed to the constructor is the same object ArrayAdapter displays, so
 * filter() rewrites it in place from a separate cache. Callers must fill that cache through
 * addToCache, because the constructor list is never copied into it. Search results are sorted with
 * the comparator last passed to setComparator. Selection is a list of item objects that survives
 * filtering, and getView colors each row from it, so every selection change calls
 * notifyDataSetChanged to redraw.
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
import com.renratia.sms2grouppro.models.HistoryItem;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HistoryItem> {

    private Context context;
    /**
     * Same list object the superclass renders, so clearing or adding here changes what the
     * ListView shows.
     */
    private List<HistoryItem> data;
    private int resource;
    /**
     * Full, unfiltered set of items; filter() and deleteItem() read and trim it, but only
     * addToCache adds to it.
     */
    private List<HistoryItem> cache;
    private Comparator<HistoryItem> comparator;
    private boolean selectionMode = false;
    /**
     * Holds item objects rather than positions, so a selection still points at the same items
     * after filter() reorders or shrinks data.
     */
    private List<HistoryItem> selected;

    public HistoryAdapter(Context context, int resource, List<HistoryItem> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.data = objects;
        this.context = context;
        this.cache = new ArrayList<>();
        this.selected = new ArrayList<>();
    }

    public void clearCache() {
        this.cache.clear();
    }

    public void setComparator(Comparator<HistoryItem> comparator) {
        this.comparator = comparator;
    }

    public void addToCache(HistoryItem history) {
        this.cache.add(history);
    }

    /**
     * Rebuilds data from cache with a case-insensitive substring match on title or message text;
     * for example "Lab" keeps an item titled "Weekly lab notes". Text that is empty or only spaces
     * restores the whole cache. The trim only decides that case; otherwise leading and trailing
     * spaces stay part of the search.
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
                String messageText = cache.get(i).messageText.toLowerCase();
                if (title.contains(text) || messageText.contains(text)) {
                    data.add(cache.get(i));
                }
            }
        }
        // Goes through ArrayAdapter.sort, which orders the shared list with the comparator from
        // setComparator.
        sort(comparator);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public ImageView icon;
        public RelativeLayout iconLayout;
        public TextView title;
        public TextView messageText;
        public TextView letter;
        public TextView date;
        public LinearLayout rootLayout;
        public ImageView checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The cast requires the adapter to be built with an Activity context; any other
            // Context type throws ClassCastException here.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(resource, null, true);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        ViewGroup.LayoutParams layoutParams = viewHolder.iconLayout.getLayoutParams();
        // The icon circle grows with the title font: 30 dp plus fontSizeTitle read as dp, each
        // converted to pixels separately, so a title size of 16 gives about 46 dp per side.
        layoutParams.width = Utils.dpToPixels(context, 30) +
                Utils.dpToPixels(context, Shared.fontSizeTitle);
        layoutParams.height = Utils.dpToPixels(context, 30) +
                Utils.dpToPixels(context, Shared.fontSizeTitle);
        viewHolder.iconLayout.setLayoutParams(layoutParams);

        // A new oval is built on every bind, so it always picks up the current theme's primary
        // color.
        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setShape(GradientDrawable.OVAL);
        iconBg.setColor(Shared.selectedThemes.primary);

        viewHolder.icon.setBackgroundDrawable(iconBg);

        viewHolder.title.setText(data.get(position).title);
        viewHolder.messageText.setText(data.get(position).messageText);
        viewHolder.date.setText(data.get(position).dateString);
        // Takes the first character of the title as the avatar letter, so the title must not be
        // empty or charAt(0) throws.
        String letter = data.get(position).title.charAt(0) + "";
        letter = letter.toUpperCase();
        viewHolder.letter.setText(letter);

        viewHolder.letter.setTextSize(Shared.fontSizeHeading);
        viewHolder.title.setTextSize(Shared.fontSizeTitle);
        viewHolder.date.setTextSize(Shared.fontSizeSubTitle2);
        viewHolder.messageText.setTextSize(Shared.fontSizeSubTitle);

        // Both branches set the checkbox image and the background, so a recycled row never keeps
        // the state of the item it last showed. Membership is decided by HistoryItem.equals
        // through List.contains.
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

        // The checkbox appears only in selection mode, while the gray selected background follows
        // the selection list either way.
        if(selectionMode)
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        else
            viewHolder.checkBox.setVisibility(View.GONE);

        return convertView;
    }

    public boolean getSelectionMode() {
        return this.selectionMode;
    }

    /**
     * Turning selection mode off drops every selection, so entering it again starts empty.
     */
    public void setSelectionMode(boolean b) {
        this.selectionMode = b;
        if(!selectionMode)
            selected.clear();
        notifyDataSetChanged();
    }

    /**
     * The position indexes data as currently filtered.
     */
    public void toggleSelection(int position) {
        if(selected.contains(data.get(position))){
            selected.remove(data.get(position));
        }else {
            selected.add(data.get(position));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes the caller makes to it change which
     * rows draw as checked.
     */
    public List<HistoryItem> getSelected() {
        return this.selected;
    }

    /**
     * Matches by item id and removes only the first match, from the cache and the selection too, so
     * a later filter() leaves the item out.
     */
    public void deleteItem(int id) {
        // Only the currently filtered data is searched, so an item hidden by the last filter() is
        // not found or deleted.
        for(int i = 0; i < data.size(); i++) {
            if(data.get(i).id == id) {
                // Cache and selection are updated first because data.remove(i) shifts the indexes,
                // and data.get(i) would then name a different item.
                cache.remove(data.get(i));
                selected.remove(data.get(i));
                data.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Clearing first means only items visible under the current filter end up selected; earlier
     * selections of hidden items are dropped.
     */
    public void selectAll() {
        selected.clear();
        for (int i=0; i<data.size(); i++)
            selected.add(data.get(i));
        notifyDataSetChanged();
    }
}
