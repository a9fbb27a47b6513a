package L;

import android.animation.ValueAnimator;

import ui.textfield.DropdownMenuEndIconDelegate;

// The dropdown icon's fade.
public final class J_2 implements ValueAnimator.AnimatorUpdateListener {
    public final DropdownMenuEndIconDelegate delegate;

    public J_2(DropdownMenuEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        delegate.d.setAlpha((float) animation.getAnimatedValue());
    }
}
