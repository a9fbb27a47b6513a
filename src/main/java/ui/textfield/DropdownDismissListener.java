package ui.textfield;

import android.widget.AutoCompleteTextView;

// A dropdown that closed counts as a touch, so that the click that closed it toggles nothing.
public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownMenuEndIconDelegate delegate;

    public DropdownDismissListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDismiss() {
        delegate.touchHappened = true;
        delegate.lastTouchTime = System.currentTimeMillis();
        delegate.setPopupShown(false);
    }
}
