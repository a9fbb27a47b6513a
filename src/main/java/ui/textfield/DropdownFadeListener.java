/*
 * Copies each animation frame's value into the dropdown end icon's alpha, so running the animator
 * fades the icon.
 */
package ui.textfield;

import android.animation.ValueAnimator;

// The dropdown icon's fade.
public final class DropdownFadeListener implements ValueAnimator.AnimatorUpdateListener {
    public final DropdownMenuEndIconDelegate delegate;

    public DropdownFadeListener(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float-valued animator.
        delegate.endIconView.setAlpha((float) animation.getAnimatedValue());
    }
}
