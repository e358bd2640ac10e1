/*
 * Serializable group row with an id, a title, a member count, a group type, an email list and an
 * optional image URL. Groups sort by title, ignoring case. Three constructors take the icon colour
 * from the shared selected theme, the no-argument form uses zero, and the copy constructor copies
 * it from the source.
 */
package com.renratia.sms2grouppro.models;

import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.Shared;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupListItem implements Serializable, Comparable<GroupListItem> {
    public long groupId;
    public String title;
    public int iconBackgroundcolor;
    public int memberCount;
    public int type;
    public ArrayList<String> emails;
    public String imageUrl;

    /**
     * The iconBackgroundcolor parameter is not used here or in the next two constructors. The
     * colour is read from Shared.selectedThemes.primary, so that must be set before any of them
     * runs, or a NullPointerException follows.
     */
    public GroupListItem(long groupId, String title, int memberCount, int iconBackgroundcolor, int type) {
        this.title = title;
        this.groupId = groupId;
        this.memberCount = memberCount;
        this.iconBackgroundcolor = Shared.selectedThemes.primary;
        this.type = type;
        emails = new ArrayList<>();
        this.imageUrl = null;
    }

    public GroupListItem(long groupId, String title, int memberCount, int iconBackgroundcolor, int type, String imageUrl) {
        this.title = title;
        this.groupId = groupId;
        this.memberCount = memberCount;
        this.imageUrl = imageUrl;
        this.iconBackgroundcolor = Shared.selectedThemes.primary;
        this.type = type;
        emails = new ArrayList<>();
    }

    /**
     * The type defaults to TYPE_LOCAL and imageUrl stays null.
     */
    public GroupListItem(long groupId, String title, int memberCount, int iconBackgroundcolor) {
        this.title = title;
        this.groupId = groupId;
        this.memberCount = memberCount;
        this.iconBackgroundcolor = Shared.selectedThemes.primary;
        type = Constants.GroupType.TYPE_LOCAL;
        emails = new ArrayList<>();
    }

    /**
     * Does not read the shared theme. memberCount stays 0 and the colour is 0.
     */
    public GroupListItem() {
        title = "";
        groupId = 0;
        iconBackgroundcolor = 0;
        type = Constants.GroupType.TYPE_LOCAL;
        emails = new ArrayList<>();
        this.imageUrl = null;
    }

    /**
     * Copies the emails into a new list, so later adds to either group's list leave the other
     * unchanged.
     */
    public GroupListItem(GroupListItem groupListItem) {
        this.title = groupListItem.title;
        this.groupId = groupListItem.groupId;
        this.memberCount = groupListItem.memberCount;
        this.iconBackgroundcolor = groupListItem.iconBackgroundcolor;
        this.type = groupListItem.type;
        this.emails = new ArrayList<>();
        for (int i = 0; i < groupListItem.emails.size(); i++) {
            this.emails.add(groupListItem.emails.get(i));
        }
        this.imageUrl = groupListItem.imageUrl;
    }

    /**
     * Lower-cases both titles in the default locale before comparing, so "apple" sorts before
     * "Banana". A null title throws.
     */
    @Override
    public int compareTo(GroupListItem another) {
        return this.title.toLowerCase().compareTo(another.title.toLowerCase());
    }
}
