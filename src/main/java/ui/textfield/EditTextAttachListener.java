/*
 * Moves the end layout's text watcher and focus listener from the old EditText to the one now in
 * the TextInputLayout. It then tells the current delegate about the attach and lets the layout
 * reinstall focus listeners. It returns at once when the EditText is unchanged.
 */
package ui.textfield;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class EditTextAttachListener {
    public final EndCompoundLayout endLayout;

    public EditTextAttachListener(EndCompoundLayout endLayout) {
        this.endLayout = endLayout;
    }

    public final void attachEditText(TextInputLayout input) {
        EditText editText = input.getEditText();
        if (endLayout.editText == editText) {
            return;
        }

        TextView prevEditText = endLayout.editText;
        EndIconTextWatcher watcher = endLayout.textWatcher;
        if (prevEditText != null) {
            prevEditText.removeTextChangedListener(watcher);
            // The old field's focus listener is cleared only when it is the delegate's own, so
            // listeners set by other code survive.
            if (endLayout.editText.getOnFocusChangeListener() == endLayout.getEndIconDelegate().getOnEditTextFocusChangeListener()) {
                endLayout.editText.setOnFocusChangeListener(null);
            }
        }

        endLayout.editText = input.getEditText();
        // getEditText can return null, and onEditTextAttached still runs with null in that case.
        if (endLayout.editText != null) {
            endLayout.editText.addTextChangedListener(watcher);
        }

        endLayout.getEndIconDelegate().onEditTextAttached(endLayout.editText);
        endLayout.setOnFocusChangeListenersIfNeeded(endLayout.getEndIconDelegate());
    }
}
