/*
 * Builds and posts a notification from the broadcast intent's title, message, channelName,
 * notificationId and soundOn extras. Tapping the notification opens the app's launch activity and
 * removes the notification.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.renvivia.tripeakssolitairemobile.R;

public class MyNotifierReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationChannel mChannel;
        Notification.Builder notificationBuilder;
        Notification notification;
        NotificationManager notificationManager;
        PendingIntent pendingIntent;
        Intent launcherIntent;
        // The launch intent of the app's own package becomes the notification's tap action.
        launcherIntent = context.getPackageManager().getLaunchIntentForPackage("com.renvivia.tripeakssolitairemobile");
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // From Android 12 a PendingIntent has to declare its mutability, so FLAG_IMMUTABLE is
        // added there. FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
        // request code 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 12, 31
            pendingIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //26
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id is the notificationId extra as text, defaulting to "0". Creating a
            // channel that already exists does not add a second one.
            mChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), importance);
            notificationManager.createNotificationChannel(mChannel);
            notificationBuilder = new Notification.Builder(context, mChannel.getId());
        }
        else
        notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.mipmap.notification_small_icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setColor(Color.DKGRAY)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Sound is on unless the sender passes soundOn=false; from Android 8 the channel's own
        // settings decide the sound instead of setSound.
        if (intent.getBooleanExtra("soundOn", true))
        {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        notification= notificationBuilder.build();
        // The fixed id 0 makes each new notification replace the previous one, whatever
        // notificationId the intent carried.
        notificationManager.notify(0, notification);
    }
}
