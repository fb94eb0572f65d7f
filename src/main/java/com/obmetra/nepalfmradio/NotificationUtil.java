package com.obmetra.nepalfmradio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {

    // The id of the notification, used both to show and to cancel it.
    public static final int MY_NOTIFICATION_ID=100;

    /**
     * Posts one ongoing notification that reopens the player activity passed as context with the
     * station id and fromNotif set to true.
     */
    public static void showNotification(Context context,String title,String stationName,String address,int stid) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(stationName)
                .setContentText(context.getText(R.string.app_name)+", "+address);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, context.getClass());
        resultIntent.putExtra("stationID",stid);
        resultIntent.putExtra("fromNotif",true);
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this station's.
        PendingIntent contentIntent =  PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Ongoing keeps the notification from being swiped away, so it stays until
        // cancelNotification.
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(false);

        // Build the notification and notifies it using notification manager.
        mNotificationManager.notify(MY_NOTIFICATION_ID,mBuilder.getNotification());
    }

    /**
     * Cancels the notification.
     *
     * @param ctx the context
     * @param notifyId the notify id
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by MY_NOTIFICATION_ID, the only id showNotification posts.
        nMgr.cancel(MY_NOTIFICATION_ID);
    }
}
