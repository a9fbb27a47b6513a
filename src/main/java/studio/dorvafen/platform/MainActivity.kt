/*
 * Hosts a single-screen WebView shell for a portal whose host name is read from private
 * preferences, and adds a download receiver, push token setup, pull-to-refresh and a left-edge
 * gesture strip around it. onCreate wires everything and then either loads the dashboard in a
 * coroutine or restores the saved WebView state. Helper objects built with this activity receive
 * it as a reference, and the public methods and @JvmField fields are the state they share:
 * loadState, errorType, httpStatus, refreshEnabled and the update dialog fields. The update flow
 * runs from requestInstallPermission through setDownloadProgress, with showUpdateFailed and
 * installApk as its other outcomes, and installing blocks a second run. URLs that arrive through
 * intents load only if isTrustedUrl accepts them.
 */
package studio.dorvafen.platform

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.update.ChannelSetup
import app.update.DashboardLoader
import app.update.DashboardReloader
import app.update.DownloadListener
import app.update.ErrorType
import app.update.Helpers
import app.update.HostBridge
import app.update.HostConfig
import app.update.InstallRequest
import app.update.LoadState
import app.update.LoadTimeoutTask
import app.update.PortalChromeClient
import app.update.PortalWebViewClient
import app.update.ProgressSink
import app.update.ReserveState
import app.update.TokenListener
import app.update.UpdateInstaller
import app.update.UpdatePromptDialog
import app.update.WebViewBackCallback
import databinding.ActivityBinding
import app.download.DownloadCompleteReceiver

