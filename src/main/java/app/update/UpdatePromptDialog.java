/*
 * Runs as a label-driven coroutine. On the first call, fetch reads the release document on the IO
 * dispatcher. On resumption the code compares its versionCode with this app's own, and builds the
 * update dialog when the release is newer. The dialog is stored on the activity, and
 * DismissListener kind 1 clears it on close; that stored reference is what stops a second check
 * from opening a duplicate.
 */
package app.update;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

import studio.dorvafen.platform.MainActivity;
import studio.dorvafen.platform.R;

// The update check: the current host's latest Android release (GET /api/app/android/latest, a JSON
// document with versionCode and apkUrl) is read off the main thread; when it is newer than this app,
// the update dialog offers it.
public final class UpdatePromptDialog extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public int label;

    public UpdatePromptDialog(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdatePromptDialog(activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdatePromptDialog) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (label == 0) {
            label = 1;
            // The URL is built before suspending, so the host is the one current when the check
            // started.
            String url = HostConfig.getBaseUrl() + "/api/app/android/latest";
            result = BuildersKt.withContext(Dispatchers.getIO(), (Function2) (scope, continuation) -> fetch(url), this);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        }
        JSONObject release = (JSONObject) result;
        // Stops quietly in three cases: there is no document, an update dialog is already open, or
        // the activity is closing.
        if (release == null || activity.getUpdateDialog() != null || activity.isFinishing()) return Unit.INSTANCE;
        long ownVersion;
        try {
            // Reads this app's version as a long, which PackageInfoCompat builds from the version
            // code fields.
            ownVersion = PackageInfoCompat.getLongVersionCode(
                activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return Unit.INSTANCE;
        }
        // optLong gives 0 for a missing versionCode, which never beats a positive own version.
        // With own version 41, a release of 42 is offered and a release of 41 is not. An empty
        // apkUrl also stops here.
        if (release.optLong("versionCode") <= ownVersion || release.optString("apkUrl").isEmpty()) {
            return Unit.INSTANCE;
        }
        InstallRequest request = new InstallRequest(release.optString("apkUrl"));
        View layout = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // Kind 1 clears the activity's update dialog field when the dialog closes, so a later
        // check can show it again.
        dialog.setOnDismissListener(new DismissListener(activity, 1));
        // The positive button and the retry button share one action: they ask for install
        // permission with this request.
        View.OnClickListener install = view -> activity.requestInstallPermission(request);
        layout.findViewById(R.id.update_positive).setOnClickListener(install);
        layout.findViewById(R.id.update_retry).setOnClickListener(install);
        // Stored before show, so a check that finishes meanwhile sees the open dialog and stops.
        activity.setUpdateDialog(dialog);
        dialog.show();
        return Unit.INSTANCE;
    }

    // The release document, or null when the host gives none.
    static JSONObject fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5_000);
            connection.setReadTimeout(5_000);
            try (InputStream in = connection.getInputStream()) {
                // Reads the whole body as UTF-8 and parses it as one JSON object.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure gives null: connection errors, HTTP error statuses that make
            // getInputStream throw, and malformed JSON.
            return null;
        }
    }
}
