/*
 * Holds a context and posts one tappable notification per call. It wraps the caller's intent in a
 * PendingIntent, builds the notification with NotificationCompat and hands it to
 * NotificationManagerCompat.
 */
package com.veltazo.android.uitls;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veltazo.android.R;

/**
 * Posts the app's notifications on the channel that MainApplication creates.
 */
public class NotificationUtil {
    /**
     * Must equal the id the channel is created under. Start and AppStartTest look the channel up
     * by the same string.
     */
    private static final String CHANNEL_ID = "150419";
    private final Context context;

    public NotificationUtil(Context context) {
        this.context = context;
    }

    /**
     * A tap starts the given activity intent. The caller checks POST_NOTIFICATIONS first.
     */
    @SuppressWarnings("MissingPermission")
    public void showClickableNotification(int notifyId, String title, String body, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT makes a later call with the same requestCode and an equal intent
        // replace the earlier PendingIntent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting again with the same notifyId replaces the earlier notification.
        NotificationManagerCompat.from(context).notify(notifyId, builder.build());
    }
}