class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityBinding
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null
    @JvmField var errorType: ErrorType? = null
    /**
     * updateErrorView reads this only for SERVER and MAINTENANCE errors; while it is null those
     * errors show no detail line.
     */
    @JvmField var httpStatus: Int? = null
    var pageLoaded = false
    @JvmField var errorShown = false
    /**
     * onResume shows the OFFLINE error only while this is false.
     */
    @JvmField var offlineShown = false
    var notificationPermissionRequested = false
    /**
     * While this is non-null, onResume does not start another update prompt. setDownloadProgress
     * and showUpdateFailed do nothing when it is null, and onDestroy dismisses it.
     */
    var updateDialog: Dialog? = null
    /**
     * Set when the install-source permission must be granted first, and cleared again if the
     * settings screen cannot be opened.
     */
    var pendingInstall: InstallRequest? = null
    /**
     * Set before UpdateInstaller starts; it makes requestInstallPermission return early and
     * suppresses the update prompt in onResume.
     */
    var installing = false
    /**
     * Consumed by the next onResume, which then skips the offline check and dashboard reload once;
     * the update prompt check still runs.
     */
    @JvmField var skipNextResume = false
    var otherDialog: Dialog? = null
    /**
     * Holds the DownloadManager IDs in enqueue order; the set ignores a duplicate ID.
     */
    val downloadIds = LinkedHashSet<Long>()
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    var downloadReceiver: DownloadCompleteReceiver? = null
    var reserveState: ReserveState? = null

    /**
     * A single shared instance, so setLoadState's removeCallbacks can cancel the pending timeout
     * before it reposts it.
     */
    val loadTimeoutTask = LoadTimeoutTask(this, 0)

    /**
     * The launchers are registered in field initializers, which run before the activity is
     * started, as the Activity Result API requires.
     */
    val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ProgressSink(this, 0))

    val installPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ProgressSink(this, 1))

    @JvmField val fileChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ProgressSink(this, 2))

    /**
     * Gates both the refresh layout's enabled state in setLoadState and the scroll-up check in
     * onCreate. Changing it has no effect on isEnabled until setLoadState is called again.
     */
    var refreshEnabled = true
    @JvmField var pendingCount = 0
    @JvmField var redirectChecked = false
    /**
     * Starts as LOADING; setLoadState keeps this field and the visible views in step.
     */
    @JvmField var loadState = LoadState.LOADING

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash screen before the activity is created
        val splash = installSplashScreen()

        super.onCreate(savedInstanceState)

        // Falls back to the default host when the key is missing, and the Elvis operator also
        // covers a null returned by the platform call.
        HostConfig.host = applicationContext.getSharedPreferences("portal", Context.MODE_PRIVATE)
            .getString("host", "portal.acme.example") ?: "portal.acme.example"

        // Receives DownloadManager completion broadcasts
        val completeReceiver = DownloadCompleteReceiver(2, this)
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The flag overload with RECEIVER_EXPORTED is used from API 33 on; older versions get the
        // same call with flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(completeReceiver, filter, null, null, RECEIVER_EXPORTED)
        } else {
            registerReceiver(completeReceiver, filter, null, null, 0)
        }
        downloadReceiver = completeReceiver

        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Android 13+: push setup waits until the notification permission is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (granted) {
                registerPushToken()
            } else if (!notificationPermissionRequested) {
                notificationPermissionRequested = true
                notificationPermissionLauncher.launch(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            }
        } else {
            registerPushToken()
        }

        // The splash screen stays visible for as long as this condition returns true; it is
        // checked before each draw.
        splash.setKeepOnScreenCondition(ProgressSink<Any>(this, 3))

        // This is a separate instance from loadTimeoutTask. It runs once when the UI queue reaches
        // it, and setLoadState's removeCallbacks does not cancel it.
        binding.root.post(LoadTimeoutTask(this, 1))

        WebView.setWebContentsDebuggingEnabled(false)

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Applies to this WebView only; first-party cookies are still accepted through
            // setAcceptCookie.
            setAcceptThirdPartyCookies(binding.webView, false)
        }

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = false
            loadWithOverviewMode = false
            mediaPlaybackRequiresUserGesture = false
            cacheMode = WebSettings.LOAD_DEFAULT
            // The suffix is appended, so the WebView's default agent string is kept in front of
            // it.
            userAgentString += " AcmePortalApp/1.1.0"
        }

        binding.webView.setBackgroundColor(getColor(R.color.splash_background))
        setLoadState(LoadState.LOADING)
        binding.webView.webViewClient = PortalWebViewClient(this)
        binding.webView.webChromeClient = PortalChromeClient(this)
        binding.webView.setDownloadListener(DownloadListener(this))

        binding.refreshLayout.setOnRefreshListener { binding.webView.reload() }
        // Returning true tells the layout that the child can still scroll up, so a pull starts a
        // refresh only when the page is at scrollY 0 and refreshEnabled is true.
        binding.refreshLayout.setOnChildScrollUpCallback { _, _ ->
            binding.webView.scrollY > 0 || !refreshEnabled
        }
        // Pages reach HostBridge as window.FallenHost; on API 17 and later only its
        // @JavascriptInterface methods are visible.
        binding.webView.addJavascriptInterface(HostBridge(this), "FallenHost")
        binding.openButton.setOnClickListener {
            openExternalUrl(HostConfig.baseUrl)
        }
        binding.retryButton.setOnClickListener { binding.webView.reload() }
        // The callback is registered with this activity as its lifecycle owner, so the dispatcher
        // drops it on destroy.
        onBackPressedDispatcher.addCallback(this, WebViewBackCallback(this))

        // Keep a strip of the left edge free from the system back gesture
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val rootView = binding.root
            // If layout is already done, the rect is set now. Otherwise it is recomputed on every
            // layout change, so it follows later height changes.
            if (rootView.isLaidOut && !rootView.isLayoutRequested) {
                rootView.systemGestureExclusionRects = listOf(drawerEdgeRect(rootView))
            } else {
                rootView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                    v.systemGestureExclusionRects = listOf(drawerEdgeRect(v))
                }
            }
        }

        // On a fresh start the dashboard loads with an optional start URL, which is the intent's
        // data only if it is trusted and null otherwise. On recreation the WebView restores its
        // saved history instead.
        if (savedInstanceState == null) {
            val intentUrl = intent?.data
            val url = if (intentUrl != null && isTrustedUrl(intentUrl)) intentUrl.toString() else null
            setLoadState(LoadState.LOADING)
            lifecycleScope.launch(block = DashboardLoader(this, url, null) as suspend CoroutineScope.() -> Unit)
        } else {
            binding.webView.restoreState(savedInstanceState)
        }
    }

    // Vertically centred 48dp strip, at most 200dp tall
    private fun drawerEdgeRect(view: View): Rect {
        // Example at density 2.75 with a view 2000 px tall: width is 132, span is min(2000, 550) =
        // 550, top is 725, giving Rect(0, 725, 132, 1275). A view 400 px tall gives span 400 and
        // top 0.
        val width = (48 * resources.displayMetrics.density).toInt()
        val height = view.height
        val span = minOf(height, (200 * resources.displayMetrics.density).toInt())
        val top = maxOf(0, (height - span) / 2)
        return Rect(0, top, width, span + top)
    }

    override fun onDestroy() {
        // The dismiss listener is cleared first, so tearing the dialog down does not run its
        // dismiss handling during destroy.
        updateDialog?.apply {
            setOnDismissListener(null)
            dismiss()
        }
        updateDialog = null
        otherDialog?.apply {
            setOnDismissListener(null)
            dismiss()
        }
        otherDialog = null
        downloadReceiver?.let {
            unregisterReceiver(it)
        }
        downloadReceiver = null
        super.onDestroy()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without data is ignored. An untrusted URL is dropped without notice, and a
        // trusted one loads in the existing WebView without changing loadState.
        val url = intent.data ?: return
        if (isTrustedUrl(url)) binding.webView.loadUrl(url.toString())
    }

    public override fun onResume() {
        super.onResume()
        if (skipNextResume) {
            skipNextResume = false
        } else if (!isOnline()) {
            if (!offlineShown) showError(ErrorType.OFFLINE)
        } else {
            lifecycleScope.launch(block = DashboardReloader(this, null) as suspend CoroutineScope.() -> Unit)
        }
        // Connectivity is queried again here, independent of the branch above.
        if (updateDialog == null && !installing && isOnline()) {
            lifecycleScope.launch(block = UpdatePromptDialog(this, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    public override fun onPause() {
        super.onPause()
        // Writes cookies to storage so the session survives if the process is killed while paused.
        CookieManager.getInstance().flush()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState in onCreate when savedInstanceState is non-null.
        binding.webView.saveState(outState)
    }

    /**
     * The authority must match a FileProvider declared for "$packageName.updates". A file outside
     * its configured paths makes getUriForFile throw, which gives false here. The method returns
     * true only when startActivity did not throw ActivityNotFoundException.
     */
    fun installApk(file: File): Boolean {
        val uri = runCatching {
            FileProvider.getUriForFile(this, "$packageName.updates", file)
        }.getOrNull()
        var started = false
        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(intent)
                started = true
            } catch (e: ActivityNotFoundException) {
            }
        }
        return started
    }

    /**
     * Turns the open update dialog from progress into a failure state: it re-enables the positive
     * button and shows the retry button that setDownloadProgress disabled and hid.
     */
    fun showUpdateFailed() {
        val dialog = updateDialog ?: return
        dialog.findViewById<TextView>(R.id.update_title)
            .setText(R.string.update_failed)
        dialog.findViewById<View>(R.id.download_progress_container)
            .visibility = View.GONE
        val positive = dialog.findViewById<TextView>(R.id.update_positive)
        positive.text = getString(R.string.update_failed_positive)
        positive.isEnabled = true
        val secondary = dialog.findViewById<TextView>(R.id.update_retry)
        secondary.text = getString(R.string.update_failed_secondary)
        secondary.visibility = View.VISIBLE
    }

    fun requestInstallPermission(request: InstallRequest) {
        if (installing) return
        // Without install permission, the request is parked and the per-app settings screen is
        // opened. If that screen does not exist, the dialog is closed and request.url opens
        // externally instead.
        if (!packageManager.canRequestPackageInstalls()) {
            pendingInstall = request
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:$packageName")
            )
            try {
                installPermissionLauncher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                pendingInstall = null
                updateDialog?.dismiss()
                openExternalUrl(request.url)
            }
            return
        }
        // The flag is set before the coroutine starts, so a repeated call in the meantime returns
        // early; the dialog is reset to 0%.
        installing = true
        setDownloadProgress(0)
        lifecycleScope.launch(block = UpdateInstaller(this, request, null) as suspend CoroutineScope.() -> Unit)
    }

    fun openExternalUrl(url: String) {
        // runCatching turns any failure to start the activity, not only a missing handler, into
        // the toast.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
        }.onFailure {
            Toast.makeText(this, R.string.cannot_open_link, Toast.LENGTH_SHORT).show()
        }
    }

    fun startDownload(url: String, userAgent: String, contentDisposition: String?, mimetype: String?) {
        try {
            // Derives the name from Content-Disposition, the URL path and the MIME type, in that
            // order of preference.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            val request = DownloadManager.Request(url.toUri()).apply {
                setTitle(fileName)
                setDescription(getString(R.string.downloading))
                setMimeType(mimetype)
                addRequestHeader("User-Agent", userAgent)
                // DownloadManager fetches outside the WebView, so the WebView's cookies for this
                // URL are copied into the request; orEmpty sends an empty header when there are
                // none.
                addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url).orEmpty())
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Acme Portal/$fileName")
            }
            val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = dm.enqueue(request)
            downloadIds.add(downloadId)
            Helpers.showDownloadNotification(this, downloadId, fileName)
            Toast.makeText(this, R.string.download_started, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show()
        }
    }

    fun showError(type: ErrorType) {
        // errorType is recorded before updateErrorView runs, and updateErrorView then switches
        // loadState to FAILURE.
        errorType = type
        errorShown = true
        updateErrorView(type)
    }

    /**
     * Example: 42 sets the bar to 42 and the label to "42%". The positive button is disabled and
     * retry is hidden until showUpdateFailed restores them.
     */
    fun setDownloadProgress(percent: Int) {
        val dialog = updateDialog ?: return
        dialog.findViewById<TextView>(R.id.update_title)
            .setText(R.string.update_downloading)
        dialog.findViewById<View>(R.id.download_progress_container)
            .visibility = View.VISIBLE
        dialog.findViewById<ProgressBar>(R.id.download_progress)
            .progress = percent
        dialog.findViewById<TextView>(R.id.download_percent)
            .text = "$percent%"
        dialog.findViewById<TextView>(R.id.update_positive).isEnabled = false
        dialog.findViewById<TextView>(R.id.update_retry).visibility = View.GONE
    }

    fun setLoadState(state: LoadState) {
        loadState = state
        // Every call cancels the pending timeout. Only LOADING re-arms it for 15 s, so repeated
        // LOADING calls restart the window.
        binding.root.removeCallbacks(loadTimeoutTask)
        if (state == LoadState.LOADING) {
            binding.root.postDelayed(loadTimeoutTask, 15_000L)
        }
        binding.loadingView.visibility =
            if (state == LoadState.LOADING) View.VISIBLE else View.GONE
        binding.errorView.visibility =
            if (state == LoadState.FAILURE) View.VISIBLE else View.GONE
        binding.refreshLayout.isEnabled =
            state == LoadState.CONTENT && refreshEnabled
    }

    fun updateErrorView(type: ErrorType?) {
        // A null type only hides the error view; loadState and the loading view are left as they
        // are.
        if (type == null) {
            binding.errorView.visibility = View.GONE
            return
        }
        setLoadState(LoadState.FAILURE)
        binding.iconView.setImageResource(type.iconRes)
        binding.titleView.setText(type.titleRes)
        binding.subtitleView.setText(type.messageRes)

        // Examples: DNS gives the network detail with the configured host, and SERVER with
        // httpStatus 503 gives the HTTP detail with 503. Other types, or a null status, hide the
        // line.
        val detail = when (type) {
            ErrorType.DNS, ErrorType.UNAVAILABLE, ErrorType.SSL ->
                getString(R.string.error_detail_network, HostConfig.host)
            ErrorType.SERVER, ErrorType.MAINTENANCE ->
                httpStatus?.let { getString(R.string.error_detail_http, it) }
            else -> null
        }
        binding.errorMessageView.text = detail.orEmpty()
        binding.errorMessageView.visibility =
            if (detail != null) View.VISIBLE else View.GONE
    }

    fun registerPushToken() {
        // Channels are created before the token request in every call path.
        ChannelSetup.createNotificationChannels(this)
        FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenListener())
    }

    fun isTrustedUrl(url: Uri): Boolean {
        // Only https is accepted, with an exact match on one of two fixed hosts or the configured
        // host, or a subdomain of a fixed host. The leading dot means "otherportal.acme.example"
        // fails while "a.portal.acme.example" passes.
        if (url.scheme == "https") {
            val host = url.host
            if (host != null && (host == "portal.acme.example" || host == "portal.acme-alt.example"
                        || host == HostConfig.host || host.endsWith(".portal.acme.example")
                        || host.endsWith(".portal.acme-alt.example"))
            ) {
                return true
            }
        }
        return false
    }

    fun isOnline(): Boolean {
        val connectivityManager = getSystemService(ConnectivityManager::class.java)
        // With no active network, caps is null and the result is false. Only the INTERNET
        // capability is checked, not whether the network is validated.
        val caps = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
