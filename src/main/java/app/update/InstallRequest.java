package app.update;

// An update to install: the URL of its APK.
public final class InstallRequest {
    public final String url;

    public InstallRequest(String url) {
        this.url = url;
    }
}
