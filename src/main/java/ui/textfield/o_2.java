package ui.textfield;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

// The base of the end-icon delegates: a is the TextInputLayout, b its end-icon layout, c the Context
// and d the end icon button. The hooks do nothing by default.
public abstract class o_2 {
    public final TextInputLayout a;
    public final n_2 b;
    public final Context c;
    public final CheckableImageButton d;

    public o_2(n_2 endLayout) {
        a = endLayout.textInputLayout;
        b = endLayout;
        c = endLayout.getContext();
        d = endLayout.l;
    }

    // After the text changed.
    public void a() {
    }

    // Before the text changes.
    public void b() {
    }

    // The end icon's content description.
    public int c() {
        return 0;
    }

    // The end icon's drawable.
    public int d() {
        return 0;
    }

    // The EditText's focus listener.
    public View.OnFocusChangeListener e() {
        return null;
    }

    // The end icon's click listener.
    public View.OnClickListener f() {
        return null;
    }

    // The end icon's focus listener.
    public View.OnFocusChangeListener g() {
        return null;
    }

    public AccessibilityManagerCompat.TouchExplorationStateChangeListener h() {
        return null;
    }

    public boolean i(int iconVisibility) {
        return false;
    }

    public boolean j() {
        return false;
    }

    public boolean l() {
        return false;
    }

    // An EditText was attached.
    public void m(EditText editText) {
    }

    public void n(AccessibilityNodeInfoCompat nodeInfoCompat) {
    }

    public void o(AccessibilityEvent event) {
    }

    public void p(boolean hasEndIcon) {
    }

    // Set up when the delegate is installed.
    public void r() {
    }

    // Torn down when another delegate replaces it.
    public void s() {
    }
}
