/*
 * Sent-message history row. It joins the recipients' titles into one title and formats the send
 * time for display, showing a clock time for today, a day name for recent days in the current
 * month, and "MMM dd, yyyy" otherwise.
 */
package com.renratia.sms2grouppro.models;

import com.renratia.sms2grouppro.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryItem {
    public int id;
    public String title;
    public int type;
    public String dateString;
    public long time;
    public String messageText;
    public int iconBackgroundcolor;
    public ArrayList<SelectedContactsForMessage> contacts;

    public HistoryItem(int id, ArrayList<SelectedContactsForMessage> contacts, String messageText, int type, long time, int iconBackgroundcolor) {
        this.id = id;
        this.type = type;
        this.contacts = contacts;
        // Joins the titles with ", ", so recipients "Ann" and "Bob" give "Ann, Bob". An empty
        // contacts list makes get(0) throw IndexOutOfBoundsException.
        this.title = contacts.get(0).title;
        for (int i = 1; i < contacts.size(); i++) {
            this.title += ", " + contacts.get(i).title;
        }
        this.time = time;
        Date today = new Date();
        Date date = new Date(time);
        // Compares local day, month and year through Date's getters. The day-name branch needs the
        // same month and year and a day of month above today's minus 7. On the 10th that means the
        // 4th onward; on the 3rd, any day of the month qualifies. Earlier months always use the
        // full date.
        if (date.getDate() == today.getDate() && date.getMonth() == today.getMonth() && date.getYear() == today.getYear()) {
            this.dateString = Utils.getTimeFormate(date);
        } else if (date.getDate() > today.getDate() - 7 && date.getMonth() == today.getMonth() && date.getYear() == today.getYear())
            this.dateString = Utils.getDayName(date);
        else {
            SimpleDateFormat formatterDate = new SimpleDateFormat("MMM dd, yyyy");
            this.dateString = formatterDate.format(date);
        }
        this.messageText = messageText;
        this.iconBackgroundcolor = iconBackgroundcolor;
        this.contacts = contacts;
    }

    /**
     * Copies fields by reference and leaves time at 0. The contacts list is shared with the source
     * item.
     */
    public HistoryItem(HistoryItem history) {
        id = history.id;
        type = history.type;
        contacts = history.contacts;
        title = history.title;
        dateString = history.dateString;
        messageText = history.messageText;
        iconBackgroundcolor = history.iconBackgroundcolor;
        contacts = history.contacts;
    }
}
