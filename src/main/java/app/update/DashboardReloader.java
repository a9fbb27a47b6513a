/*
 * Runs as a label-driven coroutine body. On the first call (label 0) it returns at once unless the
 * activity's load state is FAILURE. Otherwise it sets label 1 and suspends while SuspendHostCheck
 * runs on the IO dispatcher. On resumption it skips straight to reloading the dashboard. Because
 * HostConfig.host is read only after the check, a host the check switched to is the one loaded.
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

// On resume while online: with an error screen up, the hosts are checked off the main thread and the
// dashboard is loaded again; a page that shows is left alone.
public final class DashboardReloader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public int label;

    public DashboardReloader(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DashboardReloader(activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation works on a new instance from create, so label starts at 0 every time.
        return ((DashboardReloader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (label == 0) {
            // LOADING and CONTENT both end the coroutine here, so an in-progress load or a page on
            // screen is not interrupted.
            if (activity.loadState != LoadState.FAILURE) return Unit.INSTANCE;
            label = 1;
            // The check's returned value is not read; the reload happens whatever it reports.
            result = BuildersKt.withContext(Dispatchers.getIO(), new SuspendHostCheck(activity, null), this);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        }
        activity.binding.webView.loadUrl(HostConfig.getBaseUrl() + "/dashboard");
        return Unit.INSTANCE;
    }
}
