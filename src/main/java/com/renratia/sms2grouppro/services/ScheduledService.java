/*
 * Handles each delivered intent on the IntentService worker thread by posting one high-priority
 * alarm notification that opens Loading when tapped and clears itself. The notification id is
 * always 0, so a new alarm replaces one still showing instead of stacking. The light color is the
 * tenth entry of the theme color array, which must therefore hold at least ten colors.
 */
package com.renratia.sms2grouppro.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.app.Loading;

public class ScheduledService extends IntentService {

    public ScheduledService() {
        super("My service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("debug", "Ring Rind !");

        Intent notificationIntent = new Intent(this, Loading.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent,0);

        int[] themeColors = getResources().getIntArray(R.array.themes_colors_primary);

        Notification builder = new NotificationCompat.Builder(this)
                .setCategory(Notification.CATEGORY_ALARM)
                .setContentTitle("Group Sms")
                .setContentText("Alarm notification")
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setLights(themeColors[9],1000,1000)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[] {500, 1000, 500})
                .build();

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, builder);
    }
}
