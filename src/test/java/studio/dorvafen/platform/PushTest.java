/*
 * Robolectric tests of PushService and the push token flow. Messages reach PushService as
 * FirebaseMessagingService intents whose extras are the message fields. The posted notifications,
 * channels and content intents are then read back from the NotificationManager shadow. Token
 * uploads are checked on a PortalServer's tokenUploads list, and the sync test drives connectivity
 * through the NetworkInfo shadow and the connectivity broadcast.
 */
package studio.dorvafen.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import portal.PortalServer;

// Push permission, token, messages, channels and the connectivity-triggered sync.
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    // Delivers the extras to PushService as the push stand-in does.
    private void deliver(Bundle extras) {
        // The explicit class sends the messaging action straight to PushService, with the extras
        // as the message fields.
        Intent intent = new Intent(FirebaseMessagingService.ACTION).setClass(app, PushService.class).putExtras(extras);
        // The assertions right after each call need the work done by the time startCommand
        // returns.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    private static Bundle message(String... pairs) {
        Bundle bundle = new Bundle();
        // Arguments are key, value pairs, so message("kind", "x") stores one entry; an odd count
        // throws on the last key's missing value.
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    @Test
    public void aMessageIsPostedOnTheChannelOfItsKindAndOpensItsLink() {
        Portal.allowNotifications();
        app.getSharedPreferences("portal", Context.MODE_PRIVATE).edit().putString("host", "portal.acme-alt.example").commit();
        deliver(message("title", "Ann mentioned you", "notification.title", "Payload", "body", "Look",
            "kind", "task.mentioned", "href", "/tasks/7"));
        // Notifications are keyed by the href's hashCode, so a later message with the same href
        // uses the same id.
        Notification posted = shadowOf(notifications).getNotification("/tasks/7".hashCode());
        // The kind picks the channel, and the title and body fields win over the
        // notification.title payload field.
        assertEquals("mentions", posted.getChannelId());
        assertEquals("Ann mentioned you", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Look", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping opens MainActivity with the href made absolute over https on the saved host.
        assertEquals("https://portal.acme-alt.example/tasks/7", opens.getDataString());
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // After one post all six channels exist, each in the portal group, with mentions at high
        // importance.
        assertEquals(6, notifications.getNotificationChannels().size());
        for (android.app.NotificationChannel channel : notifications.getNotificationChannels()) {
            assertEquals("portal", channel.getGroup());
        }
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("mentions").getImportance());
    }

    @Test
    public void missingFieldsFallBackToThePayloadThenTheDefaults() {
        Portal.allowNotifications();
        deliver(message("notification.title", "Payload title", "notification.body", "Payload body"));
        // Without an href the notification uses the dashboard path, and without a kind it uses the
        // other channel.
        Notification posted = shadowOf(notifications).getNotification("/dashboard".hashCode());
        assertEquals("other", posted.getChannelId());
        assertEquals("Payload title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Payload body", posted.extras.getString(Notification.EXTRA_TEXT));

        // Each pair maps a kind to its channel. With no title or body fields, the title falls back
        // to the app name and the text to an empty string.
        String[][] kinds = {{"doc.commented", "comments"}, {"task.created", "tasks"}, {"doc.shared", "docs"}};
        for (String[] kind : kinds) {
            deliver(message("kind", kind[0], "href", "/" + kind[0]));
            posted = shadowOf(notifications).getNotification(("/" + kind[0]).hashCode());
            assertEquals(kind[1], posted.getChannelId());
            assertEquals(app.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("", posted.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void withoutThePermissionNothingIsPosted() {
        deliver(message("title", "Hello", "href", "/x"));
        // Without the permission neither notifications nor channels are created.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(notifications.getNotificationChannels().isEmpty());
    }

    @Test
    public void grantingThePermissionSendsTheTokenToThePortal() throws Exception {
        try (PortalServer portal = new PortalServer()) {
            Portal.online(true);
            MainActivity activity = Portal.launch(null).get();
            // The launch first asks for the notification permission as an activity for result.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
            assertTrue(Portal.await(() -> Portal.loadedUrl(activity) != null));
            // The cookie set for the default host is the session sent with the upload.
            CookieManager.getInstance().setCookie("https://portal.acme.example", "session=abc");
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            // The result is fed back as granted, and idling lets the grant handling run on the
            // main looper.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.POST_NOTIFICATIONS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Portal.await(() -> !portal.tokenUploads.isEmpty()));
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            // An upload is recorded as the cookie, a bar, then the JSON body with the token and
            // the android platform.
            assertEquals("session=abc|{\"token\":\"" + token + "\",\"platform\":\"android\"}", portal.tokenUploads.get(0));
            // Granting also creates the downloads channel.
            assertNotNull(notifications.getNotificationChannel("downloads"));
        }
    }

    @Test
    public void aNewTokenReachesThePortal() throws Exception {
        try (PortalServer portal = new PortalServer()) {
            app.getSharedPreferences("portal", Context.MODE_PRIVATE).edit().putString("host", "portal.acme.example").commit();
            // A message carrying a token extra is taken as a new token and uploaded to the saved
            // host.
            deliver(message("token", "new-token"));
            assertTrue(Portal.await(() -> !portal.tokenUploads.isEmpty()));
            assertTrue(portal.tokenUploads.get(0).endsWith("{\"token\":\"new-token\",\"platform\":\"android\"}"));
        }
    }

    @Test
    public void offlineTheSyncWaitsForAConnectionThenRunsOnce() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // This test sets the older NetworkInfo state rather than the capabilities Portal.online
        // sets.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        shadowOf(Looper.getMainLooper()).idle();
        // While disconnected the token task stays incomplete and one receiver waits for the
        // connectivity broadcast.
        assertFalse(token.isComplete());
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once connected, the broadcast completes the token task and the receiver unregisters, so
        // the sync runs once.
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(token.isSuccessful());
        assertTrue(shadowOf(app).getReceiversForIntent(change).isEmpty());
    }
}
