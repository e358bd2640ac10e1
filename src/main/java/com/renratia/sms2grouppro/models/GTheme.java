/*
 * Plain holder for three int theme values. GroupListItem reads primary from Shared.selectedThemes
 * as its icon colour.
 */
package com.renratia.sms2grouppro.models;

public class GTheme {
    public int primary;
    public int secondary;
    public int opaque;

    public GTheme(int primary, int secondary, int opaque) {
        this.primary = primary;
        this.secondary = secondary;
        this.opaque = opaque;
    }

}
