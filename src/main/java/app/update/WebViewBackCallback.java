/*
 * Registered as enabled from the start, so every back press reaches it first.
 */
package app.update;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import studio.dorvafen.platform.MainActivity;

// Back goes back in the WebView while it can, else lets the activity close.
public final class WebViewBackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public WebViewBackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        WebView webView = activity.binding.webView;
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Disabling itself makes the dispatcher pass this back press to the next handler or the
        // default finish. Without that, the call below would reenter this same callback.
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Re-enabled afterwards so later back presses again go to WebView history first.
        setEnabled(true);
    }
}
