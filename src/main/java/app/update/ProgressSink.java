/*
 * A single class serves four registrations, and the kind field picks the branch. The generic T
 * lets each registration pass its own result type: a Boolean for kind 0 and an ActivityResult for
 * kind 2. Kind 1's result is ignored, and the activity's state is read instead.
 */
package app.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.splashscreen.SplashScreen;

import studio.dorvafen.platform.MainActivity;

// Results that come back to the activity. 0: the notification permission, 1: back from the
// unknown-sources settings, 2: the file picker. 3 keeps the splash screen up until a page or an
// error has shown.
public final class ProgressSink<T> implements ActivityResultCallback<T>, SplashScreen.KeepOnScreenCondition {
    public final MainActivity activity;
    public final int kind;

    public ProgressSink(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(T result) {
        if (kind == 0) {
            // Only an explicit grant starts token registration; a denial or a null result does
            // nothing.
            if (Boolean.TRUE.equals(result)) activity.registerPushToken();
        } else if (kind == 1) {
            InstallRequest pending = activity.getPendingInstall();
            // The pending request is cleared before it is checked, so it is consumed once even if
            // the user did not grant the setting.
            activity.setPendingInstall(null);
            // Resumes the install only when the user actually enabled installs from unknown
            // sources in settings.
            if (pending != null && activity.getPackageManager().canRequestPackageInstalls()) {
                activity.requestInstallPermission(pending);
            }
        } else if (kind == 2) {
            ActivityResult picked = (ActivityResult) result;
            Intent data = picked.getData();
            // Only a single picked URI is passed on. A cancelled picker or an empty result gives
            // null, which tells the WebView the chooser ended without a file.
            Uri[] uris = picked.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null
                ? new Uri[] {data.getData()} : null;
            if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(uris);
            // Cleared so that the next file chooser the page opens can store a new callback.
            activity.filePathCallback = null;
        }
    }

    @Override
    public boolean shouldKeepOnScreen() {
        // The splash stays up while errorShown is false, and it is released once that flag becomes
        // true.
        return !activity.errorShown;
    }
}
