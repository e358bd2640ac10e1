/*
 * Message recipient that stands for a group, titled by the group's title, with an optional list of
 * member contacts.
 */
package com.renratia.sms2grouppro.models;

import java.util.ArrayList;

public class GroupForNewMsg extends SelectedContactsForMessage {
    public GroupListItem group;
    public ArrayList<ContactsEntity> contacts;

    /**
     * The contacts list stays null with this constructor, so callers must check for null before
     * reading it.
     */
    public GroupForNewMsg(GroupListItem groupListItem) {
        super(groupListItem.title);
        group = groupListItem;
    }

    public GroupForNewMsg(GroupListItem groupListItem, ArrayList<ContactsEntity> contacts) {
        super(groupListItem.title);
        this.group = groupListItem;
        this.contacts = contacts;
    }

    /**
     * Empty placeholder with a blank title, a default local group and an empty contact list.
     */
    public GroupForNewMsg() {
        super("");
        group = new GroupListItem();
        contacts = new ArrayList<>();
    }
}
