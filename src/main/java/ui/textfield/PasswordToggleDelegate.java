package ui.textfield;

import com.google.android.material.internal.CheckableImageButton;

public final class PasswordToggleDelegate extends o_2 {
    public final int kind;

    public PasswordToggleDelegate(n_2 endLayout, int kind) {
        super(endLayout);
        this.kind = kind;
    }

    @Override
    public void r() {
        // Only kind 0 does anything in r(). Every other kind leaves the long-click listener in
        // place.
        switch (kind) {
            case 0: { // clear the end icon's long-click listener
                n_2 l = b;
                l.t = null;
                CheckableImageButton ib = l.l;
                ib.setOnLongClickListener(null);
                a.setEndIconOnLongClickListener(null);
                break;
            }
            default: break;
        }
    }
}
