/*
 * Abstract serializable base for message recipients, holding only the display title that
 * subclasses pass up.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;

abstract public class SelectedContactsForMessage implements Serializable {
    public String title;

    public SelectedContactsForMessage(String title) {
        this.title = title;
    }
}
