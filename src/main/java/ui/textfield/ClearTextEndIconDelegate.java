/*
 * Shows a clear-text end icon only while the field or the icon has focus and the text is
 * non-empty, and animates it in and out. setUp must run first to build the show set and the hide
 * animator. onEditTextAttached then sets the starting visibility without animation. Later text and
 * suffix changes go through setAnimatedVisibility, which picks the show or hide animation. Theme
 * durations and interpolators are read once, in the constructor.
 */
package ui.textfield;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;

import studio.dorvafen.platform.R;

public final class ClearTextEndIconDelegate extends EndIconDelegate {

    public final int showDuration;
    public final int hideDuration;
    public final TimeInterpolator showInterpolator;
    public final TimeInterpolator hideInterpolator;
    public AnimatorSet showAnimatorSet;
    public ValueAnimator hideAnimator;

    public final ClickListener clickListener = new ClickListener(2, this);
    public final EndIconFocusListener focusListener = new EndIconFocusListener(this, 0);
    /**
     * Null until onEditTextAttached runs; while it is null, shouldShowClearIcon returns false and
     * tearDown posts nothing.
     */
    public EditText editText;

    public ClearTextEndIconDelegate(EndCompoundLayout endLayout) {
        super(endLayout);
        showDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), R.attr.motionDurationShort3, 100);
        hideDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), R.attr.motionDurationShort3, 150);
        showInterpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
        hideInterpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), R.attr.motionEasingEmphasizedInterpolator, AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
    }

    @Override
    public final void afterEditTextChanged() {
        // afterEditTextChanged() acts only while endLayout.suffixText is null and
        // onSuffixVisibilityChanged() only while it is set, so exactly one of them
        // drives the animation.
        if (endLayout.suffixText != null) {
            return;
        }
        setAnimatedVisibility(shouldShowClearIcon());
    }

    @Override
    public final int getIconContentDescriptionResId() {
        return R.string.clear_text_end_icon_content_description;
    }

    @Override
    public final int getIconDrawableResId() {
        return R.drawable.mtrl_ic_cancel;
    }

    @Override
    public final View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return focusListener;
    }

    @Override
    public final View.OnClickListener getOnIconClickListener() {
        return clickListener;
    }

    @Override
    public final View.OnFocusChangeListener getOnIconViewFocusChangeListener() {
        return focusListener;
    }

    @Override
    public final void onEditTextAttached(EditText editText) {
        this.editText = editText;
        textInputLayout.setEndIconVisible(shouldShowClearIcon());
    }

    @Override
    public final void onSuffixVisibilityChanged(boolean hasEndIcon) {
        if (endLayout.suffixText == null) {
            return;
        }
        // The argument is used as the target as is; shouldShowClearIcon is not consulted on this
        // path.
        setAnimatedVisibility(hasEndIcon);
    }

    @Override
    public final void setUp() {
        // The show set plays this 0.8 to 1.0 animator, which uses the hide interpolator and
        // duration, together with a 0 to 1 animator on the show timing.
        ValueAnimator va = ValueAnimator.ofFloat(0.8f, 1.0f);
        va.setInterpolator(hideInterpolator);
        va.setDuration(hideDuration);
        va.addUpdateListener(new ClearIconUpdateListener(this, 1));

        ValueAnimator va2 = ValueAnimator.ofFloat(0.0f, 1.0f);
        va2.setInterpolator(showInterpolator);
        va2.setDuration(showDuration);
        va2.addUpdateListener(new ClearIconUpdateListener(this, 0));

        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.playTogether(va, va2);
        showAnimatorSet.addListener(new ClearIconVisibilityListener(this, 0));

        ValueAnimator vao = ValueAnimator.ofFloat(1.0f, 0.0f);
        vao.setInterpolator(showInterpolator);
        vao.setDuration(showDuration);
        vao.addUpdateListener(new ClearIconUpdateListener(this, 0));

        hideAnimator = vao;
        vao.addListener(new ClearIconVisibilityListener(this, 1));
    }

    @Override
    public final void tearDown() {
        // Nothing is posted until onEditTextAttached has attached an EditText.
        if (editText != null) {
            // Posting defers the task to the EditText's message queue instead of running it during
            // tearDown.
            editText.post(new EndIconTask(10, this));
        }
    }

    /**
     * Requires setUp to have run, since both animators are dereferenced unconditionally. Example:
     * a target of true while the icon is already visible and the show set is idle cancels the
     * hide, starts the show set and ends it at once, so its values land on 1.0.
     */
    public final void setAnimatedVisibility(boolean shouldBeVisible) {
        int endAtOnce;
        // When endLayout.isEndIconVisible() already equals the target, the chosen animation is
        // started and ended at once, so it jumps to its final values.
        if (endLayout.isEndIconVisible() == shouldBeVisible) {
            endAtOnce = 1;
        } else {
            endAtOnce = 0;
        }
        // A show request while the show set is running is ignored, so a running show set is not
        // restarted; a hide request always cancels the show set first.
        if (shouldBeVisible && !showAnimatorSet.isRunning()) {
            hideAnimator.cancel();
            showAnimatorSet.start();
            if (endAtOnce != 0) {
                showAnimatorSet.end();
            }
        } else if (!shouldBeVisible) {
            showAnimatorSet.cancel();
            hideAnimator.start();
            if (endAtOnce != 0) {
                hideAnimator.end();
            }
        }
    }

    public final boolean shouldShowClearIcon() {
        // The icon shows only when the field or endIconView has focus and the text is non-empty.
        // Empty text hides it even while the field is focused.
        return editText != null
            && (editText.hasFocus() || endIconView.hasFocus())
            && editText.getText().length() > 0;
    }
}
