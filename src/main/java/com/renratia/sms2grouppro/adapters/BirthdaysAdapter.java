/*
 * Shows birthday reminders in a list, each row with a letter or photo icon, a name, a date, a
 * reminder time and an on/off switch. Rows come from a backing list that filter refills from a
 * separate cache and sorts with the given comparator. Turning a switch on stores the item through
 * the preference manager, schedules an alarm that starts ScheduledService, and opens a time
 * picker; picking a time changes the item's date and schedules again. Turning the switch off
 * cancels that alarm, which is matched by the item's id.
 */
package com.renratia.sms2grouppro.adapters;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.BirthdaysListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.services.ScheduledService;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BirthdaysAdapter extends ArrayAdapter<BirthdaysListItem> implements AdapterView.OnItemClickListener {

    /**
     * Layout id inflated for each row.
     */
    private int resource;
    /**
     * The same list given to ArrayAdapter, so changing it changes what the adapter shows.
     */
    private List<BirthdaysListItem> data;
    /**
     * Full unfiltered set; callers fill it with clearCache and addToCache, and filter copies from
     * it into data.
     */
    private List<BirthdaysListItem> cache;
    private Comparator<BirthdaysListItem> comparator;
    private GPreferenceManager prefrences;
    protected Context context;

    public BirthdaysAdapter(Context _context, int _resource, List<BirthdaysListItem> _items,Comparator<BirthdaysListItem> _comparator) {
        super(_context, _resource, _items);
        resource = _resource;
        data = _items;
        context = _context;
        cache = new ArrayList<>();
        prefrences = GPreferenceManager.getInstance(_context);
        comparator = _comparator;
    }

    public void clearCache() {
        cache.clear();
    }

    public void addToCache(BirthdaysListItem birthday) {
        cache.add(birthday);
    }

    /**
     * Case is ignored, and only the emptiness check trims. Blank text restores every cached item,
     * while other text is matched as typed, spaces included; for example "an" keeps titles
     * containing "An" or "an". The result is sorted with the comparator before the list is
     * redrawn.
     */
    public void filter(String text) {
        data.clear();
        text = text.toLowerCase();
        if (text.trim().isEmpty()) {
            for (int i = 0; i < cache.size(); i++) {
                data.add(cache.get(i));
            }
        } else {
            for (int i = 0; i < cache.size(); i++) {
                String title = cache.get(i).title.toLowerCase();
                if (title.contains(text)) {
                    data.add(cache.get(i));
                }
            }
        }
        sort(comparator);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call and convertView is not reused; context must be an
        // Activity for the inflater.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        convertView = inflater.inflate(resource, null, true);
        viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
        viewHolder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.icon_layout);
        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
        viewHolder.date = (TextView) convertView.findViewById(R.id.date);
        viewHolder.mSwitch = (Switch) convertView.findViewById(R.id.Switch);
        convertView.setTag(viewHolder);

        ViewGroup.LayoutParams params = viewHolder.iconLayout.getLayoutParams();
        // The icon box grows with the title font: its width and height are both dpToPixels(30)
        // plus dpToPixels(fontSizeTitle), for example dpToPixels(30) + dpToPixels(16) when the
        // title size is 16.
        params.width = Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        params.height = Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        viewHolder.iconLayout.setLayoutParams(params);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Shared.selectedThemes.primary);

        // The switch state is set before its listener is attached, so this setChecked does not
        // fire the listener and schedule an alarm.
        viewHolder.mSwitch.setChecked(data.get(position).isOn);
        viewHolder.icon.setBackgroundDrawable(shape);
        viewHolder.title.setText(data.get(position).title);
        viewHolder.date.setText(data.get(position).dateString);
        // The title must be non-empty; its first character, upper-cased, is the fallback shown
        // when there is no image.
        String first = "" + data.get(position).title.charAt(0);

        viewHolder.letter.setText(first.toUpperCase());
        viewHolder.time.setText(Utils.getTimeFormate(data.get(position).date));

        viewHolder.letter.setTextSize(Shared.fontSizeHeading);
        viewHolder.title.setTextSize(Shared.fontSizeTitle);
        viewHolder.date.setTextSize(Shared.fontSizeSubTitle);
        viewHolder.time.setTextSize(Shared.fontSizeSubTitle2);


        // With an image, Picasso draws the photo and the letter is hidden; without one, the icon
        // is cleared and the letter is shown.
        if (data.get(position).imageUri != null) {
            Picasso.with(context).load(data.get(position).imageUri).into(viewHolder.icon);
            viewHolder.letter.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setImageDrawable(null);
            viewHolder.letter.setVisibility(View.VISIBLE);
        }

        viewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // position is the row's position when this view was built; the new state is saved
                // through the preference manager before the alarm is changed.
                data.get(position).isOn = b;
                prefrences.insertBirthdayData(data.get(position));
                if (b) {
                    // A time picked afterwards sets the reminder again in onTimeSet.
                    setReminder(context, data.get(position).id,data.get(position).date,"","");
                    openTimePicker(position);
                } else {
                    // The alarm is cancelled by the same id that setReminder used as its request
                    // code.
                    unsetReminder(context, data.get(position).id);
                }
            }
        });
        return convertView;
    }

    // Schedules the reminder for the next occurrence of the birthday's month and day.
    public void setReminder(Context context, long id,Date dateTime,String title,String message) {
        Date now = new Date();
        // This starts from the current time and takes only the month, day, hour and minute from
        // dateTime, so the stored year of the birthday is ignored.
        Date when = new Date();
        when.setYear(now.getYear());
        when.setMonth(dateTime.getMonth());
        when.setDate(dateTime.getDate());
        when.setHours(dateTime.getHours());
        when.setMinutes(dateTime.getMinutes());
        when.setSeconds(0);

        // If that moment has already passed this year, for example a birthday month earlier than
        // the current month, the reminder moves to next year.
        if (now.after(when)){
            when.setYear(when.getYear()+1);
        }

        // The wall-clock gap is added to elapsedRealtime below, because ELAPSED_REALTIME_WAKEUP
        // counts from boot rather than from the epoch; a gap of 3,600,000 ms fires about an hour
        // from now and wakes the device.
        long timeDifferenceMilliseconds = when.getTime() - now.getTime();

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, ScheduledService.class);
        alarmIntent.putExtra("title", title);
        // The id cast to int is the request code. With flags 0, an existing matching PendingIntent
        // is returned, and AlarmManager.set replaces any alarm already set for it, so each
        // birthday keeps one alarm.
        PendingIntent penAlarmIntent = PendingIntent.getService(context, (int) id, alarmIntent, 0);
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeDifferenceMilliseconds, penAlarmIntent);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // Tapping a row opens the time picker whether or not its switch is on.
        openTimePicker(position);
    }

    private void openTimePicker(final int position) {

        // The picker starts at the item's current hour and minute, in 12-hour mode because the
        // last argument is false.
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                                                @Override
                                                                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                                                                    // Changes the item's date in place, and this is the
                                                                    // date that setReminder reads the day and time
                                                                    // from.
                                                                    data.get(position).date.setMinutes(minute);
                                                                    data.get(position).date.setHours(hourOfDay);
                                                                    prefrences.insertBirthdayData(data.get(position));
                                                                    // An alarm is rescheduled only for items whose
                                                                    // switch is on; other items just keep the new time.
                                                                    if (data.get(position).isOn) {
                                                                        setReminder(context, data.get(position).id, data.get(position).date, "", "");
                                                                    }
                                                                    notifyDataSetChanged();
                                                                }
                                                            }, data.get(position).date.getHours(), data.get(position).date.getMinutes(),
                false
        );
        tpd.setTitle(data.get(position).title);
        tpd.setAccentColor(Shared.selectedThemes.primary);
        // context must be an AppCompatActivity here; the dialog is shown through the framework
        // fragment manager.
        tpd.show(((AppCompatActivity) context).getFragmentManager(), "Timepickerdialog");
    }


    public void unsetReminder(Context context, long id) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduledService.class);
        // This is built with the same component and request code as in setReminder, so it matches
        // that PendingIntent; the title extra need not match because extras are ignored in intent
        // matching.
        PendingIntent notifyPendingIntent = PendingIntent.getService(context, (int) id, intent, 0);
        mgr.cancel(notifyPendingIntent);
        Log.v(getClass().getSimpleName(), "cancelling notification");
    }


    private class ViewHolder {
        public RoundedImageView icon;
        public RelativeLayout iconLayout;
        public TextView title;
        public TextView time;
        public TextView date;
        public TextView letter;
        public Switch mSwitch;
    }
}
