/*
 * Holds the dialog, the activity, the file's content URI and its mime type, all captured when the
 * dialog is built. A click sends a view intent to whatever app handles that type.
 */
package app.update;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import studio.dorvafen.platform.MainActivity;
import studio.dorvafen.platform.R;

// "Open" in the download dialog: views the file with its mime type and a read grant, then closes the
// dialog.
public final class OpenDownloadListener implements View.OnClickListener {
    public final Dialog dialog;
    public final MainActivity activity;
    public final Uri uri;
    public final String mime;

    public OpenDownloadListener(Dialog dialog, MainActivity activity, Uri uri, String mime) {
        this.dialog = dialog;
        this.activity = activity;
        this.uri = uri;
        this.mime = mime;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // Without this flag the receiving app could not read a content URI that belongs to this
        // app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.cannot_open_link, Toast.LENGTH_SHORT).show();
        }
        // Reached after both the success path and the toast, so the dialog always closes on a
        // click.
        dialog.dismiss();
    }
}
