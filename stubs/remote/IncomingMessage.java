// Stand-in for a Firebase Cloud Messaging message (the push service can't be had here): its extras
// hold the data fields as strings, and the notification payload under the keys of BundleUtils.
package remote;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

import params.BundleUtils;

public final class IncomingMessage {
    public final Bundle bundle;
    public MessageData notification;
    private Map<String, String> data;

    public IncomingMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    // The data fields: every string extra outside the notification payload.
    public Map<String, String> getDataMap() {
        if (data == null) {
            data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!key.startsWith(BundleUtils.NOTIFICATION_PREFIX) && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }
}
