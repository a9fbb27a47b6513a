package ui.textfield;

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
                endLayout.endIconOnLongClickListener = null;
                endIconView.setOnLongClickListener(null);
                textInputLayout.setEndIconOnLongClickListener(null);
                break;
            }
            default: break;
        }
    }
}
