/*
 * Runs a label-driven coroutine that moves download() onto the IO dispatcher and resumes on the
 * caller's thread with the returned File or null. download() streams the response to disk and
 * posts percent updates to the UI thread. The resumed step clears the installing flag, then either
 * hands the file to installApk or calls showUpdateFailed.
 */
package app.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import studio.dorvafen.platform.MainActivity;

// Downloads the update's APK off the main thread into cache/updates (the folder of the FileProvider's
// paths file), reporting the progress, then installs it; any failure shows the failed state. The
// installing flag is cleared when it ends either way.
public final class UpdateInstaller extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final InstallRequest request;
    public int label;

    public UpdateInstaller(MainActivity activity, InstallRequest request, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateInstaller(activity, request, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdateInstaller) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (label == 0) {
            ResultKt.throwOnFailure(result);
            label = 1;
            try {
                // The download runs on the IO dispatcher; if launching it throws, the flag is
                // reset here before the exception propagates.
                result = BuildersKt.withContext(Dispatchers.getIO(), (Function2) (scope, continuation) -> download(), this);
            } catch (RuntimeException e) {
                activity.setInstalling(false);
                throw e;
            }
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        }
        // Reset before the result is examined, so the flag also clears on the normal path and when
        // a failure is rethrown below.
        activity.setInstalling(false);
        ResultKt.throwOnFailure(result);
        // Two outcomes count as failure: a null file from download(), and installApk returning
        // false.
        if (result == null || !activity.installApk((File) result)) activity.showUpdateFailed();
        return Unit.INSTANCE;
    }

    // The downloaded file, or null when the download failed.
    File download() {
        try {
            File dir = new File(activity.getCacheDir(), "updates");
            // Returns null when the folder is missing and cannot be created.
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            // A fixed name means each download overwrites the previous update file.
            File file = new File(dir, "update.apk");
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(30_000);
            // Try-with-resources closes both streams, and the finally block disconnects even if a
            // read or write throws.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // A server that sends no length gives -1, so the percent stays 0 for the whole
                // download.
                long total = connection.getContentLengthLong();
                long done = 0;
                int shown = 0;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The multiplication is done in long, so it cannot overflow. For example, done
                    // 500000 of total 2000000 gives 50000000 / 2000000 = 25.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // A UI update is posted only when the whole percent changes, so at most about
                    // a hundred posts are made regardless of file size.
                    if (percent != shown) {
                        shown = percent;
                        // percent is a fresh local on each pass, so the posted lambda captures
                        // that iteration's value.
                        activity.runOnUiThread(() -> activity.setDownloadProgress(percent));
                    }
                }
            } finally {
                connection.disconnect();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
