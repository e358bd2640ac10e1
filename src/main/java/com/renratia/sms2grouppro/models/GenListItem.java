/*
 * Generic list row with a title, an icon resource id, an icon background colour, and a flag for
 * whether the row shows a switch.
 */
package com.renratia.sms2grouppro.models;

public class GenListItem {
    public int iconResource;
    public String title;
    public int iconBackgroundcolor;
    public boolean contiansSwitch;

    /**
     * The three-argument form always leaves the switch flag false, while the four-argument form
     * takes it from the caller.
     */
    public GenListItem(String title, int iconResource, int iconBackgroundcolor) {
        this.title = title;
        this.iconResource = iconResource;
        this.iconBackgroundcolor = iconBackgroundcolor;
        contiansSwitch = false;
    }

    public GenListItem(String title, int iconResource, int iconBackgroundcolor, boolean containsSwitch) {
        this.title = title;
        this.iconResource = iconResource;
        this.iconBackgroundcolor = iconBackgroundcolor;
        this.contiansSwitch = containsSwitch;
    }
}
