package app.update;

import android.content.Context;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Looks up a fallback host; when one is found it becomes the current host and is saved.
public final class SuspendHostCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public SuspendHostCheck(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SuspendHostCheck(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // This builds a fresh instance bound to the given continuation and runs it.
        return ((SuspendHostCheck) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String fallbackHost = HostConfig.findFallbackHost();
        // When no fallback host is found, the current and saved hosts stay unchanged and FALSE is
        // returned.
        if (fallbackHost == null) {
            return Boolean.FALSE;
        }
        // The in-memory host is updated first, and the saved value is then read back from
        // host.
        HostConfig.host = fallbackHost;
        context.getApplicationContext().getSharedPreferences("portal", Context.MODE_PRIVATE).edit().putString("host", HostConfig.host).apply();
        return Boolean.TRUE;
    }
}
