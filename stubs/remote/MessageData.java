// Stand-in for the notification payload of a Firebase Cloud Messaging message (the push service
// can't be had here).
package remote;

import params.BundleUtils;

public final class MessageData {
    public final String title;
    public final String body;

    public MessageData(BundleUtils params) {
        title = params.getString("title");
        body = params.getString("body");
    }
}
