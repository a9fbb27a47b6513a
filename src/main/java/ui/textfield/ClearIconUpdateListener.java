/*
 * One listener class drives two animations of the delegate's end icon, and kind picks whether each
 * animated value becomes its alpha or its scale.
 */
package ui.textfield;

import android.animation.ValueAnimator;

// The clear icon's animation steps. 0: its alpha. 1: its scale.
public final class ClearIconUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ClearTextEndIconDelegate delegate;
    public final int kind;

    public ClearIconUpdateListener(ClearTextEndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, as with ValueAnimator.ofFloat, or this cast
        // throws.
        float value = (float) animation.getAnimatedValue();
        if (kind == 0) {
            delegate.endIconView.setAlpha(value);
        } else {
            // The same value on both axes keeps the icon's proportions while it grows or shrinks.
            delegate.endIconView.setScaleX(value);
            delegate.endIconView.setScaleY(value);
        }
    }
}
