/*
 * Drives MainActivity's file chooser and download paths under Robolectric. It checks what the
 * activity hands back to the WebView, what it enqueues with DownloadManager, and what it shows
 * when a completion broadcast arrives. Each test starts from a launched, online activity whose
 * page has loaded. The helpers work as a chain: download gives a tracked id, downloads gives the
 * shadowed manager holding the request for that id, and complete delivers the broadcast and drains
 * the main looper. The Downloads shadow replaces only the media-type lookup, so the completion
 * path reads the type that was set on the request.
 */
package studio.dorvafen.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

// Uploads and downloads, through MainActivity and the receiver it registers.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransferTest.Downloads.class)
public class TransferTest {
    // Robolectric's DownloadManager has no media type column; the type is the request's.
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Answers the media-type query from the enqueued request. String.valueOf turns a missing
         * type into the text "null" rather than returning null.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return String.valueOf(shadowOf(getRequest(id)).getMimeType());
        }
    }

    /**
     * The file URL handed to the download listener in every download these tests make.
     */
    private static final String FILE = "https://portal.acme.example/files/report.pdf";
    private MainActivity activity;

    /**
     * Launching with no URL and waiting for a loaded URL means every test runs against a page that
     * has finished loading.
     */
    @Before
    public void start() {
        Portal.online(true);
        Portal.allowNotifications();
        activity = Portal.launch(null).get();
        assertTrue(Portal.await(() -> Portal.loadedUrl(activity) != null));
    }

    @Test
    public void aPickedFileOrACancelGoesBackToThePage() {
        WebView webView = activity.binding.webView;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        List<Uri[]> received = new ArrayList<>();
        Uri picked = Uri.parse("content://media/files/7");
        // A true return means the activity has taken the callback. The picker it then starts for
        // result is answered through the activity's shadow.
        assertTrue(chrome.onShowFileChooser(webView, received::add, params));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received.get(0));
        // Once the result is delivered, the activity no longer holds the callback, so a second
        // chooser can be opened.
        assertNull(activity.filePathCallback);

        // Second round: a cancel must still call the callback, with null, so the page is not left
        // waiting. A size of 2 shows it was called once more.
        chrome.onShowFileChooser(webView, received::add, params);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    private long download() {
        // Sets a session cookie on the file's host so the request headers can be checked for it.
        CookieManager.getInstance().setCookie("https://portal.acme.example", "session=abc");
        shadowOf(activity.binding.webView).getDownloadListener()
            .onDownloadStart(FILE, "Agent/1", "attachment; filename=report.pdf", "application/pdf", 10);
        // Returns the first tracked id, which is the new one only if the activity tracked none
        // before. That is why the last test clears the ids between downloads.
        return activity.getDownloadIds().iterator().next();
    }

    private ShadowDownloadManager downloads() {
        // Shadow.extract gives the Robolectric shadow of the activity's DownloadManager, from
        // which enqueued requests are read back by id.
        return org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(DownloadManager.class));
    }

    private void complete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper runs the activity's receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadIsEnqueuedWithTheSessionAndTracked() {
        long id = download();
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        // The shadow's string form of the headers puts each name before its value, so these checks
        // find the cookie and the user agent the download carried.
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("Cookie session=abc"));
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("User-Agent Agent/1"));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Acme Portal/report.pdf"));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The progress notification is posted under Long.hashCode of the id, which folds the
        // 64-bit id to an int (an id of 1 gives 1), on the "downloads" channel.
        assertEquals("downloads", shadowOf(notifications).getNotification(Long.hashCode(id)).getChannelId());
    }

    @Test
    public void aTrackedSuccessfulDownloadShowsTheDialogOnce() {
        long id = download();
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // An id 100 past the tracked one is not tracked, so its broadcast must show no dialog.
        complete(id + 100);
        assertNull(activity.getOtherDialog());
        complete(id);
        Dialog dialog = activity.getOtherDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Completion also cancels the notification posted under the same hashed id.
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(Long.hashCode(id)));

        // Pressing "later" dismisses the dialog. A repeated broadcast for the same id then shows
        // nothing, so a handled id stays handled.
        dialog.findViewById(R.id.download_complete_later).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getOtherDialog());
        complete(id);
        assertNull(activity.getOtherDialog());
    }

    @Test
    public void openViewsTheFileAndAFailedDownloadShowsNothing() {
        long failed = download();
        shadowOf(downloads().getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        // A failed status brings no dialog at all.
        complete(failed);
        assertNull(activity.getOtherDialog());

        // Clearing the tracked ids lets download() return the new id rather than the failed one.
        activity.getDownloadIds().clear();
        long id = download();
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_complete_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) view = shadowOf(activity).getNextStartedActivity();
        assertNotNull(view);
        assertNotNull(view.getData());
        // The type comes from the request through the Downloads shadow. The read-grant flag lets
        // the viewer open the content URI.
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull(activity.getOtherDialog());
    }
}
