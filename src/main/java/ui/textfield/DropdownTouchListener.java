/*
 * On each finger lift, toggles the delegate's dropdown and then marks a touch with the current
 * time, so a further toggleDropdownMenu call within 300 ms is swallowed. Returns false so the
 * view's own touch handling still runs.
 */
package ui.textfield;

import android.view.MotionEvent;
import android.view.View;

public final class DropdownTouchListener implements View.OnTouchListener {
    public final DropdownMenuEndIconDelegate delegate;

    public DropdownTouchListener(DropdownMenuEndIconDelegate dropdownMenuEndIconDelegate) {
        this.delegate = dropdownMenuEndIconDelegate;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            long elapsed = now - delegate.lastTouchTime;
            boolean isInTouchWindow = elapsed >= 0 && elapsed <= 300;
            if (!isInTouchWindow) {
                delegate.touchHappened = false;
            }
            delegate.toggleDropdownMenu();
            delegate.touchHappened = true;
            delegate.lastTouchTime = System.currentTimeMillis();
        }
        return false;
    }
}
