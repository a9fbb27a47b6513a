package app.download

import android.content.Context
import android.net.ConnectivityManager
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The push token sync: it runs at once when a connection is up; until then the connectivity
 * receiver (DownloadCompleteReceiver kind 0) waits and starts it through
 * FirebaseMessaging.enqueueTaskWithDelaySeconds.
 */
class SyncController(@JvmField val messaging: FirebaseMessaging) : Runnable {
    fun isConnected(): Boolean {
        val manager = messaging.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    override fun run() {
        if (isConnected()) messaging.sync() else DownloadCompleteReceiver(0, this).registerConnectivityReceiver()
    }
}
