package app.update;

import android.webkit.JavascriptInterface;

import studio.dorvafen.platform.MainActivity;

// The page's bridge, added as "FallenHost": it can turn pull-to-refresh off and on.
public final class HostBridge {
    public final MainActivity activity;

    public HostBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void setRefreshEnabled(boolean enabled) {
        activity.runOnUiThread(() -> {
            activity.setRefreshEnabled(enabled);
            activity.binding.refreshLayout.setEnabled(enabled && activity.loadState == LoadState.CONTENT);
        });
    }
}
