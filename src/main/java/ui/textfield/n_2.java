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

// The end-icon layout of a TextInputLayout: it holds the layout's end icon button (l) and runs it
// through the delegate of its end-icon mode (0 none, 2 clear text, 3 dropdown menu). x is the
// attached EditText, A the text watcher, t the long-click listener, u the suffix text.
public final class n_2 extends LinearLayout {
    public final TextInputLayout textInputLayout;
    public final CheckableImageButton l;
    public final EndIconTextWatcher A = new EndIconTextWatcher(this);
    public final EndIconAttributes endIconAttributes;
    public final int endIconMode;
    public EditText x;
    public View.OnLongClickListener t;
    public CharSequence u;

    public n_2(TextInputLayout textInputLayout, int endIconMode) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        this.endIconMode = endIconMode;
        textInputLayout.setEndIconMode(endIconMode == 0 ? TextInputLayout.END_ICON_NONE : TextInputLayout.END_ICON_CUSTOM);
        l = textInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon);
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(getContext(), null,
            com.google.android.material.R.styleable.TextInputLayout);
        endIconAttributes = new EndIconAttributes(this, attributes);
        attributes.recycle();
        o_2 delegate = b();
        delegate.r();
        textInputLayout.setEndIconDrawable(delegate.d());
        textInputLayout.setEndIconContentDescription(delegate.c());
        textInputLayout.setEndIconOnClickListener(delegate.f());
        if (delegate.h() != null) {
            AccessibilityManagerCompat.addTouchExplorationStateChangeListener(
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE), delegate.h());
        }
    }

    // The delegate of the end-icon mode, made once and kept in endIconViews.
    public o_2 b() {
        SparseArray delegates = endIconAttributes.endIconViews;
        o_2 delegate = (o_2) delegates.get(endIconMode);
        if (delegate == null) {
            if (endIconMode == 2) {
                delegate = new ClearTextEndIconDelegate(this);
            } else if (endIconMode == 3) {
                delegate = new DropdownMenuEndIconDelegate(this);
            } else {
                delegate = new PasswordToggleDelegate(this, 0);
            }
            delegates.put(endIconMode, delegate);
        }
        return delegate;
    }

    // Whether the end icon shows.
    public boolean d() {
        return textInputLayout.isEndIconVisible();
    }

    // Gives the EditText and the end icon the delegate's focus listeners.
    public void j(o_2 delegate) {
        if (x != null && delegate.e() != null) x.setOnFocusChangeListener(delegate.e());
        if (delegate.g() != null) l.setOnFocusChangeListener(delegate.g());
    }
}
