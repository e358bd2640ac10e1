/*
 * Holds one birthday row for a list: an id, a title, an image URI, an on/off flag, an icon colour
 * and the date, kept both as a Date and as display text in the "MMM dd, yyyy" pattern. One
 * constructor takes the date as text and the other as epoch milliseconds, and each fills both
 * forms.
 */
package com.renratia.sms2grouppro.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthdaysListItem {
    public String title;
    public long id;
    public Date date;
    public String dateString;
    public boolean isOn;
    public String imageUri;

    public int iconBackgroundcolor;

    /**
     * Tries "MMM dd, yyyy" first and then "yyyy-MM-dd". For example, "1990-03-05" fails the first
     * pattern, parses with the second, and is reformatted to "Mar 05, 1990" in an English default
     * locale.
     */
    public BirthdaysListItem(long id, String title, String birthdatString, String imageUri, boolean isOn, int iconBackgroundcolor) {
        this.title = title;
        this.id = id;
        SimpleDateFormat formatterDate = new SimpleDateFormat("MMM dd, yyyy");
        Log.v(getClass().getSimpleName(), birthdatString);
        try {
            date = formatterDate.parse(birthdatString);
        } catch (ParseException e) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = formatter.parse(birthdatString);
                birthdatString = formatterDate.format(date);
            } catch (ParseException e1) {
                // When neither pattern parses, date becomes the current time, but dateString still
                // holds the raw input text.
                date = new Date();
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        dateString = birthdatString;

        this.imageUri = imageUri;
        this.isOn = isOn;
        this.iconBackgroundcolor = iconBackgroundcolor;
    }

    /**
     * Builds the Date from epoch milliseconds and derives dateString from it, so both forms always
     * agree here.
     */
    public BirthdaysListItem(long id, String title, Long date, String imageUri, boolean isOn, int iconBackgroundcolor) {
        this.title = title;
        this.id = id;
        this.date = new Date(date);
        Log.v(getClass().getSimpleName(), "" + date);
        SimpleDateFormat formatterDate = new SimpleDateFormat("MMM dd, yyyy");
        dateString = formatterDate.format(this.date);
        this.imageUri = imageUri;
        this.isOn = isOn;
        this.iconBackgroundcolor = iconBackgroundcolor;
    }
}
