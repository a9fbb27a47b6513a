/*
 * Turns incoming push messages into tappable notifications and keeps the server host used for
 * their deep links. onCreate loads the host from preferences into HostConfig; onMessageReceived
 * takes title, body, kind and href from the data payload, falling back to the notification
 * payload, then picks a channel from kind and posts a notification whose tap opens MainActivity at
 * the host plus href. New tokens are handed to TokenUploader.
 */
package studio.dorvafen.platform;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;

import app.update.ChannelSetup;
import app.update.HostConfig;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public final class PushService extends FirebaseMessagingService {

    public static final int RESERVED;

    static {
        RESERVED = 0;
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Data-payload values win; the notification payload is consulted only when a key is
        // missing.
        String title = message.getData().get("title");
        String notifBody = null;
        if (title == null) {
            // Build the notification payload from the bundle on first use
            if (message.notification == null) {
                Bundle bundle = message.bundle;
                if (NotificationParams.isNotification(bundle)) {
                    // Stores the parsed notification on the message, so the body lookup below
                    // reuses it instead of parsing the bundle again.
                    message.notification = new RemoteMessage.Notification(new NotificationParams(bundle));
                }
            }
            RemoteMessage.Notification notificationData = message.notification;
            if (notificationData != null) {
                title = notificationData.title;
            } else {
                title = null;
            }
        }
        String body = message.getData().get("body");
        if (body == null) {
            if (message.notification == null) {
                Bundle bundle = message.bundle;
                if (NotificationParams.isNotification(bundle)) {
                    message.notification = new RemoteMessage.Notification(new NotificationParams(bundle));
                }
            }
            RemoteMessage.Notification notificationData = message.notification;
            if (notificationData != null) {
                notifBody = notificationData.body;
            }
            // A missing body becomes an empty string, whereas a missing title stays null until the
            // app name fills it in.
            body = notifBody != null ? notifBody : "";
        }

        // Without the notification permission the message is dropped after parsing and nothing is
        // posted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ChannelSetup.createNotificationChannels(this);

        String kind = message.getData().get("kind");
        String channelId = "other";
        if (kind != null) {
            // Suffixes are tested before prefixes, so a kind such as task.mentioned lands in
            // mentions, not tasks; unknown or absent kinds stay on other.
            if (kind.endsWith(".mentioned")) {
                channelId = "mentions";
            } else if (kind.endsWith(".commented")) {
                channelId = "comments";
            } else if (kind.startsWith("task.")) {
                channelId = "tasks";
            } else if (kind.startsWith("doc.")) {
                channelId = "docs";
            }
        }

        String href = message.getData().get("href");
        if (href == null) href = "/dashboard";

        String deepLink = "https://" + HostConfig.host + href;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink), this, MainActivity.class);
        int piFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // Using the href hash as request code gives one PendingIntent per link;
        // FLAG_UPDATE_CURRENT refreshes an existing one with this intent.
        PendingIntent pi = PendingIntent.getActivity(this, href.hashCode(), intent, piFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setGroup("portal");
        if (title == null) {
            title = getString(R.string.app_name);
        }
        builder.setContentTitle(title);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(body);
        builder.setStyle(bigStyle);
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        NotificationManagerCompat notifier = NotificationManagerCompat.from(this);
        // The same hash is the notification id, so a new message for the same href replaces the
        // earlier notification instead of adding another.
        notifier.notify(href.hashCode(), notification);
    }

    @Override
    public final void onNewToken(String token) {
        tokens.TokenUploader.upload(token);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("portal", Context.MODE_PRIVATE);
        String host = prefs.getString("host", "portal-host.example");
        // The default also covers a null stored value, so HostConfig.host is non-null once
        // onCreate has run.
        HostConfig.host = host != null ? host : "portal-host.example";
    }
}
