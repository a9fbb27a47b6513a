package ui.textfield;

import android.app.Dialog;
import android.text.Editable;
import android.view.View;

// Click listeners. 1: closes a dialog. 2: the clear-text end icon clears its field. 3: the dropdown
// end icon opens or closes its menu.
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ((Dialog) target).dismiss();
        } else if (kind == 2) {
            ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) target;
            Editable text = delegate.editText == null ? null : delegate.editText.getText();
            if (text != null) text.clear();
        } else {
            ((DropdownMenuEndIconDelegate) target).toggleDropdownMenu();
        }
    }
}
