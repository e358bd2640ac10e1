/*
 * Serializable category of message templates with an int id, a title and the list of TemplateItem
 * entries, which is kept by reference as passed in.
 */
package com.renratia.sms2grouppro.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateGroupItem implements Serializable {
    public int cateroyId;
    public String categoryTitle;
    public ArrayList<TemplateItem> templates;

    public TemplateGroupItem(int id, String title, ArrayList<TemplateItem> templates) {
        this.cateroyId = id;
        this.categoryTitle = title;
        this.templates = templates;
    }
}
