/*
 * Wires a TextInputLayout's end icon to one delegate picked by a mode number. The constructor sets
 * the layout's icon mode, finds the icon button and reads theme attributes into EndIconAttributes.
 * It then fetches or builds the delegate, runs its setUp and copies its drawable, description and
 * click listener onto the layout. Delegates are cached per mode in EndIconAttributes, so repeated
 * calls share one instance and its state.
 */
package ui.textfield;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

// The end-icon layout of a TextInputLayout: it holds the layout's end icon button and runs it
// through the delegate of its end-icon mode (0 none, 2 clear text, 3 dropdown menu).
public final class EndCompoundLayout extends LinearLayout {
    public final TextInputLayout textInputLayout;
    public final CheckableImageButton endIconView;
    /**
     * Built by the field initializer, which runs after the LinearLayout constructor but before the
     * body below assigns textInputLayout and the other final fields.
     */
    public final EndIconTextWatcher textWatcher = new EndIconTextWatcher(this);
    public final EndIconAttributes endIconAttributes;
    public final int endIconMode;
    public EditText editText;
    public View.OnLongClickListener endIconOnLongClickListener;
    public CharSequence suffixText;

    public EndCompoundLayout(TextInputLayout textInputLayout, int endIconMode) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        this.endIconMode = endIconMode;
        // Mode 0 turns the layout's own icon off; any other mode uses a custom icon whose
        // drawable, description and click listener the delegate supplies below.
        textInputLayout.setEndIconMode(endIconMode == 0 ? TextInputLayout.END_ICON_NONE : TextInputLayout.END_ICON_CUSTOM);
        // Assigned before any delegate is built, because EndIconDelegate's constructor copies
        // endLayout.endIconView.
        endIconView = textInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon);
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(getContext(), null,
            com.google.android.material.R.styleable.TextInputLayout);
        endIconAttributes = new EndIconAttributes(this, attributes);
        // Once recycled the array must not be read again, so EndIconAttributes has to take what it
        // needs in its constructor.
        attributes.recycle();
        // Needs endIconAttributes, so it must follow that assignment; setUp runs before the icon
        // getters are read.
        EndIconDelegate delegate = getEndIconDelegate();
        delegate.setUp();
        textInputLayout.setEndIconDrawable(delegate.getIconDrawableResId());
        textInputLayout.setEndIconContentDescription(delegate.getIconContentDescriptionResId());
        textInputLayout.setEndIconOnClickListener(delegate.getOnIconClickListener());
        if (delegate.getTouchExplorationStateChangeListener() != null) {
            AccessibilityManagerCompat.addTouchExplorationStateChangeListener(
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE), delegate.getTouchExplorationStateChangeListener());
        }
    }

    // The delegate of the end-icon mode, made once and kept in endIconDelegates.
    public EndIconDelegate getEndIconDelegate() {
        SparseArray delegates = endIconAttributes.endIconDelegates;
        EndIconDelegate delegate = (EndIconDelegate) delegates.get(endIconMode);
        if (delegate == null) {
            if (endIconMode == 2) {
                delegate = new ClearTextEndIconDelegate(this);
            } else if (endIconMode == 3) {
                delegate = new DropdownMenuEndIconDelegate(this);
            } else {
                // Every mode other than 2 and 3, 0 included, gets this delegate.
                delegate = new PasswordToggleDelegate(this, 0);
            }
            delegates.put(endIconMode, delegate);
        }
        return delegate;
    }

    // Whether the end icon shows.
    public boolean isEndIconVisible() {
        return textInputLayout.isEndIconVisible();
    }

    // Gives the EditText and the end icon the delegate's focus listeners.
    public void setOnFocusChangeListenersIfNeeded(EndIconDelegate delegate) {
        // A null listener from the delegate leaves any existing one in place, and the EditText is
        // skipped until editText is set.
        if (editText != null && delegate.getOnEditTextFocusChangeListener() != null) editText.setOnFocusChangeListener(delegate.getOnEditTextFocusChangeListener());
        if (delegate.getOnIconViewFocusChangeListener() != null) endIconView.setOnFocusChangeListener(delegate.getOnIconViewFocusChangeListener());
    }
}
