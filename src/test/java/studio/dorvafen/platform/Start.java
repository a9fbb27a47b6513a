package studio.dorvafen.platform;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

// The app's start in its host: `mvn -q test -Dtest=Start [-Durl=https://portal.acme.example/...]`.
// MainActivity is launched from the launcher intent (with the URL as its data when one is given),
// with the portal's stand-in answering for the portal hosts, and what the screen shows is printed.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        try (PortalServer portal = new PortalServer()) {
            portal.healthyHosts.add("app.portal.example");
            Portal.online(true);
            Portal.allowNotifications();
            MainActivity activity = Portal.launch(System.getProperty("url")).get();
            assertTrue(Portal.await(() -> Portal.loadedUrl(activity) != null || activity.errorShown));
            System.out.println("load state: " + activity.loadState + (activity.errorType != null ? " (" + activity.errorType + ")" : ""));
            System.out.println("WebView URL: " + Portal.loadedUrl(activity));
            print(activity.binding.root, "");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
