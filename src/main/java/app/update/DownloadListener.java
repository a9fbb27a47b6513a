/*
 * Bridges the WebView's download callback to MainActivity.startDownload, which receives the URL,
 * user agent, content disposition and mime type.
 */
package app.update;

import studio.dorvafen.platform.MainActivity;

// Hands the WebView's downloads to the activity.
public final class DownloadListener implements android.webkit.DownloadListener {
    public final MainActivity activity;

    public DownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The reported content length is not passed on.
        activity.startDownload(url, userAgent, contentDisposition, mimetype);
    }
}
