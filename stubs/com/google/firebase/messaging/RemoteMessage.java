// Stand-in for a Firebase Cloud Messaging message (the push service can't be had here): its extras
// hold the data fields as strings, and the notification payload under the keys of
// NotificationParams.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class RemoteMessage {
    public final Bundle bundle;
    public Notification notification;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    // The data fields: every string extra outside the notification payload.
    public Map<String, String> getData() {
        if (data == null) {
            data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!key.startsWith(NotificationParams.NOTIFICATION_PREFIX) && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    // The notification payload.
    public static final class Notification {
        public final String title;
        public final String body;

        public Notification(NotificationParams params) {
            title = params.getString("title");
            body = params.getString("body");
        }
    }
}
