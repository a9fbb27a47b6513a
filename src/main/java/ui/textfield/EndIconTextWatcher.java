/*
 * Forwards the before and after text-change callbacks of the watched EditText to the end icon
 * delegate; onTextChanged is left to TextWatcherAdapter.
 */
package ui.textfield;

import android.text.Editable;

import com.google.android.material.internal.TextWatcherAdapter;

public final class EndIconTextWatcher extends TextWatcherAdapter {
    public final EndCompoundLayout endLayout;

    public EndIconTextWatcher(EndCompoundLayout endLayout) {
        this.endLayout = endLayout;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each change is forwarded to whatever endLayout.getEndIconDelegate() returns at that
        // moment.
        endLayout.getEndIconDelegate().afterEditTextChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The delegate is also looked up per call here, so a delegate swap between callbacks
        // splits before and after.
        endLayout.getEndIconDelegate().beforeEditTextChanged();
    }
}
