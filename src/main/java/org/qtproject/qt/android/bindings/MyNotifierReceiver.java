/*
 * Receives the broadcast scheduled by MyNotifier and posts the notification it describes; tapping
 * the notification opens the app's launch activity. Each broadcast creates a channel whose id is
 * the notification id: default importance with the notification sound when soundOn is true, low
 * importance otherwise.
 */
package org.qtproject.qt.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

public class MyNotifierReceiver extends BroadcastReceiver
{
    /**
     * Any exception is printed and swallowed, and no notification is shown. One such case is the
     * null launch intent returned when the named package is not installed.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage("com.renvivia.tripeakssolitairemobile");
            notificationIntent.addCategory("android.intent.category.LAUNCHER");

            PendingIntent intentBack;
            // Request code 0 is used for every notification, so all of them share one content
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it each time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {intentBack = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);}
            else {intentBack = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);}

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = null;
            // soundOn defaults to true when the extra is missing. A channel keeps its sound and
            // importance after it is first created, so a later soundOn value for an id already
            // used does not change that channel.
            if(intent.getBooleanExtra("soundOn", true))
            {
                // A missing notificationId falls back to 0, which gives the channel id "0".
                channel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_DEFAULT);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            }
            else
            {
                channel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_LOW);
            }

            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, channel.getId());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), l3.a_2.a)).setSmallIcon(l3.a_2.a)
                    .setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("message"))
                    .setColor(Color.GREEN).setContentIntent(intentBack).setAutoCancel(true);

            Log.d("TriPeaks Solitaire Mobile: Android", "onReceive() "+intent.getStringExtra("message")+" "+intent.getStringExtra("title"));
            // Always posts with id 0, so each new notification replaces the one being shown,
            // whatever notificationId was passed; that id only selects the channel and the alarm.
            notificationManager.notify(0, builder.build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
}
