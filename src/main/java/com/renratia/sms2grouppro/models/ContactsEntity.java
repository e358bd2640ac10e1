/*
 * Serializable contact with its names, an image URI, an icon colour, and lists of phone numbers
 * and emails. Contacts sort by full name.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsEntity implements Serializable, Comparable<ContactsEntity> {
    public long id;
    public String firstName;
    public String lastName;
    public String fullName;
    public ArrayList<String> emails;
    public ArrayList<Number> numbers;
    public String imageURi;
    public int iconBackgroundcolor;

    public ContactsEntity(long id, ArrayList<Number> numbers, ArrayList<String> emails, String firstName, String lastName, String fullName, String imageUrl, int iconBackgroundcolor) {
        this.id = id;
        this.fullName = fullName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.numbers = numbers;
        this.emails = emails;
        this.iconBackgroundcolor = iconBackgroundcolor;
        this.imageURi = imageUrl;
    }

    /**
     * Fills every field with an empty string, an empty list or zero, so no field starts out null.
     */
    public ContactsEntity() {
        id = 0;
        fullName = "";
        firstName = "";
        lastName = "";
        numbers = new ArrayList<Number>();
        emails = new ArrayList<String>();
        iconBackgroundcolor = 0;
        imageURi = "";
    }

    /**
     * Copies the list references, not the lists, so adding a number or email to the copy also
     * changes the source contact.
     */
    public ContactsEntity(ContactsEntity contact) {
        id = contact.id;
        fullName = contact.fullName;
        firstName = contact.firstName;
        lastName = contact.lastName;
        numbers = contact.numbers;
        emails = contact.emails;
        iconBackgroundcolor = contact.iconBackgroundcolor;
        imageURi = contact.imageURi;
    }

    /**
     * Case-sensitive ordering by fullName, so "Zoe" sorts before "adam" because uppercase letters
     * have lower code points. A null fullName throws a NullPointerException.
     */
    @Override
    public int compareTo(ContactsEntity another) {
        return this.fullName.compareTo(another.fullName);
    }
}
