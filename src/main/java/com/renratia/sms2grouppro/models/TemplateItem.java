/*
 * Serializable message template holding an int id and its text.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;

public class TemplateItem implements Serializable {
    public int id;
    public String templateText;

    public TemplateItem(int id, String text) {
        this.id = id;
        this.templateText = text;
    }
}
