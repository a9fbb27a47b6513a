/*
 * Drives an exposed dropdown end icon on an AutoCompleteTextView: it opens or closes the popup on
 * touches, clicks and accessibility events, and tracks the open state in isDropdownShown. It fades
 * the icon with two animators built in setUp. A touch toggle records touchHappened and
 * lastTouchTime, which toggleDropdownMenu uses to swallow a second toggle arriving within 300 ms.
 * Non-editable fields are presented to accessibility services as a Spinner.
 */
package ui.textfield;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;

import app.update.Helpers;

import studio.dorvafen.platform.R;

public final class DropdownMenuEndIconDelegate extends EndIconDelegate {

    public final int fadeInDuration;
    public final int fadeOutDuration;
    public final TimeInterpolator interpolator;
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public AutoCompleteTextView autoCompleteView;
    public boolean isEditable;
    public boolean touchHappened;
    public boolean isDropdownShown;
    public AccessibilityManager accessibilityManager;

    public final ClickListener clickListener = new ClickListener(3, this);
    public final EndIconFocusListener focusListener = new EndIconFocusListener(this, 1);
    public final TouchExplorationListener touchExplorationListener = new TouchExplorationListener(7, this);
    /**
     * Starts at Long.MAX_VALUE so that now minus it is negative, and the first check always falls
     * outside the 300 ms window.
     */
    public long lastTouchTime = Long.MAX_VALUE;

    public DropdownMenuEndIconDelegate(EndCompoundLayout endLayout) {
        super(endLayout);
        fadeInDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), R.attr.motionDurationShort3, 67);
        fadeOutDuration = MotionUtils.resolveThemeDuration(endLayout.getContext(), R.attr.motionDurationShort3, 50);
        interpolator = MotionUtils.resolveThemeInterpolator(endLayout.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
    }

    @Override
    public final void afterEditTextChanged() {
        // With touch exploration on, an open dropdown is dismissed unless endIconView has focus.
        if (accessibilityManager.isTouchExplorationEnabled() && Helpers.isEditable(autoCompleteView) && !endIconView.hasFocus()) {
            autoCompleteView.dismissDropDown();
        }
        // Posted so the task runs from the view's queue after this text-change callback returns.
        autoCompleteView.post(new EndIconTask(11, this));
    }

    @Override
    public final int getIconContentDescriptionResId() {
        return R.string.exposed_dropdown_menu_content_description;
    }

    @Override
    public final int getIconDrawableResId() {
        return R.drawable.mtrl_dropdown_arrow;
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
    public final TouchExplorationListener getTouchExplorationStateChangeListener() {
        return touchExplorationListener;
    }

    @Override
    public final boolean isIconHidden(int iconVisibility) {
        // Any visibility other than VISIBLE, such as INVISIBLE or GONE, counts as hidden.
        return iconVisibility != View.VISIBLE;
    }

    @Override
    public final boolean isEditable() {
        return isEditable;
    }

    @Override
    public final boolean isIconChecked() {
        return isDropdownShown;
    }

    @Override
    public final void onEditTextAttached(EditText editText) {
        // Only an AutoCompleteTextView is accepted, since the popup methods used later exist only
        // there; anything else, including null, throws.
        if (!(editText instanceof AutoCompleteTextView)) {
            throw new RuntimeException("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
        }
        autoCompleteView = (AutoCompleteTextView) editText;
        autoCompleteView.setOnTouchListener(new DropdownTouchListener(this));
        autoCompleteView.setOnDismissListener(new DropdownDismissListener(this));
        autoCompleteView.setThreshold(0);
        textInputLayout.setErrorIconDrawable(null);
        // For a non-editable field under touch exploration, the icon is removed from the
        // accessibility tree; the end icon is then made visible regardless of editability.
        if (!Helpers.isEditable(editText) && accessibilityManager.isTouchExplorationEnabled()) {
            endIconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        textInputLayout.setEndIconVisible(true);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat nodeInfoCompat) {
        AccessibilityNodeInfo info = nodeInfoCompat.unwrap();
        // A non-editable field is reported with the Spinner class name, and hint text already
        // shown on the node is cleared.
        if (!Helpers.isEditable(autoCompleteView)) {
            info.setClassName(Spinner.class.getName());
        }
        if (info.isShowingHintText()) {
            info.setHintText(null);
        }
    }

    @Override
    public final void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (accessibilityManager.isEnabled() && !Helpers.isEditable(autoCompleteView)) {
            boolean isExpanded;
            boolean isStateChange = event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                || event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED;
            // A focus event while isDropdownShown is true but the popup is not showing is treated
            // like a click.
            if (isStateChange
                && isDropdownShown
                && !autoCompleteView.isPopupShowing()) {
                isExpanded = true;
            } else {
                isExpanded = false;
            }
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED || isExpanded) {
                // Marking the touch afterwards makes a further toggle within 300 ms a no-op, as
                // with a real touch.
                toggleDropdownMenu();
                touchHappened = true;
                lastTouchTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final void setUp() {
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setInterpolator(interpolator);
        va.setDuration(fadeInDuration);
        va.addUpdateListener(new DropdownFadeListener(this));
        fadeInAnimator = va;

        ValueAnimator vao = ValueAnimator.ofFloat(1.0f, 0.0f);
        vao.setInterpolator(interpolator);
        vao.setDuration(this.fadeOutDuration);
        vao.addUpdateListener(new DropdownFadeListener(this));
        fadeOutAnimator = vao;
        vao.addListener(new DropdownFadeOutListener(5, this));
        // afterEditTextChanged() and onEditTextAttached() both use accessibilityManager, so setUp()
        // must run before either of them.
        accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
    }

    @Override
    public final void tearDown() {
        // Only the two listeners that onEditTextAttached set are removed.
        if (autoCompleteView != null) {
            autoCompleteView.setOnTouchListener(null);
            autoCompleteView.setOnDismissListener(null);
        }
    }

    /**
     * Does nothing when the state is unchanged; otherwise it records the new state, cancels the
     * fade-in and starts the fade-out.
     */
    public final void setPopupShown(boolean shown) {
        if (isDropdownShown != shown) {
            isDropdownShown = shown;
            fadeInAnimator.cancel();
            fadeOutAnimator.start();
        }
    }

    /**
     * Returns early before any attachment. Example: a touch at t=1000 opens the menu and sets the
     * flag. A call at t=1200 sees elapsed 200, only clears the flag and leaves the menu open. A
     * call at t=1500 sees elapsed 500, clears the flag as stale and closes the menu.
     */
    public final void toggleDropdownMenu() {
        if (autoCompleteView == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastTouchTime;
        // A negative elapsed time, as when lastTouchTime is still Long.MAX_VALUE, is treated as
        // outside the window.
        boolean isInTouchWindow = elapsed >= 0 && elapsed <= 300;
        if (!isInTouchWindow) {
            touchHappened = false;
        }
        if (!touchHappened) {
            setPopupShown(!isDropdownShown);
            // Opening requests focus on the field before showing the dropdown; closing only
            // dismisses it.
            if (isDropdownShown) {
                autoCompleteView.requestFocus();
                autoCompleteView.showDropDown();
            } else {
                autoCompleteView.dismissDropDown();
            }
        } else {
            touchHappened = false;
        }
    }
}
