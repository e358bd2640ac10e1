/*
 * Wraps one contact as a message recipient titled by its full name, and keeps a shallow copy of
 * that contact.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;

public class ContactsForNewMsg extends SelectedContactsForMessage implements Serializable {
    public ContactsEntity contactsItem;

    public ContactsForNewMsg(ContactsEntity contact) {
        super(contact.fullName);
        contactsItem = new ContactsEntity(contact);
    }
}
