package app.update;

import android.net.Uri;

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

// The one-shot check after a main-frame failure: a fallback host is looked for off the main thread;
// the failed URL is then loaded on that host, or loaded again, so that its second failure shows the
// matching error.
public final class RedirectCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String failedUrl;
    public int label;

    public RedirectCheckCoroutine(MainActivity activity, String failedUrl, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.failedUrl = failedUrl;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RedirectCheckCoroutine(activity, failedUrl, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RedirectCheckCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (label == 0) {
            label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new SuspendHostCheck(activity, null), this);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        }
        String url = failedUrl;
        if (Boolean.TRUE.equals(result)) {
            url = Uri.parse(failedUrl).buildUpon().authority(HostConfig.host).build().toString();
        }
        activity.binding.webView.loadUrl(url);
        return Unit.INSTANCE;
    }
}
