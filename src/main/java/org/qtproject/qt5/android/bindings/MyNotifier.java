/*
 * Schedules a one-off local notification. The notification details go as extras into an Intent
 * aimed at MyNotifierReceiver, and AlarmManager broadcasts it after a delay in milliseconds. The
 * notification id is the PendingIntent request code, so scheduling again with the same id replaces
 * the pending alarm, and cancelNotification finds it by id alone.
 */
package org.qtproject.qt5.android.bindings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyNotifier
{
    /**
     * pDelay is added to the current wall-clock time under RTC, which does not wake a sleeping
     * device. For example, a pDelay of 3600000 fires about an hour later. Any exception is printed
     * and swallowed.
     */
    public static void notify(Context context, int notifIdInt, String channelNameStr, String titleStr, String messageStr, boolean soundOn, int pDelay)
    {
        try
        {
            Intent notifyIntent = new Intent(context, MyNotifierReceiver.class);
            notifyIntent.putExtra("notificationId", notifIdInt);
            notifyIntent.putExtra("channelName", channelNameStr);
            notifyIntent.putExtra("title", titleStr);
            notifyIntent.putExtra("message", messageStr);
            notifyIntent.putExtra("soundOn", soundOn);

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Log.d("TriPeaks Solitaire Mobile: Android", "MyNotifier-notify-setUpAlarm" + titleStr + " " + messageStr + " " + pDelay);
            // From API 31 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE.
            // FLAG_UPDATE_CURRENT swaps in the new extras when an intent with the same id already
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + pDelay,PendingIntent.getBroadcast(context, notifIdInt, notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));}
            else {alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + pDelay,PendingIntent.getBroadcast(context, notifIdInt, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a matching PendingIntent (same receiver and request code; extras do not take part
     * in matching), then cancels both the PendingIntent and the alarm that holds it.
     */
    public static void cancelNotification(Context context, int notifIdInt)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent notifyIntent = new Intent(context, MyNotifierReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {pendingIntent = PendingIntent.getBroadcast(context, notifIdInt, notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);}
        else {pendingIntent = PendingIntent.getBroadcast(context, notifIdInt, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);}

        pendingIntent.cancel();

        alarmManager.cancel(pendingIntent);
    }
}
