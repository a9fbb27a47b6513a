package ui.textfield;

// Posted work of the end-icon delegates. 10: the clear icon shows again when its delegate is torn
// down. 11: after a text change, the dropdown state follows whether the popup shows.
public final class EndIconTask implements Runnable {
    public final int kind;
    public final Object delegate;

    public EndIconTask(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        if (kind == 10) {
            ((ClearTextEndIconDelegate) delegate).setAnimatedVisibility(true);
        } else {
            DropdownMenuEndIconDelegate dropdown = (DropdownMenuEndIconDelegate) delegate;
            boolean showing = dropdown.autoCompleteView.isPopupShowing();
            dropdown.setPopupShown(showing);
            dropdown.touchHappened = showing;
        }
    }
}
