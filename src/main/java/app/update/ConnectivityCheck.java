package app.update;

import android.content.Context;

// Uses the primary host when its health check answers, else a fallback host; the chosen host is saved
// when it changes.
public final class ConnectivityCheck extends X1.e_2 implements d2.p_2 {
    public final Context context;

    public ConnectivityCheck(Context context, V1.d_2 continuation) {
        super(continuation);
        this.context = context;
    }

    @Override
    public final V1.d_2 a(Object obj, V1.d_2 continuation) {
        return new ConnectivityCheck(this.context, continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((ConnectivityCheck) a((m2.m_2) obj, (V1.d_2) obj2)).e(T1.f_2.c);
    }

    @Override
    public final Object e(Object obj) {
        String str;
        I0.a_2.W(obj);
        // The primary host is chosen whenever its health URL answers, even if a fallback host is
        // current.
        if (HostConfig.isReachable("https://app.portal.example/api/health")) {
            str = "app.portal.example";
        } else {
            str = HostConfig.findFallbackHost();
            // When neither host is available, FALSE is returned and the current host is left as
            // is.
            if (str == null) {
                return Boolean.FALSE;
            }
        }
        // The preferences write is skipped when the chosen host is already current.
        if (!str.equals(HostConfig.currentHost)) {
            HostConfig.currentHost = str;
            context.getApplicationContext().getSharedPreferences("portal", Context.MODE_PRIVATE).edit().putString("host", str).apply();
        }
        return Boolean.TRUE;
    }
}
