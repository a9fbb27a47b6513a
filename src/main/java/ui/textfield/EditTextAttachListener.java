package ui.textfield;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class EditTextAttachListener {
    public final n_2 delegate;

    public EditTextAttachListener(n_2 delegate) {
        this.delegate = delegate;
    }

    public final void attachEditText(TextInputLayout input) {
        n_2 delegate = this.delegate;

        EditText editText = input.getEditText();
        // Attaching the same EditText again does nothing, so the watcher is never added twice.
        if (delegate.x == editText) {
            return;
        }

        TextView prevEditText = delegate.x;
        EndIconTextWatcher watcher = delegate.A;
        if (prevEditText != null) {
            prevEditText.removeTextChangedListener(watcher);
            // Only a focus listener that matches the end icon's own is cleared; a listener set
            // elsewhere is kept.
            if (delegate.x.getOnFocusChangeListener() == delegate.b().e()) {
                delegate.x.setOnFocusChangeListener(null);
            }
        }

        delegate.x = input.getEditText();
        // getEditText can return null, and m still runs with null in that case.
        if (delegate.x != null) {
            delegate.x.addTextChangedListener(watcher);
        }

        delegate.b().m(delegate.x);
        delegate.j(delegate.b());
    }
}
