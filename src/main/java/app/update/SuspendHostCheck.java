package app.update;

import android.content.Context;

// Looks up a fallback host; when one is found it becomes the current host and is saved.
public final class SuspendHostCheck extends X1.e_2 implements d2.p_2 {
    public final Context context;

    public SuspendHostCheck(Context context, V1.d_2 continuation) {
        super(continuation);
        this.context = context;
    }

    @Override
    public final V1.d_2 a(Object obj, V1.d_2 continuation) {
        return new SuspendHostCheck(this.context, continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        // This builds a fresh instance bound to the given continuation and runs it.
        return ((SuspendHostCheck) a((m2.m_2) obj, (V1.d_2) obj2)).e(T1.f_2.c);
    }

    @Override
    public final Object e(Object obj) {
        I0.a_2.W(obj);
        String resolveBootHost = HostConfig.findFallbackHost();
        // When no fallback host is found, the current and saved hosts stay unchanged and FALSE is
        // returned.
        if (resolveBootHost == null) {
            return Boolean.FALSE;
        }
        // The in-memory host is updated first, and the saved value is then read back from
        // currentHost.
        HostConfig.currentHost = resolveBootHost;
        Context ctx = this.context;
        ctx.getApplicationContext().getSharedPreferences("portal", Context.MODE_PRIVATE).edit().putString("host", HostConfig.currentHost).apply();
        return Boolean.TRUE;
    }
}
