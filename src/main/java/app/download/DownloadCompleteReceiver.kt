/*
 * Handles three kinds of broadcast, chosen by the kind fixed at construction, and acts on an
 * untyped target whose type depends on that kind. For kind 0 the target is a SyncController:
 * registerConnectivityReceiver subscribes to connectivity broadcasts, and the first broadcast
 * received while connected queues a sync, then unregisters. Kind 1 forwards to a FragmentCallback.
 * Any other kind treats the target as MainActivity. When a download that activity is tracking
 * finishes successfully, it looks the file up in DownloadManager, clears its notification and
 * replaces the activity's current dialog with one offering to open the file.
 */
package app.download

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import androidx.core.app.NotificationManagerCompat
import studio.dorvafen.platform.MainActivity
import studio.dorvafen.platform.R
import app.update.DismissListener
import app.update.OpenDownloadListener
import ui.textfield.ClickListener

class DownloadCompleteReceiver : BroadcastReceiver {
    /**
     * The no-argument form leaves target null, so a kind-0 broadcast returns at the cast check
     * until a target is set.
     */
    constructor() {
        kind = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        // 0: connectivity change for a pending sync, 1: fragment callback, otherwise: finished download
        when (kind) {
            0 -> {
                val controller = target as SyncController? ?: return
                // A broadcast that arrives while still disconnected is ignored, and the receiver
                // stays registered for the next one.
                if (!controller.isConnected()) return
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.")
                }
                FirebaseMessaging.enqueueTaskWithDelaySeconds(controller, 0L)
                // The receiver unregisters itself after one sync. Clearing the target makes any
                // later broadcast stop at the null check above.
                controller.messaging.context.unregisterReceiver(this)
                target = null
            }
            1 -> (target as FragmentCallback).onReceive()
            else -> {
                if (intent.action != android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
                val downloadId = intent.getLongExtra(
                    android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L
                )
                // -1 is the default when the extra is absent, so any negative id means there is no
                // download to act on.
                if (downloadId < 0) return
                
                val activity = target as MainActivity
                
                // remove both checks and consumes the id, so a second broadcast for the same
                // download finds it gone and stops here. A finishing or destroyed activity gets no
                // dialog.
                if (!activity.downloadIds.remove(downloadId) || activity.isFinishing() || activity.isDestroyed) return

                val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
                val query = android.app.DownloadManager.Query().setFilterById(downloadId)
                // use closes the cursor on every path, including the early return when no row
                // matches the id. A null title falls back to the app name.
                val (status, fileName) = manager.query(query).use { cursor ->
                    if (!cursor.moveToFirst()) return
                    val statusColumn = cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS)
                    val status = cursor.getInt(statusColumn)
                    val titleColumn = cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TITLE)
                    val fileName = cursor.getString(titleColumn) ?: activity.getString(R.string.app_name)
                    status to fileName
                }
                // Failed, paused or pending downloads end here without any dialog.
                if (status != android.app.DownloadManager.STATUS_SUCCESSFUL) return

                val uri = manager.getUriForDownloadedFile(downloadId) ?: return
                val mime = manager.getMimeTypeForDownloadedFile(downloadId)

                val notifier = NotificationManagerCompat.from(activity)
                // Cancels the untagged notification whose id is the Long hash of the download id.
                notifier.cancel(null, downloadId.hashCode())

                activity.otherDialog?.run {
                    // The listener is cleared first, so dismissing the old dialog doesn't run its
                    // dismiss handler.
                    setOnDismissListener(null)
                    dismiss()
                }

                val layout = activity.getLayoutInflater().inflate(R.layout.download_complete_dialog, null)
                val newDialog = Dialog(activity)
                newDialog.setContentView(layout)
                newDialog.setCancelable(true)
                newDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                newDialog.setOnDismissListener(DismissListener(activity, 0))
                // Stored on the activity so the next completion can dismiss this dialog the same
                // way.
                activity.otherDialog = newDialog

                layout.findViewById<TextView>(R.id.download_complete_message).text = activity.getString(R.string.downloaded_format, fileName)
                layout.findViewById<TextView>(R.id.download_complete_open).setOnClickListener(OpenDownloadListener(newDialog, activity, uri, mime))
                layout.findViewById<TextView>(R.id.download_complete_later).setOnClickListener(ClickListener(1, newDialog))

                newDialog.show()

                // With a 24dp margin at density 2.0, margin is 48px and width is widthPixels minus
                // 96.
                val margin = (24 * activity.getResources().getDisplayMetrics().density).toInt()
                newDialog.window?.run {
                    setLayout(activity.getResources().getDisplayMetrics().widthPixels - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Selects the branch in onReceive and never changes after construction.
     */
    val kind: Int
    /**
     * Cast to SyncController, FragmentCallback or MainActivity according to kind. Kind 0 sets it
     * to null after its one sync.
     */
    var target: Any? = null

    /**
     * Only meant for kind 0, because it casts target to SyncController. It registers on the same
     * context that onReceive later unregisters from.
     */
    fun registerConnectivityReceiver() {
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Connectivity change received registered")
        }
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        (target as SyncController).messaging.context.registerReceiver(this, filter)
    }
}
