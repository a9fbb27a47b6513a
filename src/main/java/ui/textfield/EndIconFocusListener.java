package ui.textfield;

import android.view.View;

// Focus listeners of the end-icon delegates. 0: the clear icon follows the field's focus. 1: the
// dropdown menu closes with it.
public final class EndIconFocusListener implements View.OnFocusChangeListener {
    public final EndIconDelegate delegate;
    public final int kind;

    public EndIconFocusListener(EndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (kind == 0) {
            ClearTextEndIconDelegate clearText = (ClearTextEndIconDelegate) delegate;
            clearText.setAnimatedVisibility(clearText.shouldShowClearIcon());
        } else if (!hasFocus) {
            ((DropdownMenuEndIconDelegate) delegate).setPopupShown(false);
        }
    }
}
