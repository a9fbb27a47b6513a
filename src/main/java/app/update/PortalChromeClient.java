package app.update;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import studio.dorvafen.platform.MainActivity;

// Hands the page's file inputs to the activity's picker launcher. A failed launch releases the pending
// callback so the page's input isn't left waiting.
public final class PortalChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public PortalChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null); // cancel any earlier request
        activity.filePathCallback = callback;
        try {
            // This is set before the launch and reset if the launch fails, since no picker result
            // will arrive in that case.
            activity.skipNextResume = true;
            activity.fileChooserLauncher.launch(params.createIntent());
            return true;
        } catch (ActivityNotFoundException e) {
            activity.skipNextResume = false;
            activity.filePathCallback = null; // release the callback
            // Returning false reports that no chooser was shown, and the callback is not invoked
            // after that.
            return false;
        }
    }
}
