// Stand-in for the portal's server (it can't be had here): HTTPS on 127.0.0.1:443, reached under the
// portal host names through the JDK's hosts file (-Djdk.net.hosts.file), with a key pair that the
// build makes (target/portal-keys.p12) and that the tests and the start trust through
// -Djavax.net.ssl.trustStore. It answers from what its caller sets:
//   GET  /api/health              200 for a host in healthyHosts, else 503
//   GET  /api/app/android/latest  latestRelease (JSON), else 404
//   GET  /files/NAME              files[NAME], else 404
//   POST /api/push/tokens         kept in tokenUploads ("cookie header|body"), 204
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer implements AutoCloseable {
    public final Set<String> healthyHosts = ConcurrentHashMap.newKeySet();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> tokenUploads = new CopyOnWriteArrayList<>();
    public volatile String latestRelease;
    private final HttpsServer server;

    public PortalServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("portal.keystore", "target/portal-keys.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        byte[] body = null;
        int status = 404;
        if (path.equals("/api/health")) {
            status = healthyHosts.contains(host) ? 200 : 503;
        } else if (path.equals("/api/app/android/latest") && latestRelease != null) {
            status = 200;
            body = latestRelease.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            status = 200;
            body = files.get(path.substring(7));
        } else if (path.equals("/api/push/tokens") && exchange.getRequestMethod().equals("POST")) {
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            tokenUploads.add(exchange.getRequestHeaders().getFirst("Cookie") + "|" + sent);
            status = 204;
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
