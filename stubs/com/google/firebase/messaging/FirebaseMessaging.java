// Stand-in for Firebase Cloud Messaging's client (the push service can't be had here): it makes a
// push token on this device once a connection is up, through the app's SyncController. It serves
// the running application (there is no Firebase app to initialize here).
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

import app.download.SyncController;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Context context;
    private final TaskCompletionSource<String> token = new TaskCompletionSource<>();

    private FirebaseMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context application = ActivityThread.currentApplication();
        if (instance == null || instance.context != application) instance = new FirebaseMessaging(application);
        return instance;
    }

    // The token, once a sync has made it.
    public Task<String> getToken() {
        if (!token.getTask().isComplete()) new SyncController(this).run();
        return token.getTask();
    }

    // Runs the sync after the delay, on the main thread.
    public static void enqueueTaskWithDelaySeconds(Runnable task, long delaySeconds) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delaySeconds * 1000);
    }

    // The sync itself: makes this device's token.
    public void sync() {
        token.trySetResult(UUID.randomUUID().toString());
    }
}
