package app.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import studio.dorvafen.platform.MainActivity;
import studio.dorvafen.platform.R;

// Trusted navigations stay in-app, everything else is routed out; main-frame failures show the activity's
// error screen via showError.
public final class PortalWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public PortalWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Loading about:blank after an error restarts the page, so this guard keeps the error
        // state from being cleared by that load.
        if (url.equals("about:blank")) return; // the blank page loaded after an error
        activity.errorType = null; // a fresh load clears any prior error
        activity.httpStatus = null;
        // All per-load state is reset before the loading state is shown.
        activity.pendingCount = 0;
        activity.setLoadState(LoadState.LOADING);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.equals("about:blank")) return;
        // Uri.getHost returns null for a URL without an authority, so isTrustedHost can receive
        // null here.
        String host = Uri.parse(url).getHost();
        if (!HostConfig.isTrustedHost(host)) {
            // A finished navigation off the trusted hosts counts as unavailable, unless an error is already shown.
            if (activity.errorType == null) {
                activity.showError(ErrorType.UNAVAILABLE);
            }
            return;
        }
        activity.errorShown = true;
        activity.binding.refreshLayout.setRefreshing(false);
        CookieManager.getInstance().flush(); // persist cookies
        // An errored page also fires onPageFinished after its error handler; the error screen then stays up.
        if (activity.errorType == null) {
            // The page loaded: remember the current host and show the content.
            activity.offlineShown = true;
            // The "host" key in the "portal" preferences is also written by SuspendHostCheck and
            // ConnectivityCheck; apply() writes asynchronously.
            activity.getApplicationContext().getSharedPreferences("portal", Context.MODE_PRIVATE).edit().putString("host", HostConfig.host).apply();
            activity.setLoadState(LoadState.CONTENT);
        } else {
            activity.updateErrorView(activity.errorType);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (activity.isTrustedUrl(uri)) return false; // stay in-app
        try {
            Intent intent;
            if ("intent".equals(uri.getScheme())) {
                // A malformed intent: link throws URISyntaxException, which shows the toast below.
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // Intent links are only followed as otpauth hand-offs to known authenticator apps.
                Set<String> authenticatorPackages = new LinkedHashSet<>(Arrays.asList(
                    "com.beemdevelopment.aegis", "com.google.android.apps.authenticator2"));
                // getPackage() is null when the link names no package, which also fails this
                // check. A rejected link takes the same toast path as a missing app.
                if (!authenticatorPackages.contains(intent.getPackage())) {
                    throw new ActivityNotFoundException();
                }
                Uri data = intent.getData();
                // A null data Uri gives a null scheme, which never equals "otpauth".
                if (!"otpauth".equals(data != null ? data.getScheme() : null)) {
                    throw new ActivityNotFoundException();
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | URISyntaxException e) {
            Toast.makeText(activity, R.string.cannot_open_link, Toast.LENGTH_SHORT).show();
        }
        // Returning true means the WebView never loads an untrusted URL itself, whether or not an
        // app was started.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return; // sub-resource failures are ignored
        activity.offlineShown = false;
        activity.setLoadState(LoadState.LOADING);
        // Offline is checked first, so an offline failure shows OFFLINE whatever the error code
        // is, and runs no redirect check.
        if (!activity.isOnline()) {
            activity.showError(ErrorType.OFFLINE);
            return;
        }
        String failedUrl = request.getUrl().toString();
        if (activity.redirectChecked) { // the redirect check already ran once
            if (activity.errorType == null) { // don't replace an error that is already shown
                switch (error.getErrorCode()) {
                    case ERROR_FAILED_SSL_HANDSHAKE -> activity.showError(ErrorType.SSL);
                    case ERROR_HOST_LOOKUP -> activity.showError(ErrorType.DNS);
                    case ERROR_TIMEOUT -> activity.showError(ErrorType.TIMEOUT);
                    default -> activity.showError(ErrorType.UNAVAILABLE);
                }
            }
            // Loading about:blank replaces the failed page. onPageStarted and onPageFinished skip
            // that URL, so the error state is kept.
            view.stopLoading();
            view.loadUrl("about:blank");
            return;
        }
        // The flag is set before the check is launched, so another failure during the check takes
        // the error path instead of launching a second check.
        activity.redirectChecked = true;
        // Run the redirect check before showing any error.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RedirectCheckCoroutine(activity, failedUrl, null));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SSL failure: cancel the request and show the SSL error.
        handler.cancel();
        // SSL errors skip both the online test and the redirect check used in onReceivedError.
        activity.offlineShown = false;
        activity.showError(ErrorType.SSL);
        view.stopLoading();
        view.loadUrl("about:blank");
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (!request.isForMainFrame()) return;
        if (response.getStatusCode() < 500) return; // only 5xx responses count as server errors
        activity.offlineShown = false;
        activity.setLoadState(LoadState.LOADING);
        // Run the redirect check before showing the server or maintenance error.
        String failedHttpUrl = request.getUrl().toString();
        if (activity.redirectChecked) { // the redirect check already ran once
            // Only this path records the status, and onPageStarted clears it on the next load.
            activity.httpStatus = response.getStatusCode();
            // 502 and 503 show as maintenance. Every other 5xx, such as 500 or 504, shows as a
            // server error.
            activity.showError(response.getStatusCode() == 502 || response.getStatusCode() == 503 ? ErrorType.MAINTENANCE : ErrorType.SERVER);
            view.stopLoading();
            view.loadUrl("about:blank");
            return;
        }
        activity.redirectChecked = true;
        // This is the same one-shot check as in onReceivedError. The flag is shared, so a check
        // started by either handler counts for both.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RedirectCheckCoroutine(activity, failedHttpUrl, null));
    }

    // Lets a checked exception propagate unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
