package ui.textfield;

import android.text.Editable;

public final class EndIconTextWatcher extends h1.j_2 {
    public final n_2 delegate;

    public EndIconTextWatcher(n_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each change is forwarded to whatever delegate.b() returns at that moment.
        delegate.b().a();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        delegate.b().b();
    }
}
