/*
 * Serializable holder for one contact detail's id, int type and text content, with a selection
 * flag that starts false.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;

public class ContactDetailItem implements Serializable {
    public String content;
    public boolean isSelected;
    public int type;
    public long id;

    public ContactDetailItem(long id, int type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
        isSelected = false;
    }
}
