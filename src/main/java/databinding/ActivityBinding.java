/*
 * The inflate method creates the layout's root, and the constructor looks up every child view once
 * and keeps it in a final field, so callers reach views through this object instead of calling
 * findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import studio.dorvafen.platform.R;

// The views of layout/activity_main.
public final class ActivityBinding {
    public final FrameLayout root;
    public final SwipeRefreshLayout refreshLayout;
    public final WebView webView;
    public final View loadingView;
    public final View errorView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView errorMessageView;
    public final Button openButton;
    public final Button retryButton;

    /**
     * A view id that is absent from the layout leaves its field null.
     */
    private ActivityBinding(FrameLayout root) {
        this.root = root;
        refreshLayout = root.findViewById(R.id.refresh_layout);
        webView = root.findViewById(R.id.web_view);
        loadingView = root.findViewById(R.id.loading_view);
        errorView = root.findViewById(R.id.error_view);
        iconView = root.findViewById(R.id.icon_view);
        titleView = root.findViewById(R.id.title_view);
        subtitleView = root.findViewById(R.id.subtitle_view);
        errorMessageView = root.findViewById(R.id.error_message_view);
        openButton = root.findViewById(R.id.open_button);
        retryButton = root.findViewById(R.id.retry_button);
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and without attaching, so the caller decides where the root
        // goes. The cast fails unless the layout's root is a FrameLayout.
        return new ActivityBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
