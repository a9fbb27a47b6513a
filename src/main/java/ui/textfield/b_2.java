package ui.textfield;

import android.animation.ValueAnimator;

// The clear icon's animation steps. 0: its alpha. 1: its scale.
public final class b_2 implements ValueAnimator.AnimatorUpdateListener {
    public final ClearTextEndIconDelegate delegate;
    public final int kind;

    public b_2(ClearTextEndIconDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (kind == 0) {
            delegate.d.setAlpha(value);
        } else {
            delegate.d.setScaleX(value);
            delegate.d.setScaleY(value);
        }
    }
}
