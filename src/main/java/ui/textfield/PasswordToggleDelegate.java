package ui.textfield;

import com.google.android.material.internal.CheckableImageButton;

public final class PasswordToggleDelegate extends EndIconDelegate {
    public final int kind;

    public PasswordToggleDelegate(EndCompoundLayout endLayout, int kind) {
        super(endLayout);
        this.kind = kind;
    }

    @Override
    public void setUp() {
        // Only kind 0 does anything in setUp(). Every other kind leaves the long-click listener in
        // place.
        switch (kind) {
            case 0: { // clear the end icon's long-click listener
                EndCompoundLayout l = endLayout;
                l.endIconOnLongClickListener = null;
                CheckableImageButton ib = l.endIconView;
                ib.setOnLongClickListener(null);
                textInputLayout.setEndIconOnLongClickListener(null);
                break;
            }
            default: break;
        }
    }
}
