package app.update;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tokens.TokenUploader;

// Sends the push token to the portal once it is known.
public final class TokenListener implements OnCompleteListener<String> {
    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) TokenUploader.upload(task.getResult());
    }
}
