/*
 * Runs as a Kotlin coroutine body: invoke builds a fresh instance bound to the given continuation
 * and calls invokeSuspend. invokeSuspend probes the primary health URL, falls back to
 * HostConfig.findFallbackHost, and returns FALSE only when no host is found. HostConfig.host and
 * the saved preference are written only when the chosen host differs from the current one.
 */
package app.update;

import android.content.Context;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Uses the primary host when its health check answers, else a fallback host; the chosen host is saved
// when it changes.
public final class ConnectivityCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public ConnectivityCheck(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ConnectivityCheck(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConnectivityCheck) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String host;
        // Rethrows if the coroutine was resumed with a failure result; there are no suspension
        // points after this, so the body runs straight through.
        ResultKt.throwOnFailure(obj);
        if (HostConfig.isReachable("https://app.portal.example/api/health")) {
            host = "app.portal.example";
        } else {
            host = HostConfig.findFallbackHost();
            if (host == null) {
                return Boolean.FALSE;
            }
        }
        if (!host.equals(HostConfig.host)) {
            HostConfig.host = host;
            context.getApplicationContext().getSharedPreferences("portal", Context.MODE_PRIVATE).edit().putString("host", host).apply();
        }
        return Boolean.TRUE;
    }
}
