package ui.textfield;

import android.text.Editable;

import com.google.android.material.internal.TextWatcherAdapter;

public final class EndIconTextWatcher extends TextWatcherAdapter {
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
