package L;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import ui.textfield.DropdownMenuEndIconDelegate;

// Kind 5: when the dropdown icon has faded out, it takes the menu's state and fades in again.
public final class K_2 extends AnimatorListenerAdapter {
    public final int kind;
    public final DropdownMenuEndIconDelegate delegate;

    public K_2(int kind, DropdownMenuEndIconDelegate delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        delegate.d.setChecked(delegate.isDropdownShown);
        delegate.fadeInAnimator.start();
    }
}
