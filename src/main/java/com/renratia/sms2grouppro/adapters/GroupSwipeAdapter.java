/*
 * Backs the main group list: each row shows a themed initial badge, the group title, its member
 * count and, when a stored image path exists, a picture loaded from storage. Groups are collected
 * with addToCache, and filter copies matching ones into the displayed list, then sorts it.
 * Selection works through the public selected list with toggleSelection, selectAll and
 * deselectAll, and checkboxes show only while selection mode is on. deleteItem removes a group by
 * groupId from the selection, the displayed list and the cache.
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

import com.facebook.ads.NativeAd;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupSwipeAdapter extends BaseAdapter {
    private List<GroupListItem> data;
    private Context context;

    public ArrayList<GroupListItem> selected;

    private Shared.OnActionListener actoinListener;

    /**
     * Master list of all groups; data holds only the filtered, sorted subset.
     */
    private List<GroupListItem> cache;
    private NativeAd nativeAd;
    private DBHelper dbHelper;

    public GroupSwipeAdapter(Context context, Shared.OnActionListener actionListener, List<GroupListItem> data) {
        this.data = data;
        this.context = context;
        this.selected = new ArrayList<>();
        this.actoinListener = actionListener;
        this.cache = new ArrayList<>();
        dbHelper = DBHelper.getInstance(context);


    }

    public void clearCache() {
        selected.clear();
        cache.clear();
    }

    public void addToCache(GroupListItem group) {
        cache.add(group);
    }

    /**
     * Case-insensitive substring match on title, so 'work' keeps 'Work Team'; a blank query
     * restores the whole cache. The result is then ordered by Collections.sort, which needs
     * GroupListItem to be Comparable.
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

        Collections.sort(data);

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

    @Override
    public long getItemId(int position) {
        // Row position is used as the id, so ids change after filtering or deleting.
        return position;
    }

    private boolean isInSelectionMode;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_swipeview_item, null);
            viewHolder = new ViewHolder();

            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
            viewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.selectedIcon = (RoundedImageView) convertView.findViewById(R.id.selected_icon);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The badge colour follows the current theme, not each group.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Shared.selectedThemes.primary);


        // Both branches set the checkbox image and row background, so recycled rows drop stale
        // highlighting.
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


        viewHolder.letter.setTextSize(Shared.fontSizeHeading);

        viewHolder.title.setTextSize(Shared.fontSizeTitle);
        viewHolder.count.setTextSize(Shared.fontSizeSubTitle);

        // Each side is 30 dp plus the title font size in dp; a title size of 18 gives a 48 dp
        // square icon area.
        ViewGroup.LayoutParams params = viewHolder.iconLayout.getLayoutParams();
        params.width = Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        params.height = Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);

        viewHolder.iconLayout.setLayoutParams(params);


        viewHolder.letter.setBackgroundDrawable(shape);
        viewHolder.title.setText(data.get(position).title);

        // Requires a non-empty title, since charAt(0) throws on an empty string.
        String titleLetter = data.get(position).title.charAt(0) + "";

        viewHolder.letter.setText(titleLetter.toUpperCase());

        // memberCount 3 shows as '3 members'.
        viewHolder.count.setText(data.get(position).memberCount + " members");

        // The image is read through Utils.loadImageFromStorage while binding; with no path the
        // icon is set to GONE.
        if (data.get(position).imageUrl != null) {
            viewHolder.icon.setImageBitmap(Utils.loadImageFromStorage(data.get(position).imageUrl));
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }


        return convertView;
    }

    private class ViewHolder {
        public RoundedImageView icon;
        public TextView title;
        public TextView letter;
        public RelativeLayout iconLayout;
        public RoundedImageView selectedIcon;
        public LinearLayout rootLayout;
        public TextView count;
        public ImageView checkBox;
    }

    public boolean isInSelectionMode() {
        return isInSelectionMode;
    }

    /**
     * Selection is cleared only when leaving the mode, so turning it on keeps earlier picks; a
     * null argument throws when unboxed.
     */
    public void setSelectionMode(Boolean isInSelectionMode) {
        this.isInSelectionMode = isInSelectionMode;
        if (!this.isInSelectionMode) {
            selected.clear();
        }

        notifyDataSetChanged();

    }

    /**
     * Position refers to the filtered, sorted list currently shown.
     */
    public void toggleSelection(int position) {
        if (selected.contains(data.get(position))) {
            selected.remove(data.get(position));
        } else {
            selected.add(data.get(position));
        }
        notifyDataSetChanged();
    }

    public ArrayList<GroupListItem> getSelected() {
        return selected;
    }

    /**
     * Matches on groupId; in each of the three lists only the first match is removed, and an
     * absent id leaves that list unchanged.
     */
    public void deleteItem(long id) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).groupId == id) {
                selected.remove(i);
                break;
            }
        }

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).groupId == id) {
                data.remove(i);
                break;
            }
        }

        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i).groupId == id) {
                cache.remove(i);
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
     * Draws from the cache, so groups hidden by the current filter are selected too.
     */
    public void selectAll() {
        selected.clear();
        for (int i = 0; i < cache.size(); i++) {
            selected.add(cache.get(i));
        }
        notifyDataSetChanged();
    }

}
