/*
 * Feeds a two-level expandable list: each GroupForNewMsg in the constructor's list is a header
 * row, and its contacts list supplies the child rows beneath it. Both row builders inflate a
 * layout only when no recycled view is passed in, then paint an oval badge in the item's icon
 * colour holding the upper-cased first character of a name, next to the full title. Positions
 * double as ids, and hasStableIds reports false to match.
 */
package com.renratia.sms2grouppro.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.GroupForNewMsg;

import java.util.ArrayList;

public class ExpGroupContactsAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private ArrayList<GroupForNewMsg> data;

    public ExpGroupContactsAdapter(Context context, ArrayList<GroupForNewMsg> data) {
        this._context = context;
        this.data = data;
    }

    /**
     * Indexes straight into the nested list, so an out-of-range position throws rather than
     * returning null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.data.get(groupPosition).contacts.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The cast relies on each group's contacts list holding ContactsEntity objects.
        final ContactsEntity contact = (ContactsEntity) getChild(groupPosition, childPosition);

        // A recycled row is reused as it is; every field below is rewritten on each call so text
        // or colour from the previous contact never shows.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.exp_contact_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.title);
        TextView letter = (TextView) convertView.findViewById(R.id.letter);

        // A fresh oval is built on each bind because its fill colour differs per contact.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(contact.iconBackgroundcolor);

        letter.setBackgroundDrawable(shape);


        // Needs a non-empty fullName, since charAt(0) throws on an empty string; for example
        // 'maria' gives the badge 'M'.
        String titleLetter = contact.fullName.charAt(0) + "";

        letter.setText(titleLetter.toUpperCase());
        txtListChild.setText(contact.fullName);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.data.get(groupPosition).contacts.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupForNewMsg group = (GroupForNewMsg) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.exp_contact_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.title);
        TextView letter = (TextView) convertView.findViewById(R.id.letter);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(group.group.iconBackgroundcolor);

        letter.setBackgroundDrawable(shape);


        // The badge letter comes from the wrapper's own title, and charAt(0) throws if that title
        // is empty; the label set below uses the nested group's title.
        String titleLetter = group.title.charAt(0) + "";

        letter.setText(titleLetter.toUpperCase());
        lblListHeader.setText(group.group.title);

        return convertView;
    }

    /**
     * Ids are positions, which shift when the list changes, so they are reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
