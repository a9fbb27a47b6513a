package ui.textfield;

import android.view.View;

// Focus listeners of the end-icon delegates. 0: the clear icon follows the field's focus. 1: the
// dropdown menu closes with it.
public final class a_2 implements View.OnFocusChangeListener {
    public final o_2 delegate;
    public final int kind;

    public a_2(o_2 delegate, int kind) {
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
