package ui.textfield;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

// The base of the end-icon delegates, on the end-icon layout of a TextInputLayout. The hooks do
// nothing by default.
public abstract class EndIconDelegate {
    public final TextInputLayout textInputLayout;
    public final EndCompoundLayout endLayout;
    public final Context context;
    public final CheckableImageButton endIconView;

    public EndIconDelegate(EndCompoundLayout endLayout) {
        textInputLayout = endLayout.textInputLayout;
        this.endLayout = endLayout;
        context = endLayout.getContext();
        endIconView = endLayout.endIconView;
    }

    // After the text changed.
    public void afterEditTextChanged() {
    }

    // Before the text changes.
    public void beforeEditTextChanged() {
    }

    // The end icon's content description.
    public int getIconContentDescriptionResId() {
        return 0;
    }

    // The end icon's drawable.
    public int getIconDrawableResId() {
        return 0;
    }

    // The EditText's focus listener.
    public View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return null;
    }

    // The end icon's click listener.
    public View.OnClickListener getOnIconClickListener() {
        return null;
    }

    // The end icon's focus listener.
    public View.OnFocusChangeListener getOnIconViewFocusChangeListener() {
        return null;
    }

    public AccessibilityManagerCompat.TouchExplorationStateChangeListener getTouchExplorationStateChangeListener() {
        return null;
    }

    public boolean isIconHidden(int iconVisibility) {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isIconChecked() {
        return false;
    }

    // An EditText was attached.
    public void onEditTextAttached(EditText editText) {
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat nodeInfoCompat) {
    }

    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
    }

    public void onSuffixVisibilityChanged(boolean hasEndIcon) {
    }

    // Set up when the delegate is installed.
    public void setUp() {
    }

    // Torn down when another delegate replaces it.
    public void tearDown() {
    }
}
