/*
 * Runs as a coroutine body whose label field records progress: on the first call (label 0) it
 * either shows the offline error and stops, or sets label 1 and suspends while ConnectivityCheck
 * runs on the IO dispatcher. When the coroutine resumes, invokeSuspend is entered again with label
 * 1, skips that block and goes straight to loading the page on the caller's thread. The url field
 * holds the deep link to open, and null means the dashboard.
 */
package app.update;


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

// At start: offline shows the OFFLINE error; online, the hosts are checked off the main thread, then
// the trusted deep link, or else the dashboard, is loaded.
public final class DashboardLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String url;
    public int label;

    public DashboardLoader(MainActivity activity, String url, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DashboardLoader(activity, url, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create builds a fresh copy for each launch, so each run starts with label 0 rather than
        // reusing a finished state.
        return ((DashboardLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // On resumption, a failure inside ConnectivityCheck arrives here as a failed result and is
        // rethrown, so no page is loaded.
        ResultKt.throwOnFailure(result);
        if (label == 0) {
            if (!activity.isOnline()) {
                activity.showError(ErrorType.OFFLINE);
                return Unit.INSTANCE;
            }
            label = 1;
            // Only completion of ConnectivityCheck matters here; the value it returns is not read
            // before the load below.
            result = BuildersKt.withContext(Dispatchers.getIO(), new ConnectivityCheck(activity, null), this);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        }
        activity.binding.webView.loadUrl(url != null ? url : HostConfig.getBaseUrl() + "/dashboard");
        return Unit.INSTANCE;
    }
}
