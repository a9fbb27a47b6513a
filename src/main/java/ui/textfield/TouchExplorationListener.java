package ui.textfield;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import app.update.Helpers;

// Kind 7: with touch exploration on, the end icon of a dropdown that takes no typed text is left out
// of accessibility, since the field itself opens the menu.
public final class TouchExplorationListener implements AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final int kind;
    public final DropdownMenuEndIconDelegate delegate;

    public TouchExplorationListener(int kind, DropdownMenuEndIconDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        if (delegate.autoCompleteView != null && !Helpers.isEditable(delegate.autoCompleteView)) {
            delegate.endIconView.setImportantForAccessibility(
                enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
