/*
 * Turns each incoming Firebase data message into a high-priority notification. The "title",
 * "message" and "tickerText" data fields fill a custom small layout, and the title and message are
 * also set as the standard content text. Tapping the notification opens MainActivity and removes
 * the notification. On Android O and later the "channel-01" channel is created first and the
 * builder is tied to it. Every notification takes a new id from NotificationID, so a new message
 * is added beside earlier ones instead of replacing them.
 */
package com.alvomex.sattazon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Fields read below with get are null when the message lacks them.
        Log.d("remoteMessage.getData()",remoteMessage.getData()+"");

        RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_small);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP: if MainActivity is already in the task, the activities above it are cleared
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification shares this intent under request code 0, so it must not be one-shot:
        // each of them opens the app.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // runs for every message.
            NotificationChannel mChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(this,"channel-01");
        }else{
            // Before Android O notifications have no channels, so the builder takes no channel id.
            notificationBuilder = new NotificationCompat.Builder(this);

        }
        notificationBuilder.setContentTitle(remoteMessage.getData().get("title"));
        notificationBuilder.setContentText(remoteMessage.getData().get("message"));

        remote.setTextViewText(R.id.mrk,remoteMessage.getData().get("title"));
        remote.setTextViewText(R.id.nom,remoteMessage.getData().get("message"));
        // tickerText appears only in the custom layout's tim view, not in the standard content.
        remote.setTextViewText(R.id.tim, remoteMessage.getData().get("tickerText"));

        notificationBuilder.setCustomContentView(remote);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(soundUri);
        // DEFAULT_ALL asks for the default sound, vibration and lights along with the sound set
        // above.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentIntent(pendingIntent);
        // Ids run 1, 2, 3 and so on for the life of the process.
        notificationManager.notify(
                NotificationID.getID(),
                notificationBuilder.build()
        );
    }

    /**
     * Process-wide id counter starting at 0, so the first getID returns 1. AtomicInteger gives
     * concurrent callers distinct values, and the count starts over when the process restarts.
     */
    public static class NotificationID {
        private static final AtomicInteger c = new AtomicInteger(0);
        public static int getID() {
            return c.incrementAndGet();
        }
    }

}
