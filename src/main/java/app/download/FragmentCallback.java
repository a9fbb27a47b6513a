package app.download;

// What DownloadCompleteReceiver kind 1 calls back.
public interface FragmentCallback {
    void onReceive();
}
