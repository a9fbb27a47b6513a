/*
 * Each constant carries three Android resource ids, given to the constructor in the order icon,
 * title and message.
 */
package app.update;

import studio.dorvafen.platform.R;

// The error screens, each with its icon, title and message.
public enum ErrorType {
    /**
     * The argument order of every constant must match the constructor's parameters, or titles and
     * messages would be swapped on screen.
     */
    OFFLINE(R.drawable.ic_error_offline, R.string.error_offline_title, R.string.error_offline_message),
    SSL(R.drawable.ic_error_ssl, R.string.error_ssl_title, R.string.error_ssl_message),
    DNS(R.drawable.ic_error_dns, R.string.error_dns_title, R.string.error_dns_message),
    TIMEOUT(R.drawable.ic_error_timeout, R.string.error_timeout_title, R.string.error_timeout_message),
    UNAVAILABLE(R.drawable.ic_error_unavailable, R.string.error_unavailable_title, R.string.error_unavailable_message),
    SERVER(R.drawable.ic_error_server, R.string.error_server_title, R.string.error_server_message),
    MAINTENANCE(R.drawable.ic_error_maintenance, R.string.error_maintenance_title, R.string.error_maintenance_message);

    /**
     * A drawable resource id for the screen's icon.
     */
    public final int iconRes;
    /**
     * A string resource id for the headline.
     */
    public final int titleRes;
    /**
     * A string resource id for the explanatory text.
     */
    public final int messageRes;

    ErrorType(int iconRes, int titleRes, int messageRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }
}
