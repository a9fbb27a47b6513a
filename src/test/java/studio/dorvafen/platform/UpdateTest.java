/*
 * Exercises the in-app update against the local portal server. The release JSON set on the server
 * decides whether MainActivity offers an update dialog. The dialog's buttons then download the APK
 * from the server's files map, report progress, and start a package-install intent. start resets
 * FileProvider's cache and makes a fresh server, and stop closes it. offered sets the release,
 * launches the activity, and sets whether installs from unknown sources are allowed. installIntent
 * scans the started activities for one with the APK type.
 */
package studio.dorvafen.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

// The in-app update, against the portal's stand-in.
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Made in start and closed in stop, so no server outlives its test.
     */
    private PortalServer portal;

    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's folders for the process; each test has its own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field; setAccessible lets the test read it, and clearing
        // it drops the folder mappings left by earlier tests.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        portal = new PortalServer();
        Portal.online(true);
        Portal.allowNotifications();
    }

    @After
    public void stop() {
        portal.close();
    }

    private MainActivity offered(int versionCode, String file, boolean installsAllowed) {
        // The activity reads this JSON after launch. The first test shows that 110 offers nothing
        // and 111 offers the dialog. The APK URL names a file the server serves only once it is in
        // portal.files.
        portal.latestRelease = "{\"versionCode\":" + versionCode + ",\"apkUrl\":\"https://portal.acme.example/files/" + file + "\"}";
        MainActivity activity = Portal.launch(null).get();
        // Applied after launch; it only has to hold by the time the install button is pressed.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(installsAllowed);
        return activity;
    }

    private static Intent installIntent(MainActivity activity) {
        // Consumes started intents until one carries the APK media type; intents before it are
        // dropped. Returns null when there is none.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if ("application/vnd.android.package-archive".equals(started.getType())) return started;
        }
        return null;
    }

    @Test
    public void onlyANewerReleaseShowsTheDialog() {
        MainActivity same = offered(110, "app.apk", true);
        // There is no event to await when no dialog should appear. So the check waits for the page
        // to load plus a further second, then expects the dialog still absent.
        long settled = System.currentTimeMillis() + 1_000;
        assertTrue(Portal.await(() -> Portal.loadedUrl(same) != null && System.currentTimeMillis() > settled));
        assertNull(same.getUpdateDialog());

        MainActivity newer = offered(111, "app.apk", true);
        assertTrue(Portal.await(() -> newer.getUpdateDialog() != null));
        assertTrue(newer.getUpdateDialog().isShowing());
    }

    @Test
    public void theDownloadReportsProgressThenStartsTheInstall() {
        // A 300,000-byte file is served under the name the release points to, so the download can
        // run to completion.
        portal.files.put("app.apk", new byte[300_000]);
        MainActivity activity = offered(111, "app.apk", true);
        assertTrue(Portal.await(() -> activity.getUpdateDialog() != null));
        Dialog dialog = activity.getUpdateDialog();
        dialog.findViewById(R.id.update_positive).performClick();
        // The click starts the download at once. installing turns true and the progress row shows,
        // while the button is disabled against a second start.
        assertTrue(activity.getInstalling());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download_progress_container).getVisibility());
        assertFalse(dialog.findViewById(R.id.update_positive).isEnabled());
        assertTrue(Portal.await(() -> !activity.getInstalling()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.download_progress)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.download_percent)).getText().toString());
        Intent install = installIntent(activity);
        assertEquals("content", install.getData().getScheme());
        // The install URI is a content URI from the updates FileProvider authority. The read grant
        // lets the installer open it.
        assertEquals("studio.dorvafen.platform.updates", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedDownloadShowsTheFailureAndRetryTriesAgain() {
        // "late.apk" is not served yet, so the first download fails and the dialog switches to its
        // failure state.
        MainActivity activity = offered(111, "late.apk", true);
        assertTrue(Portal.await(() -> activity.getUpdateDialog() != null));
        Dialog dialog = activity.getUpdateDialog();
        dialog.findViewById(R.id.update_positive).performClick();
        assertTrue(Portal.await(() -> !activity.getInstalling()));
        assertEquals(activity.getString(R.string.update_failed), ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_retry).getVisibility());
        assertTrue(dialog.findViewById(R.id.update_positive).isEnabled());
        assertNull(installIntent(activity));

        // The file is served now, so retry downloads again in the same dialog and reaches the
        // install.
        portal.files.put("late.apk", new byte[1000]);
        dialog.findViewById(R.id.update_retry).performClick();
        assertTrue(Portal.await(() -> !activity.getInstalling()));
        assertNotNull(installIntent(activity));
    }

    @Test
    public void theUnknownSourcesRoundTripGoesOnOnlyWhenAllowed() {
        portal.files.put("app.apk", new byte[1000]);
        MainActivity activity = offered(111, "app.apk", false);
        assertTrue(Portal.await(() -> activity.getUpdateDialog() != null));
        // Clears the intents started so far, so the next for-result intent is the settings screen.
        shadowOf(activity).clearNextStartedActivities();
        View positive = activity.getUpdateDialog().findViewById(R.id.update_positive);

        positive.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A cancel from settings drops the pending install and starts no download.
        assertNull(activity.getPendingInstall());
        assertFalse(activity.getInstalling());

        positive.performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The install waits as pending while the settings screen is open.
        assertNotNull(activity.getPendingInstall());
        // Permission is granted before the result comes back. With RESULT_OK the pending install
        // runs: it is cleared and the download starts.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertNull(activity.getPendingInstall());
        assertTrue(activity.getInstalling());
        assertTrue(Portal.await(() -> !activity.getInstalling()));
        assertNotNull(installIntent(activity));
    }
}
