package studio.dorvafen.platform;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import java.lang.reflect.Proxy;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

// Test helpers: the device's state, the launch as Android makes it, and waiting on the main looper.
final class Portal {
    static void online(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    static void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    // MainActivity started from the launcher intent, with the link as its data when one is given.
    static ActivityController<MainActivity> launch(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        if (link != null) intent.setData(Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    // Runs the main looper until the condition holds (work off the main thread included), at most 10 s.
    static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // A WebView request for the URL, of the main frame or not.
    static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(Portal.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                : method.getName().equals("isForMainFrame") ? (Object) mainFrame : null);
    }

    static String loadedUrl(MainActivity activity) {
        return shadowOf(activity.binding.webView).getLastLoadedUrl();
    }
}
