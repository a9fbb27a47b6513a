package app.update

import java.net.HttpURLConnection
import java.net.URL

/** The portal host that the app talks to, and the checks that choose it. */
object HostConfig {
    /** The fixed portal hosts, in the order a fallback is looked for. */
    private val PORTAL_HOSTS = listOf("portal.acme.example", "portal.acme-alt.example")

    @JvmField
    var host: String = PORTAL_HOSTS[0]

    @JvmStatic
    val baseUrl: String
        get() = "https://$host"

    /** True when a GET of the URL is answered with a 2xx status within a few seconds. */
    @JvmStatic
    fun isReachable(url: String): Boolean = runCatching {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5_000
        connection.readTimeout = 5_000
        try {
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    }.getOrDefault(false)

    /** The first fixed portal host whose health check answers, or null. */
    @JvmStatic
    fun findFallbackHost(): String? = PORTAL_HOSTS.firstOrNull { isReachable("https://$it/api/health") }

    /** MainActivity.isTrustedUrl's host rule. */
    @JvmStatic
    fun isTrustedHost(host: String?): Boolean = host != null && (host in PORTAL_HOSTS || host == this.host
            || host.endsWith(".portal.acme.example") || host.endsWith(".portal.acme-alt.example"))
}
