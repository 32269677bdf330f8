/*
 * Handles incoming Firebase Cloud Messaging messages by logging their contents and posting a
 * system notification that opens PassbookActivity. Every message, whatever its payload, produces a
 * notification built from the data entry "message". All notifications share one fixed id, so a new
 * one replaces the one before instead of stacking.
 */
package net.calroza.metrobel.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.calroza.metrobel.PassbookActivity;
import net.calroza.metrobel.R;

public class FirebaseMessagingServiceImpl extends FirebaseMessagingService {

    private static final String TAG_LOG = FirebaseMessagingServiceImpl.class.getSimpleName();
    /**
     * Reused for every notification posted here, so each manager.notify call replaces the previous
     * notification.
     */
    public static final int     NOTIFICATION_ID = 237;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG_LOG, "From: " + remoteMessage.getFrom());

        // Both log blocks are diagnostics only. The notification below is built even when the data
        // payload is empty.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG_LOG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG_LOG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        Map<String, String> data = remoteMessage.getData();
        // When the data has no "message" key the text is null, and the notification is posted
        // without content text.
        createNotification(data.get("message"));
    }

    private void createNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, PassbookActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing PassbookActivity to the front and drops
        // activities above it, instead of starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = null;

        // FLAG_IMMUTABLE exists only from API 23 (M), so older releases get FLAG_UPDATE_CURRENT
        // alone. Newer Android versions require the mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification rather than creating a new one each time.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel id comes from resources. Only content text is set, with no title.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.icon_transparent)
                .setColor(getResources().getColor(R.color.blue_tenmas))
                .setContentText(text)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
