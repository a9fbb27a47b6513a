package ui.textfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// Kind 5: when the dropdown icon has faded out, it takes the menu's state and fades in again.
public final class DropdownFadeOutListener extends AnimatorListenerAdapter {
    public final int kind;
    public final DropdownMenuEndIconDelegate delegate;

    public DropdownFadeOutListener(int kind, DropdownMenuEndIconDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        delegate.endIconView.setChecked(delegate.isDropdownShown);
        delegate.fadeInAnimator.start();
    }
}
