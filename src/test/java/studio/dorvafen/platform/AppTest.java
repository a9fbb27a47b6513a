/*
 * Robolectric tests of MainActivity's start, page states, navigation, error screens and host
 * choice. Each test launches the activity through Portal, then calls the installed
 * PortalWebViewClient's callbacks directly and idles the main looper, so no real page loads. Some
 * tests open a PortalServer whose healthyHosts set decides which hosts pass health checks. Others
 * set the saved host in the "portal" preferences, or HostConfig.host, before acting.
 */
package studio.dorvafen.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.update.ConnectivityCheck;
import app.update.ErrorType;
import app.update.HostBridge;
import app.update.HostConfig;
import app.update.LoadState;
import app.update.PortalWebViewClient;
import app.update.SuspendHostCheck;
import portal.PortalServer;

// Start, page states, navigation, failures and host choice, through MainActivity.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Dashboard on the host the app starts with when no other host is chosen; tests that start
     * without a PortalServer expect it.
     */
    private static final String DASHBOARD = "https://portal.acme.example/dashboard";

    @Before
    public void online() {
        // Each test begins with an internet-capable network; offline cases switch it off
        // afterwards.
        Portal.online(true);
    }

    private static MainActivity started() {
        MainActivity activity = Portal.launch(null).get();
        assertTrue(Portal.await(() -> Portal.loadedUrl(activity) != null));
        // Launching can already start other activities, such as the notification permission
        // request. They are cleared so later getNextStartedActivity calls see only what the test
        // triggers.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static PortalWebViewClient client(MainActivity activity) {
        // The client MainActivity installed on its WebView, taken from the shadow so tests can
        // call its callbacks directly.
        return (PortalWebViewClient) shadowOf(activity.binding.webView).getWebViewClient();
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "failed"; }
        };
    }

    private static String prefsHost() {
        // The saved host, or null if none has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("portal", Context.MODE_PRIVATE).getString("host", null);
    }

    @Test
    public void startLoadsTheDashboardOnTheAnsweringHostAndHoldsTheSplash() throws Exception {
        try (PortalServer portal = new PortalServer()) {
            // Only the app host passes the health check, so startup must switch to it.
            portal.healthyHosts.add("app.portal.example");
            MainActivity activity = Portal.launch(null).get();
            assertTrue(Portal.await(() -> Portal.loadedUrl(activity) != null));
            assertEquals("https://app.portal.example/dashboard", Portal.loadedUrl(activity));
            assertEquals("app.portal.example", prefsHost());
            assertEquals(View.VISIBLE, activity.binding.loadingView.getVisibility());
            assertFalse(activity.errorShown);
            client(activity).onPageFinished(activity.binding.webView, "https://app.portal.example/dashboard");
            assertTrue(activity.errorShown);
        }
    }

    @Test
    public void deepLinksLoadOnlyWhenTrusted() {
        MainActivity linked = Portal.launch("https://docs.portal.acme.example/d/1").get();
        assertTrue(Portal.await(() -> Portal.loadedUrl(linked) != null));
        // A link on a subdomain of the default host loads unchanged.
        assertEquals("https://docs.portal.acme.example/d/1", Portal.loadedUrl(linked));

        // Stores a saved host before the next launch, whose fallback dashboard is built on it.
        RuntimeEnvironment.getApplication().getSharedPreferences("portal", Context.MODE_PRIVATE).edit()
            .putString("host", "portal.acme-alt.example").commit();
        // This host only ends with the default host's name, with no dot before that part, so it is
        // refused and the saved host's dashboard loads instead.
        ActivityController<MainActivity> controller = Portal.launch("https://evilportal.acme.example/d/1");
        MainActivity activity = controller.get();
        assertTrue(Portal.await(() -> Portal.loadedUrl(activity) != null));
        assertEquals("https://portal.acme-alt.example/dashboard", Portal.loadedUrl(activity));

        // A link delivered to the running activity loads when it is https on the saved host.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.acme-alt.example/t/9")));
        assertEquals("https://portal.acme-alt.example/t/9", Portal.loadedUrl(activity));
        // The same host over http is ignored, so the last loaded URL stays the previous one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.acme-alt.example/t/1")));
        assertEquals("https://portal.acme-alt.example/t/9", Portal.loadedUrl(activity));
    }

    @Test
    public void offlineStartShowsTheOfflineScreen() {
        Portal.online(false);
        MainActivity activity = Portal.launch(null).get();
        assertTrue(Portal.await(() -> activity.errorShown));
        assertEquals(ErrorType.OFFLINE, activity.errorType);
        assertEquals(View.VISIBLE, activity.binding.errorView.getVisibility());
        assertEquals(activity.getString(R.string.error_offline_title), activity.binding.titleView.getText().toString());
        // The offline screen hides the detail message and turns the refresh layout off.
        assertEquals(View.GONE, activity.binding.errorMessageView.getVisibility());
        assertFalse(activity.binding.refreshLayout.isEnabled());
        assertNull(Portal.loadedUrl(activity));
    }

    @Test
    public void pageStatesRefreshAndTheBridge() {
        MainActivity activity = started();
        WebView webView = activity.binding.webView;
        // A page start puts the activity in LOADING and disables refresh. Finishing the
        // default-host dashboard then moves it to CONTENT, hides the splash, re-enables refresh
        // and saves that host.
        client(activity).onPageStarted(webView, DASHBOARD, null);
        assertEquals(LoadState.LOADING, activity.loadState);
        assertFalse(activity.binding.refreshLayout.isEnabled());
        client(activity).onPageFinished(webView, DASHBOARD);
        assertEquals(LoadState.CONTENT, activity.loadState);
        assertEquals(View.GONE, activity.binding.loadingView.getVisibility());
        assertTrue(activity.binding.refreshLayout.isEnabled());
        assertEquals("portal.acme.example", prefsHost());

        ((HostBridge) shadowOf(webView).getJavascriptInterface("FallenHost")).setRefreshEnabled(false);
        // The bridge call takes effect only once the main looper runs, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.binding.refreshLayout.isEnabled());

        // A page finishing on an untrusted host is treated as UNAVAILABLE.
        client(activity).onPageFinished(webView, "https://elsewhere.example/");
        assertEquals(ErrorType.UNAVAILABLE, activity.errorType);

        activity.binding.openButton.performClick();
        // The open button hands the default host's root URL to another activity.
        assertEquals(Uri.parse("https://portal.acme.example"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aLoadStillRunningAfter15SecondsTimesOut() {
        MainActivity activity = started();
        client(activity).onPageStarted(activity.binding.webView, DASHBOARD, null);
        // After 14 s of looper time there is no error yet. Two more seconds (16 s after the start)
        // must give TIMEOUT, so the limit lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(activity.errorType);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ErrorType.TIMEOUT, activity.errorType);
    }

    @Test
    public void linksStayInsideOnlyWhenTrusted() {
        MainActivity activity = started();
        WebView webView = activity.binding.webView;
        PortalWebViewClient client = client(activity);
        // Returning false keeps a trusted subdomain inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, Portal.request("https://team.portal.acme.example/x", true)));

        // An untrusted site is overridden and its URI passed unchanged to an outside activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, Portal.request("https://example.org/a", true)));
        assertEquals(Uri.parse("https://example.org/a"), shadowOf(activity).getNextStartedActivity().getData());

        String otp = "intent://totp/acme#Intent;scheme=otpauth;package=com.beemdevelopment.aegis;end";
        // An intent: URI naming the one allowed package is started with that package and its
        // otpauth data.
        assertTrue(client.shouldOverrideUrlLoading(webView, Portal.request(otp, true)));
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.beemdevelopment.aegis", handOff.getPackage());
        assertEquals("otpauth", handOff.getData().getScheme());

        String other = "intent://totp/acme#Intent;scheme=otpauth;package=com.example.other;end";
        // Another package, or none at all below, starts nothing and shows the cannot_open_link
        // toast.
        assertTrue(client.shouldOverrideUrlLoading(webView, Portal.request(other, true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cannot_open_link), ShadowToast.getTextOfLatestToast());

        // Cleared so the next toast check cannot pass on the earlier toast.
        ShadowToast.reset();
        assertTrue(client.shouldOverrideUrlLoading(webView, Portal.request("intent://totp/acme#Intent;scheme=otpauth", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cannot_open_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInTheWebViewFirst() {
        MainActivity activity = started();
        shadowOf(activity.binding.webView).setCanGoBack(true);
        // With history, back goes back once in the WebView and the activity stays. Without
        // history, back finishes the activity and goBack is not called again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.binding.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.binding.webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.binding.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstFailureLooksForAFallbackHostAndTheSecondShowsTheError() throws Exception {
        try (PortalServer portal = new PortalServer()) {
            MainActivity activity = started();
            WebView webView = activity.binding.webView;
            // Made healthy only after start, so the start used the default host and the alternate
            // host is found only through the failure below.
            portal.healthyHosts.add("portal.acme-alt.example");
            client(activity).onReceivedError(webView, Portal.request("https://portal.acme.example/tasks", true),
                error(WebViewClient.ERROR_HOST_LOOKUP));
            // The first main-frame DNS failure shows no error and retries the same path on the
            // healthy fallback host.
            assertNull(activity.errorType);
            assertTrue(Portal.await(() -> "https://portal.acme-alt.example/tasks".equals(Portal.loadedUrl(activity))));
            client(activity).onReceivedError(webView, Portal.request("https://portal.acme-alt.example/tasks", true),
                error(WebViewClient.ERROR_HOST_LOOKUP));
            // A second failure shows the DNS error, blanks the WebView and names the failing host
            // in the message.
            assertEquals(ErrorType.DNS, activity.errorType);
            assertEquals("about:blank", Portal.loadedUrl(activity));
            assertEquals(activity.getString(R.string.error_detail_network, "portal.acme-alt.example"),
                activity.binding.errorMessageView.getText().toString());
        }
    }

    @Test
    public void failuresMapToTheirErrorScreens() {
        MainActivity activity = started();
        WebView webView = activity.binding.webView;
        PortalWebViewClient client = client(activity);
        activity.redirectChecked = true;
        int[] codes = {WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_CONNECT};
        ErrorType[] types = {ErrorType.SSL, ErrorType.TIMEOUT, ErrorType.UNAVAILABLE};
        for (int i = 0; i < codes.length; i++) {
            // Reset each round so each assertion sees only the error this code maps to: SSL
            // handshake to SSL, timeout to TIMEOUT, connect failure to UNAVAILABLE.
            activity.errorType = null;
            client.onReceivedError(webView, Portal.request(DASHBOARD, true), error(codes[i]));
            assertEquals(types[i], activity.errorType);
        }
        activity.errorType = null;
        // A subresource failure and an HTTP 404 on the main frame both leave errorType null.
        client.onReceivedError(webView, Portal.request(DASHBOARD + "/logo.png", false), error(WebViewClient.ERROR_CONNECT));
        client.onReceivedHttpError(webView, Portal.request(DASHBOARD, true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertNull(activity.errorType);

        // 503 maps to MAINTENANCE with the code in the message. A 500 then replaces it with
        // SERVER, since errorType is not reset between them.
        client.onReceivedHttpError(webView, Portal.request(DASHBOARD, true), new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        assertEquals(ErrorType.MAINTENANCE, activity.errorType);
        assertEquals(activity.getString(R.string.error_detail_http, 503), activity.binding.errorMessageView.getText().toString());
        client.onReceivedHttpError(webView, Portal.request(DASHBOARD, true), new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
        assertEquals(ErrorType.SERVER, activity.errorType);

        client.onReceivedSslError(webView, new SslErrorHandler() {}, null);
        assertEquals(ErrorType.SSL, activity.errorType);

        Portal.online(false);
        activity.errorType = null;
        // Offline, the same host-lookup failure maps to OFFLINE rather than DNS.
        client.onReceivedError(webView, Portal.request(DASHBOARD, true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(ErrorType.OFFLINE, activity.errorType);
    }

    @Test
    public void resumeReloadsAfterAnErrorAndLeavesContentAlone() {
        ActivityController<MainActivity> controller = Portal.launch(null);
        MainActivity activity = controller.get();
        assertTrue(Portal.await(() -> Portal.loadedUrl(activity) != null));
        activity.binding.webView.loadUrl("about:blank");
        // After a manual about:blank load marked as CONTENT, pause and resume must not reload.
        activity.setLoadState(LoadState.CONTENT);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", Portal.loadedUrl(activity));

        activity.showError(ErrorType.UNAVAILABLE);
        controller.pause().resume();
        assertTrue(Portal.await(() -> DASHBOARD.equals(Portal.loadedUrl(activity))));
    }

    @Test
    public void hostChoiceFollowsTheHealthChecks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (PortalServer portal = new PortalServer()) {
            // Reset first, since HostConfig.host is static and other tests in this class assign
            // it.
            HostConfig.host = "portal.acme.example";
            portal.healthyHosts.add("app.portal.example");
            portal.healthyHosts.add("portal.acme-alt.example");
            // Calling invokeSuspend directly runs the check on the test thread, and the
            // Boolean.TRUE result requires it to finish without suspending. With both hosts
            // healthy, the app host wins and is saved.
            assertEquals(Boolean.TRUE, new ConnectivityCheck(context, null).invokeSuspend(Unit.INSTANCE));
            assertEquals("app.portal.example", HostConfig.host);
            assertEquals("app.portal.example", prefsHost());

            portal.healthyHosts.remove("app.portal.example");
            assertEquals(Boolean.TRUE, new ConnectivityCheck(context, null).invokeSuspend(Unit.INSTANCE));
            assertEquals("portal.acme-alt.example", HostConfig.host);

            portal.healthyHosts.clear();
            // With no healthy host both checks return FALSE and the last chosen host stays.
            assertEquals(Boolean.FALSE, new ConnectivityCheck(context, null).invokeSuspend(Unit.INSTANCE));
            assertEquals(Boolean.FALSE, new SuspendHostCheck(context, null).invokeSuspend(Unit.INSTANCE));
            assertEquals("portal.acme-alt.example", HostConfig.host);
        }
    }

    @Test
    public void theTrustedHostRule() {
        // Trust is not limited to the current host. The alternate host, the current host and
        // subdomains of the default host are trusted. A name that merely ends with the default
        // host's name, one extending it with a further label, and null are not.
        HostConfig.host = "app.portal.example";
        assertTrue(HostConfig.isTrustedHost("portal.acme-alt.example"));
        assertTrue(HostConfig.isTrustedHost("app.portal.example"));
        assertTrue(HostConfig.isTrustedHost("a.portal.acme.example"));
        assertFalse(HostConfig.isTrustedHost("evilportal.acme.example"));
        assertFalse(HostConfig.isTrustedHost("portal.acme.example.evil"));
        assertFalse(HostConfig.isTrustedHost(null));
    }
}
