/*
 * Serializable contact row holding an id, a single contact number, a title, an image URI and an
 * icon colour.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;

public class ContactsItem implements Serializable {
    public long id;
    public String title;
    public String contactNumber;
    public String imageURi;
    public int iconBackgroundcolor;

    public ContactsItem(long id, String contactNumber, String title, String imageURi, int iconBackgroundcolor) {
        this.id = id;
        this.title = title;
        this.contactNumber = contactNumber;
        this.iconBackgroundcolor = iconBackgroundcolor;
        this.imageURi = imageURi;
    }

    /**
     * Copies every field. All of them are primitives or immutable strings, so later changes to
     * either object do not affect the other.
     */
    public ContactsItem(ContactsItem contact) {
        id = contact.id;
        title = contact.title;
        contactNumber = contact.contactNumber;
        iconBackgroundcolor = contact.iconBackgroundcolor;
        imageURi = contact.imageURi;
    }
}
