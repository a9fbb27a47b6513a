package androidx.fragment.app;

// What DownloadCompleteReceiver kind 1 calls back.
public interface g {
    void h();
}
