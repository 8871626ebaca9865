/*
 * Android creates the service and onCreate gives it a BA. Every start command then builds the
 * notification and calls startForeground, and onDestroy removes the notification when the page
 * stops the service.
 */
package com.syverel.rsplay;

import anywheresoftware.b4a.BA;

/**
 * Keeps the app alive while audio plays in the background: the page starts this service when it
 * leaves the foreground while playing and stops it when it comes back. It runs as a foreground
 * service (type mediaPlayback) with an ongoing notification that opens the app.
 */
public class helper extends android.app.Service {
    public static Class<?> getObject() {
        return helper.class;
    }

    public static BA processBA;
    public anywheresoftware.b4a.keywords.Common __c = null;
    public static final String CHANNEL_ID = "rsplay_playback";
    public static final int NOTIFICATION_ID = 1;

    public static String _process_globals() throws Exception {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills the shared application context only if nothing has set it yet.
        if (BA.applicationContext == null) {
            BA.applicationContext = getApplication();
        }
        processBA = new BA(this, this, "com.syverel.rsplay.helper");
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        _service_start();
        // Not sticky: if the system kills the process, the service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    /** Goes to the foreground with the playback notification. */
    public void _service_start() {
        android.app.Notification n = _createnotification();
        // From API 29 the media playback type is passed explicitly; older versions take no type.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, n, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, n);
        }
    }

    private android.app.Notification _createnotification() {
        android.app.NotificationManager nm =
                (android.app.NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The app's label serves as both the notification title and the channel name.
        String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        android.app.Notification.Builder b;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // The channel is created only once; IMPORTANCE_LOW shows the notification without
            // sound.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ID, title,
                        android.app.NotificationManager.IMPORTANCE_LOW));
            }
            b = new android.app.Notification.Builder(this, CHANNEL_ID);
        } else {
            b = new android.app.Notification.Builder(this);
        }
        android.content.Intent open = new android.content.Intent(this, main.class);
        // These flags bring an existing main activity forward instead of stacking a new one on
        // top.
        open.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
        // updates an existing PendingIntent with this intent.
        android.app.PendingIntent pi = android.app.PendingIntent.getActivity(this, 0, open,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        return b.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText("Playing")
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public android.os.IBinder onBind(android.content.Intent intent) {
        return null;
    }
}
