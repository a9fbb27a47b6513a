/*
 * Defines the notification channels as a fixed list of specs and registers them with the system.
 * createNotificationChannels creates the group first. It then turns each spec into a
 * NotificationChannel, resolving the title from its string resource at call time and setting the
 * channel's group to that same group id.
 */
package app.update;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import studio.dorvafen.platform.R;

// The app's notification channels, created in the "portal" group.
public abstract class ChannelSetup {
    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed;
     * list order is the order in which channels are registered.
     */
    public static final List<NotificationChannelSpec> CHANNELS = Arrays.asList(
        new NotificationChannelSpec("mentions", R.string.channel_mentions, NotificationManager.IMPORTANCE_HIGH),
        new NotificationChannelSpec("comments", R.string.channel_comments, NotificationManager.IMPORTANCE_DEFAULT),
        new NotificationChannelSpec("tasks", R.string.channel_tasks, NotificationManager.IMPORTANCE_DEFAULT),
        new NotificationChannelSpec("docs", R.string.channel_docs, NotificationManager.IMPORTANCE_LOW),
        new NotificationChannelSpec("downloads", R.string.channel_downloads, NotificationManager.IMPORTANCE_DEFAULT),
        new NotificationChannelSpec("other", R.string.channel_other, NotificationManager.IMPORTANCE_LOW)
    );

    public static void createNotificationChannels(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannelGroup(new NotificationChannelGroup("portal", context.getString(R.string.channel_group)));
        for (NotificationChannelSpec spec : CHANNELS) {
            NotificationChannel c = new NotificationChannel(spec.id, context.getString(spec.title), spec.importance);
            c.setGroup("portal");
            nm.createNotificationChannel(c);
        }
    }
}
