// Stand-in for Firebase Cloud Messaging's message parameters (the push service can't be had here):
// the notification payload sits in the extras under "notification.title" and "notification.body".
package com.google.firebase.messaging;

import android.os.Bundle;

public final class NotificationParams {
    public static final String NOTIFICATION_PREFIX = "notification.";

    private final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public static boolean isNotification(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) return true;
        }
        return false;
    }

    public String getString(String name) {
        return bundle.getString(NOTIFICATION_PREFIX + name);
    }
}
