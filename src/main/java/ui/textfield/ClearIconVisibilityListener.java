package ui.textfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// The clear icon's visibility. 0: shown as its show animation starts. 1: hidden as its hide animation
// ends.
public final class ClearIconVisibilityListener extends AnimatorListenerAdapter {
    public final ClearTextEndIconDelegate delegate;
    public final int kind;

    public ClearIconVisibilityListener(ClearTextEndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (kind == 0) delegate.textInputLayout.setEndIconVisible(true);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 1) delegate.textInputLayout.setEndIconVisible(false);
    }
}
