package app.update;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

// The app's notification channels, created in the "portal" group.
public abstract class ChannelSetup {
    /**
     * Arrays.asList is fixed-size, so entries can be replaced but not added or removed. The system
     * keys channels by id, so a changed id creates a new channel.
     */
    public static final List<NotificationChannelSpec> CHANNELS = Arrays.asList(
        new NotificationChannelSpec("mentions", 2131755055, NotificationManager.IMPORTANCE_HIGH),
        new NotificationChannelSpec("comments", 2131755051, NotificationManager.IMPORTANCE_DEFAULT),
        new NotificationChannelSpec("tasks", 2131755057, NotificationManager.IMPORTANCE_DEFAULT),
        new NotificationChannelSpec("docs", 2131755052, NotificationManager.IMPORTANCE_LOW),
        new NotificationChannelSpec("downloads", 2131755053, NotificationManager.IMPORTANCE_DEFAULT),
        new NotificationChannelSpec("other", 2131755056, NotificationManager.IMPORTANCE_LOW)
    );

    public static void createNotificationChannels(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // The group is created before the channels that reference it. Creating a channel with an
        // existing id again does not add a duplicate.
        nm.createNotificationChannelGroup(new NotificationChannelGroup("portal", context.getString(2131755054)));
        for (NotificationChannelSpec spec : CHANNELS) {
            NotificationChannel c = new NotificationChannel(spec.id, context.getString(spec.title), spec.importance);
            c.setGroup("portal");
            nm.createNotificationChannel(c);
        }
    }
}
