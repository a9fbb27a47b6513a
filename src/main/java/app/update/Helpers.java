package app.update;

import android.app.Notification;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import studio.dorvafen.platform.R;

public final class Helpers {
    // Posts the in-progress notification of a download: channel "downloads", id
    // downloadId.hashCode(), the file name in its text. DownloadCompleteReceiver cancels it.
    public static void showDownloadNotification(Context context, long downloadId, String fileName) {
        ChannelSetup.createNotificationChannels(context);
        Notification notification = new NotificationCompat.Builder(context, "downloads")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.downloading))
            .setContentText(fileName)
            .setProgress(0, 0, true)
            .setOngoing(true)
            .build();
        NotificationManagerCompat.from(context).notify(Long.hashCode(downloadId), notification);
    }

    // Whether the field takes typed text.
    public static boolean isEditable(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }
}
