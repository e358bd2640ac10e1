/*
 * Feeds an expandable list from a list of template categories: each category is a group row
 * showing its categoryTitle, and each entry in its templates list is a child row showing
 * templateText. Both row kinds reuse convertView when one is given and otherwise inflate a
 * platform single-line layout. They then set the text and a font size read from Shared: the title
 * size for groups and the subtitle size for children. Counts, groups and children are all read
 * from the list on each call.
 */
package com.renratia.sms2grouppro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renratia.sms2grouppro.models.TemplateGroupItem;
import com.renratia.sms2grouppro.models.TemplateItem;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

/**
 * Expandable list with one header row per template category and one child row per template text;
 * the list is held by reference, so callers changing it must notify the adapter.
 */
public class ExpTemplatesAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private ArrayList<TemplateGroupItem> data;

    public ExpTemplatesAdapter(Context context, ArrayList<TemplateGroupItem> data) {
        this._context = context;
        this.data = data;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The group and child positions must be inside the list; an out-of-range index throws from
        // ArrayList.get.
        return this.data.get(groupPosition).templates.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions within the group, so they do not follow a template when the list
        // changes; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        TemplateItem template = (TemplateItem) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout's root layout_ attributes are not applied when
            // inflating.
            convertView = infalInflater.inflate(android.R.layout.simple_list_item_1, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(android.R.id.text1);
        txtListChild.setText(template.templateText);
        // The size is read from Shared each time a row is bound, so a changed size shows as rows
        // are redrawn.
        txtListChild.setTextSize(Shared.fontSizeSubTitle);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.data.get(groupPosition).templates.size();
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
        TemplateGroupItem group = (TemplateGroupItem) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(android.R.id.text1);
        lblListHeader.setText(group.categoryTitle);
        lblListHeader.setTextSize(Shared.fontSizeTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
