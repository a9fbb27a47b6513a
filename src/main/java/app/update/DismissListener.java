package app.update;

import android.content.DialogInterface;

import studio.dorvafen.platform.MainActivity;

// Clears the activity's field of a dialog that closed: 0 the download dialog, 1 the update dialog.
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int kind;

    public DismissListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 0) {
            activity.setOtherDialog(null);
        } else {
            activity.setUpdateDialog(null);
        }
    }
}
