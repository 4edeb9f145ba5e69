package com.valvitec.tv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Objects;

/**
 * Runs as a foreground service backed by an ongoing notification. When the notification is tapped,
 * it opens MainActivity. onCreate registers a low-importance channel where the platform has
 * channels, builds the notification and promotes the service to the foreground with it. Binding is
 * not offered, and every start request answers START_STICKY.
 */
public final class PlaybackService extends Service {
    private final String CHANNEL_ID = "valvitec_playback";
    private final int NOTIFICATION_ID = 1;

    /**
     * Returning null means no client can bind to this service.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26 (O). The builder below reuses the same
        // CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.CHANNEL_ID, "valvitec", NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not add a second one.
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Mutability must be declared on API 31 and later.
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Both branches build the same ongoing notification. Only API 26 and later pass the
        // channel id, and older releases use the builder without a channel.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, this.CHANNEL_ID).setContentTitle("valvitec").setSmallIcon(android.R.drawable.ic_media_play).setContentIntent(intent).setOngoing(true).build() : new Notification.Builder(this).setContentTitle("valvitec").setSmallIcon(android.R.drawable.ic_media_play).setContentIntent(intent).setOngoing(true).build();
        Objects.requireNonNull(notification);
        // NOTIFICATION_ID is 1 because startForeground does not accept an id of 0.
        startForeground(this.NOTIFICATION_ID, notification);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it.
        return START_STICKY;
    }
}
