package app.update;

import studio.dorvafen.platform.MainActivity;

// Kind 0 is the load timeout: a page still loading when it runs shows TIMEOUT. Kind 1 is posted once
// on the root view at start and applies the load state again, so that the timeout of the first load
// is armed on the attached view.
public final class LoadTimeoutTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public LoadTimeoutTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            activity.setLoadState(activity.loadState);
        } else if (activity.loadState == LoadState.LOADING) {
            activity.showError(ErrorType.TIMEOUT);
        }
    }
}
