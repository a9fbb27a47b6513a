/*
 * The URL and cookies are read on the calling thread. Everything else runs on a new thread named
 * token-upload: it sends the request, checks the status and logs any problem. Nothing is returned
 * or retried.
 */
package tokens;

import android.util.Log;
import android.webkit.CookieManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.update.HostConfig;

// Sends the push token to the current host, off the main thread: one HTTPS POST of
// {"token": ..., "platform": "android"} to /api/push/tokens with the WebView's cookies for that host.
public final class TokenUploader {
    public static void upload(String token) {
        // The URL is fixed at call time, so a later host change does not affect an upload already
        // started.
        String url = HostConfig.getBaseUrl() + "/api/push/tokens";
        // getCookie returns null when there are no cookies for the URL, and then no Cookie header
        // is sent.
        String cookies = CookieManager.getInstance().getCookie(url);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                if (cookies != null) connection.setRequestProperty("Cookie", cookies);
                String body = new JSONObject().put("token", token).put("platform", "android").toString();
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // Reading the status completes the request and waits for the reply.
                int status = connection.getResponseCode();
                connection.disconnect();
                // Integer division groups statuses by class: 204 / 100 = 2 passes, while 401 / 100
                // = 4 is logged.
                if (status / 100 != 2) Log.w("TokenUploader", "Token upload answered " + status);
            } catch (Exception e) {
                // Failures are only logged; the token is not sent again.
                Log.w("TokenUploader", "Token upload failed", e);
            }
        }, "token-upload").start();
    }
}
